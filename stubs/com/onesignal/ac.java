// Stand-in for OneSignal's notification (obfuscated name ac): whether the app was in focus, and its payload.
package com.onesignal;

public class ac {
    /** App in focus. */
    public boolean a;
    public ad d;
}

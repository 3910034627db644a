// Stand-in for OneSignal's notification open result (obfuscated name ab): the notification opened.
package com.onesignal;

public class ab {
    public ac a;
}

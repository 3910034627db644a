// Stand-in for OneSignal's notification payload (obfuscated name ad): the launch URL.
package com.onesignal;

public class ad {
    /** Launch URL. */
    public String k;
}

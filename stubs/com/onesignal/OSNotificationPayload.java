// Stand-in for OneSignal's OSNotificationPayload: the launch URL.
package com.onesignal;

public class OSNotificationPayload {
    public String launchURL;
}

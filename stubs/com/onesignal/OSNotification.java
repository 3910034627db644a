// Stand-in for OneSignal's OSNotification: whether the app was in focus, and its payload.
package com.onesignal;

public class OSNotification {
    public boolean isAppInFocus;
    public OSNotificationPayload payload;
}

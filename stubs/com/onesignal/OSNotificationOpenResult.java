// Stand-in for OneSignal's OSNotificationOpenResult: the notification opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}

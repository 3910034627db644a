// Stand-in for the OneSignal push service: nothing is sent or received; it records what it is told
// in static fields, and a test hands an open result to the registered handler.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    /** The builder startInit made last (what getCurrentOrNewInitBuilder returns). */
    public static Builder currentBuilder;
    /** The builder handed to init. */
    public static Builder initBuilder;
    /** Last values handed to setSubscription, enableSound and enableVibrate. */
    public static boolean subscription;
    public static boolean sound;
    public static boolean vibrate;

    public static Builder startInit(Context context) {
        currentBuilder = new Builder();
        return currentBuilder;
    }

    public static Builder getCurrentOrNewInitBuilder() {
        // Returns null until startInit has run, unlike OneSignal, which creates a new builder when
        // none exists.
        return currentBuilder;
    }

    public static void init(Builder builder) {
        // Only records the builder; unlike OneSignal's init, nothing is registered or started.
        initBuilder = builder;
    }

    public static void setSubscription(boolean enabled) {
        subscription = enabled;
    }

    public static void enableSound(boolean enabled) {
        sound = enabled;
    }

    public static void enableVibrate(boolean enabled) {
        vibrate = enabled;
    }

    public static class Builder {
        public NotificationOpenedHandler mNotificationOpenedHandler;
        public boolean mUnsubscribeWhenNotificationsAreDisabled;
        public boolean mDisplayOptionCarryOver;
        public OSInFocusDisplayOption mDisplayOption;
    }

    /** Told when a notification is opened. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** How a notification shows while the app is in focus. */
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }
}

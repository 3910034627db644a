package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public final class OneSignalHelper {

    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly, so
     * a listener referenced nowhere else could be collected and stop firing.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Application context
     */
    private static Context appContext;

    /**
     * OneSignal notification handler
     */
    private static final OneSignal.NotificationOpenedHandler notificationHandler = new OneSignal.NotificationOpenedHandler() {
        @Override
        public final void notificationOpened(OSNotificationOpenResult result) {
            // A missing notification payload leaves this null, so only the foreground step below
            // runs.
            String targetUrl = null;
            if (result.notification != null && result.notification.payload != null) {
                targetUrl = result.notification.payload.launchURL;
            }
            if (targetUrl != null && !targetUrl.isEmpty()) {
                // Any URL that starts with http, https included, goes to the system as a view
                // intent; NEW_TASK lets an activity start from a context that is not an Activity.
                if (targetUrl.startsWith("http")) {
                    Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(target);
                    return; // No need to bring the app to the foreground
                } else if (targetUrl.startsWith("andromo://")) {
                    String activityName = targetUrl.split("://", -1)[1];
                    // Returns an empty string when no name matches, so loadClass fails and control
                    // falls into the catch.
                    String className = resolveActivityClass(appContext, activityName);
                    try {
                        Class<Activity> activityClass = Activity.class;
                        Class<?> handler = appContext.getClassLoader().loadClass(className);
                        // Only classes that extend Activity are started; any other loaded class
                        // falls through to the launcher step.
                        if (activityClass.isAssignableFrom(handler)) {
                            Intent target = new Intent(appContext, handler);
                            // REORDER_TO_FRONT brings an existing instance of that activity
                            // forward instead of stacking a new one.
                            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            appContext.startActivity(target);
                            return; // No need to bring the app to the foreground
                        }
                    } catch (Throwable ignored) {
                        // Unknown or unloadable class: fall through to the launcher
                    }
                }
            }
            // Bring the app to the foreground
            if (!result.notification.isAppInFocus) {
                // getLaunchIntentForPackage may return null for a package without a launcher
                // entry, hence the check below.
                Intent target = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                if (target != null) {
                    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    appContext.startActivity(target);
                }
            }
        }
    };

    /**
     * Resolves the full class name of an Activity with the given name (case-insensitive).
     *
     * @param context      Context
     * @param activityName Non qualified Activity name.
     */
    static String resolveActivityClass(Context context, String activityName) {

        // All activity class names.
        int[] classNameResIds = new int[]{R.array.activity_000_classes};

        // Scans each string-array resource in order and returns the first case-insensitive match,
        // using the array's own spelling; for example, "mainactivity" matching MainActivity yields
        // packageName + ".MainActivity".
        for (int resId : classNameResIds) {
            String[] allClassNames = context.getResources().getStringArray(resId);
            for (String name : allClassNames) {
                if (name.equalsIgnoreCase(activityName)) {
                    return context.getPackageName() + "." + name;
                }
            }
        }

        // An empty result means no match was found.
        return "";
    }

    public static void initialize(Context application) {
        // Must be set before any notification is opened, because the open handler reads it.
        appContext = application;
        OneSignal.Builder config = OneSignal.startInit(application);
        // The open handler is placed on the builder before init, so it is in place when OneSignal
        // starts.
        config.mNotificationOpenedHandler = notificationHandler;
        OneSignal.OSInFocusDisplayOption displayOption = OneSignal.OSInFocusDisplayOption.Notification;
        OneSignal.getCurrentOrNewInitBuilder().mDisplayOptionCarryOver = false;
        config.mDisplayOption = displayOption;
        // Drops the OneSignal subscription when notifications are disabled for the app at system
        // level.
        config.mUnsubscribeWhenNotificationsAreDisabled = true;
        OneSignal.init(config);

        // Sync Shared Preferences with OneSignal
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
        // Applies the current values now, because the listener fires only on later changes.
        applyPreferences(preferences);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Re-reads all three keys on any change, whatever the changed key was.
                applyPreferences(sharedPreferences);
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Reads shared preferences and applies them to OneSignal.
     */
    private static void applyPreferences(SharedPreferences preference) {
        // Each setting defaults to true when its key is absent, so a fresh install is subscribed
        // with sound and vibration on.
        boolean notificationsEnabled = preference.getBoolean("notification_enabled", true);
        boolean notificationsSound = preference.getBoolean("notification_sound", true);
        boolean notificationsVibrate = preference.getBoolean("notification_vibrate", true);
        OneSignal.setSubscription(notificationsEnabled);
        OneSignal.enableSound(notificationsSound);
        OneSignal.enableVibrate(notificationsVibrate);
    }
}

package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public final class OneSignalHelper {

    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Application context
     */
    private static Context appContext;

    /**
     * OneSignal notification handler
     */
    private static final com.onesignal.ai.i notificationHandler = new com.onesignal.ai.i() {
        @Override
        public final void a(com.onesignal.ab result) {
            String targetUrl = null;
            if (result.a != null && result.a.d != null) {
                targetUrl = result.a.d.k;
            }
            if (targetUrl != null && !targetUrl.isEmpty()) {
                if (targetUrl.startsWith("http")) {
                    Intent target = new Intent("android.intent.action.VIEW", Uri.parse(targetUrl));
                    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(target);
                    return; // No need to bring the app to the foreground
                } else if (targetUrl.startsWith("andromo://")) {
                    String activityName = targetUrl.split("://", -1)[1];
                    String className = resolveActivityClass(appContext, activityName);
                    try {
                        Class<Activity> activityClass = Activity.class;
                        Class<?> handler = appContext.getClassLoader().loadClass(className);
                        if (activityClass.isAssignableFrom(handler)) {
                            Intent target = new Intent(appContext, handler);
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
            if (!result.a.a) {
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

        for (int resId : classNameResIds) {
            String[] allClassNames = context.getResources().getStringArray(resId);
            for (String name : allClassNames) {
                if (name.equalsIgnoreCase(activityName)) {
                    return context.getPackageName() + "." + name;
                }
            }
        }

        return "";
    }

    public static void initialize(Context application) {
        appContext = application;
        com.onesignal.ai.a_2 config = com.onesignal.ai.b(application);
        config.b = notificationHandler;
        int displayOption = com.onesignal.ai.k.c;
        com.onesignal.ai.c().h = false;
        config.i = displayOption;
        config.f = true;
        com.onesignal.ai.a(config);

        // Sync Shared Preferences with OneSignal
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
        applyPreferences(preferences);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                applyPreferences(sharedPreferences);
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Reads shared preferences and applies them to OneSignal.
     */
    private static void applyPreferences(SharedPreferences preference) {
        boolean notificationsEnabled = preference.getBoolean("notification_enabled", true);
        boolean notificationsSound = preference.getBoolean("notification_sound", true);
        boolean notificationsVibrate = preference.getBoolean("notification_vibrate", true);
        com.onesignal.ai.c(notificationsEnabled);
        com.onesignal.ai.b(notificationsSound);
        com.onesignal.ai.a(notificationsVibrate);
    }
}

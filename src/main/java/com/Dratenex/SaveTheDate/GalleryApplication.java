/*
 * Runs once per process before any screen: restores the saved request code, then initializes
 * notifications.
 */
package com.Dratenex.SaveTheDate;

import android.app.Application;

/**
 * The start: loads the request code and sets up notifications.
 */
public class GalleryApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RequestCodes.loadRequestCode(this);
        OneSignalHelper.initialize(this);
    }
}

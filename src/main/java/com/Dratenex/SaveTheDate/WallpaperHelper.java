/*
 * Fixed answers the gallery screens use to pick a wallpaper route: useChooser is always true and
 * hasFallback always false. showFallback starts the system picker with ACTION_SET_WALLPAPER;
 * startActivity throws ActivityNotFoundException when no activity handles it.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo is set as wallpaper: through the set-as chooser on every supported API level.
 */
public final class WallpaperHelper {
    public static boolean useChooser() {
        return true;
    }

    /**
     * No fallback of its own: the gallery's direct WallpaperManager path is the fallback.
     */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

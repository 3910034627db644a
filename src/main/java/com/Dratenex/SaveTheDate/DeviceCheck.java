/*
 * Compares Build.MANUFACTURER with Amazon, ignoring case; the literal comes first, so a null
 * manufacturer gives false instead of throwing.
 */
package com.Dratenex.SaveTheDate;

import android.os.Build;

/**
 * Tells from the Build fields alone whether this device refuses wallpapers.
 */
public final class DeviceCheck {
    /**
     * Amazon's devices do not let apps set the wallpaper.
     */
    public static boolean isWallpaperUnsupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

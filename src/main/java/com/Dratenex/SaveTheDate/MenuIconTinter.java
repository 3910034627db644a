/*
 * Recolors a menu item's icon in place, and does nothing if the item or its icon is null.
 */
package com.Dratenex.SaveTheDate;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;

/**
 * Tints a MenuItem icon
 */

public final class MenuIconTinter {
    /**
     * Tints a menu item icon with the given color.
     *
     * @param item  The icon menu item
     * @param color The tint color
     */
    public static void tintIcon(MenuItem item, int color) {

        if (item != null) {

            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = DrawableCompat.wrap(icon);
                // mutate() gives the drawable its own state, so the tint does not spread to other
                // users of the same icon.
                DrawableCompat.setTint(icon.mutate(), color);
                // Sets the icon back because wrap may return a different object from the original
                // icon.
                item.setIcon(icon);
            }
        }

    }
}

// Stand-in for the support library's DrawableCompat: the platform tints drawables itself.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {
    /** Wraps a drawable for tinting: the platform needs no wrapper, so it is the drawable itself. */
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    /** Tints a drawable. */
    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}

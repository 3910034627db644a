// Stand-in for the support library's DrawableCompat (obfuscated name a_2): the platform tints drawables itself.
package android.support.v4.a.a;

import android.graphics.drawable.Drawable;

public class a_2 {
    /** Wraps a drawable for tinting: the platform needs no wrapper, so it is the drawable itself. */
    public static Drawable e(Drawable drawable) {
        return drawable;
    }

    /** Tints a drawable. */
    public static void a(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}

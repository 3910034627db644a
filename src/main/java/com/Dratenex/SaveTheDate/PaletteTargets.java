package com.Dratenex.SaveTheDate;

import android.support.v7.d.c;

/**
 * The targets a palette is built for: the six built-in ones, then the lightest and the darkest colour.
 */
public final class PaletteTargets {
    public static final c TARGET_0 = c.a;
    public static final c TARGET_1 = c.b;
    public static final c TARGET_2 = c.c;
    public static final c TARGET_3 = c.d;
    public static final c TARGET_4 = c.e;
    public static final c TARGET_5 = c.f;

    /** The lightest colour, any saturation. */
    public static final c TARGET_6 = new c(new float[]{0f, 0.5f, 1f}, new float[]{0f, 1f, 1f}, new float[]{0f, 1f, 0f}, false);

    /** The darkest colour, any saturation. */
    public static final c TARGET_7 = new c(new float[]{0f, 0.5f, 1f}, new float[]{0f, 0f, 1f}, new float[]{0f, 1f, 0f}, false);
}

package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Target;

/**
 * The targets a palette is built for: the six built-in ones, then the lightest and the darkest colour.
 */
public final class PaletteTargets {
    public static final Target TARGET_0 = Target.LIGHT_VIBRANT;
    public static final Target TARGET_1 = Target.VIBRANT;
    public static final Target TARGET_2 = Target.DARK_VIBRANT;
    public static final Target TARGET_3 = Target.LIGHT_MUTED;
    public static final Target TARGET_4 = Target.MUTED;
    public static final Target TARGET_5 = Target.DARK_MUTED;

    /** The lightest colour, any saturation. */
    public static final Target TARGET_6 = new Target(new float[]{0f, 0.5f, 1f}, new float[]{0f, 1f, 1f}, new float[]{0f, 1f, 0f}, false);

    /** The darkest colour, any saturation. */
    public static final Target TARGET_7 = new Target(new float[]{0f, 0.5f, 1f}, new float[]{0f, 0f, 1f}, new float[]{0f, 1f, 0f}, false);
}

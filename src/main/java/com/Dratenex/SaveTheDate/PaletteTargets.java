/*
 * Holds the palette targets as shared constants: the six built-in targets re-exported under their
 * own names, and LIGHTEST and DARKEST, built here with the same arguments except the second array.
 * Code that builds a palette can refer to all eight from one class.
 */
package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Target;

/**
 * The targets a palette is built for: the six built-in ones, then the lightest and the darkest colour.
 */
public final class PaletteTargets {
    public static final Target LIGHT_VIBRANT = Target.LIGHT_VIBRANT;
    public static final Target VIBRANT = Target.VIBRANT;
    public static final Target DARK_VIBRANT = Target.DARK_VIBRANT;
    public static final Target LIGHT_MUTED = Target.LIGHT_MUTED;
    public static final Target MUTED = Target.MUTED;
    public static final Target DARK_MUTED = Target.DARK_MUTED;

    /** The lightest colour, any saturation. */
    public static final Target LIGHTEST = new Target(new float[]{0f, 0.5f, 1f}, new float[]{0f, 1f, 1f}, new float[]{0f, 1f, 0f}, false);

    /** The darkest colour, any saturation. */
    public static final Target DARKEST = new Target(new float[]{0f, 0.5f, 1f}, new float[]{0f, 0f, 1f}, new float[]{0f, 1f, 0f}, false);
}

// Stand-in for the support library's Palette Target: the saturation and lightness
// a swatch should have, how much each counts, and whether a picked swatch is kept from later
// exclusive targets. The six built-in targets use this stand-in's own values.
package android.support.v7.graphics;

public class Target {

    public static final Target LIGHT_VIBRANT = new Target(new float[]{0.4f, 0.8f, 1f}, new float[]{0.65f, 0.8f, 1f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    public static final Target VIBRANT = new Target(new float[]{0.4f, 0.8f, 1f}, new float[]{0.35f, 0.5f, 0.65f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    public static final Target DARK_VIBRANT = new Target(new float[]{0.4f, 0.8f, 1f}, new float[]{0f, 0.2f, 0.35f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    public static final Target LIGHT_MUTED = new Target(new float[]{0f, 0.2f, 0.4f}, new float[]{0.65f, 0.8f, 1f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    public static final Target MUTED = new Target(new float[]{0f, 0.2f, 0.4f}, new float[]{0.35f, 0.5f, 0.65f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    public static final Target DARK_MUTED = new Target(new float[]{0f, 0.2f, 0.4f}, new float[]{0f, 0.2f, 0.35f}, new float[]{0.3f, 0.5f, 0.2f}, true);

    /** Saturation: minimum, target, maximum (0..1). */
    final float[] saturation;
    /** Lightness: minimum, target, maximum (0..1). */
    final float[] lightness;
    /** Weights of saturation, lightness and population in the score. */
    final float[] weights;
    /** Exclusive: skips swatches an earlier exclusive target picked, and keeps its own pick from later ones. */
    final boolean exclusive;

    /**
     * The library builds targets through Target.Builder; this constructor takes the minimum,
     * target and maximum arrays directly and keeps them without checks.
     */
    public Target(float[] saturation, float[] lightness, float[] weights, boolean exclusive) {
        this.saturation = saturation;
        this.lightness = lightness;
        // Weights are used as given in the score; the library scales a target's weights to sum to
        // 1 before scoring.
        this.weights = weights;
        this.exclusive = exclusive;
    }

    public float getMinimumSaturation() {
        return saturation[0];
    }

    public float getTargetSaturation() {
        return saturation[1];
    }

    public float getMaximumSaturation() {
        return saturation[2];
    }

    public float getMinimumLightness() {
        return lightness[0];
    }

    public float getTargetLightness() {
        return lightness[1];
    }

    public float getMaximumLightness() {
        return lightness[2];
    }

    public float getSaturationWeight() {
        return weights[0];
    }

    public float getLightnessWeight() {
        return weights[1];
    }

    public float getPopulationWeight() {
        return weights[2];
    }

    public boolean isExclusive() {
        return exclusive;
    }
}

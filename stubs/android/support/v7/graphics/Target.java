// Stand-in for the support library's Palette Target (obfuscated name c): the saturation and lightness
// a swatch should have, how much each counts, and whether a picked swatch is kept from later
// exclusive targets. The six built-in targets use this stand-in's own values.
package android.support.v7.d;

public class c {

    /** Light vibrant. */
    public static final c a = new c(new float[]{0.4f, 0.8f, 1f}, new float[]{0.65f, 0.8f, 1f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    /** Vibrant. */
    public static final c b = new c(new float[]{0.4f, 0.8f, 1f}, new float[]{0.35f, 0.5f, 0.65f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    /** Dark vibrant. */
    public static final c c = new c(new float[]{0.4f, 0.8f, 1f}, new float[]{0f, 0.2f, 0.35f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    /** Light muted. */
    public static final c d = new c(new float[]{0f, 0.2f, 0.4f}, new float[]{0.65f, 0.8f, 1f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    /** Muted. */
    public static final c e = new c(new float[]{0f, 0.2f, 0.4f}, new float[]{0.35f, 0.5f, 0.65f}, new float[]{0.3f, 0.5f, 0.2f}, true);
    /** Dark muted. */
    public static final c f = new c(new float[]{0f, 0.2f, 0.4f}, new float[]{0f, 0.2f, 0.35f}, new float[]{0.3f, 0.5f, 0.2f}, true);

    /** Saturation: minimum, target, maximum (0..1). */
    public final float[] g;
    /** Lightness: minimum, target, maximum (0..1). */
    public final float[] h;
    /** Weights of saturation, lightness and population in the score. */
    public final float[] i;
    /** Exclusive: skips swatches an earlier exclusive target picked, and keeps its own pick from later ones. */
    public final boolean j;

    public c(float[] saturation, float[] lightness, float[] weights, boolean exclusive) {
        g = saturation;
        h = lightness;
        i = weights;
        j = exclusive;
    }
}

// Stand-in for the support library's Palette and its Builder: the most common colours of a bitmap
// as swatches, and the swatch picked for each target. Serializable (PaletteKeys writes it) and
// compared by content, so a palette read back equals the one written.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Palette implements Serializable {

    /** The swatches, most common first. */
    private final List<Swatch> swatches;

    /** The swatch picked for each target, in the order the targets were added (null where none fits). */
    public final List<Swatch> selected;

    Palette(List<Swatch> swatches, List<Swatch> selected) {
        this.swatches = swatches;
        this.selected = selected;
    }

    public List<Swatch> getSwatches() {
        return Collections.unmodifiableList(swatches);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Palette)) {
            return false;
        }
        Palette that = (Palette) other;
        return swatches.equals(that.swatches) && selected.equals(that.selected);
    }

    @Override
    public int hashCode() {
        return 31 * swatches.hashCode() + selected.hashCode();
    }

    /** HSL lightness of a colour, 0..1. */
    static float lightness(int rgb) {
        int max = Math.max(Color.red(rgb), Math.max(Color.green(rgb), Color.blue(rgb)));
        int min = Math.min(Color.red(rgb), Math.min(Color.green(rgb), Color.blue(rgb)));
        return (max + min) / 510f;
    }

    /** HSL saturation of a colour, 0..1. */
    static float saturation(int rgb) {
        int max = Math.max(Color.red(rgb), Math.max(Color.green(rgb), Color.blue(rgb)));
        int min = Math.min(Color.red(rgb), Math.min(Color.green(rgb), Color.blue(rgb)));
        if (max == min) {
            return 0f;
        }
        return (max - min) / (float) (max + min <= 255 ? max + min : 510 - max - min);
    }

    /** One colour of the bitmap and how many pixels have it. */
    public static final class Swatch implements Serializable {
        /** Opaque ARGB colour. */
        public final int color;
        /** Pixel count. */
        public final int population;

        Swatch(int color, int population) {
            this.color = color;
            this.population = population;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Swatch && ((Swatch) other).color == color && ((Swatch) other).population == population;
        }

        @Override
        public int hashCode() {
            return 31 * color + population;
        }
    }

    /** Decides whether a colour may become a swatch. */
    public interface Filter {
        boolean isAllowed(int rgb);
    }

    /** Drops near-black and near-white colours (lightness at most 0.05 or at least 0.95). */
    private static final Filter DEFAULT_FILTER = new Filter() {
        @Override
        public boolean isAllowed(int rgb) {
            float lightness = lightness(rgb);
            // Tests lightness only; the library's default filter also drops reddish-orange hues
            // below a saturation limit.
            return lightness > 0.05f && lightness < 0.95f;
        }
    };

    public static class Builder {
        /** At most this many swatches are kept. */
        private static final int MAX_SWATCHES = 16;

        private final Bitmap bitmap;
        private final List<Target> targets = new ArrayList<>();

        /** Filters every swatch colour must pass; starts with the default one. */
        private final List<Filter> filters = new ArrayList<>();

        public Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Starts with no targets, so selected stays empty until addTarget is called; the
            // library's builder starts with the six built-in targets.
            filters.add(DEFAULT_FILTER);
        }

        public Builder clearFilters() {
            filters.clear();
            return this;
        }

        public Builder clearTargets() {
            targets.clear();
            return this;
        }

        public Builder addTarget(Target target) {
            targets.add(target);
            return this;
        }

        public Palette generate() {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // Reads every pixel at full size; the library first scales a large bitmap down, so its
            // swatch populations count fewer pixels.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // Quantise to 5 bits per channel; each box counts its pixels and sums their channels.
            int[] counts = new int[1 << 15];
            long[] sums = new long[3 << 15];
            for (int pixel : pixels) {
                if (Color.alpha(pixel) == 0) {
                    continue;
                }
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int box = (red >> 3) << 10 | (green >> 3) << 5 | (blue >> 3);
                counts[box]++;
                sums[3 * box] += red;
                sums[3 * box + 1] += green;
                sums[3 * box + 2] += blue;
            }

            // A box's swatch has the mean colour of its pixels; keep the most common that pass the filters.
            List<Swatch> swatches = new ArrayList<>();
            // Each occupied box becomes its own swatch, and the cut to 16 below only drops the
            // rarest. The library instead merges boxes by median cut into at most 16 colours.
            for (int box = 0; box < counts.length; box++) {
                int count = counts[box];
                if (count == 0) {
                    continue;
                }
                int rgb = Color.rgb((int) (sums[3 * box] / count), (int) (sums[3 * box + 1] / count),
                        (int) (sums[3 * box + 2] / count));
                boolean allowed = true;
                for (Filter filter : filters) {
                    allowed &= filter.isAllowed(rgb);
                }
                if (allowed) {
                    swatches.add(new Swatch(rgb, count));
                }
            }
            Collections.sort(swatches, new Comparator<Swatch>() {
                @Override
                public int compare(Swatch left, Swatch right) {
                    return Integer.compare(right.population, left.population);
                }
            });
            if (swatches.size() > MAX_SWATCHES) {
                swatches = new ArrayList<>(swatches.subList(0, MAX_SWATCHES));
            }

            // For each target, the fitting swatch with the best score.
            List<Swatch> selected = new ArrayList<>();
            boolean[] used = new boolean[swatches.size()];
            for (Target target : targets) {
                int best = -1;
                float bestScore = 0f;
                for (int k = 0; k < swatches.size(); k++) {
                    Swatch swatch = swatches.get(k);
                    float saturation = saturation(swatch.color);
                    float lightness = lightness(swatch.color);
                    if ((target.exclusive && used[k])
                            || saturation < target.saturation[0] || saturation > target.saturation[2]
                            || lightness < target.lightness[0] || lightness > target.lightness[2]) {
                        continue;
                    }
                    float score = target.weights[0] * (1f - Math.abs(saturation - target.saturation[1]))
                            + target.weights[1] * (1f - Math.abs(lightness - target.lightness[1]))
                            + target.weights[2] * swatch.population / swatches.get(0).population;
                    if (best == -1 || score > bestScore) {
                        best = k;
                        bestScore = score;
                    }
                }
                if (best != -1 && target.exclusive) {
                    used[best] = true;
                }
                selected.add(best == -1 ? null : swatches.get(best));
            }
            return new Palette(swatches, selected);
        }
    }
}

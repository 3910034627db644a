/*
 * Glide decoder that turns a stream into a Palette by peeking at its first byte. A zero byte marks
 * a palette in the format PaletteResourceEncoder writes, a zero marker followed by the inner
 * encoder's output; the marker is consumed and the rest goes to paletteDecoder. Any other first
 * byte means image data, which bitmapDecoder turns into a Bitmap that a palette with eight targets
 * is generated from. The bitmap resource is always recycled after generation, and only the Palette
 * resource is returned.
 */
package com.Dratenex.SaveTheDate;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PaletteResourceDecoder implements ResourceDecoder {
    /**
     * Decodes a Palette resource.
     */
    private final ResourceDecoder<InputStream, Palette> paletteDecoder;

    /**
     * Decodes a Bitmap to be converted to a Palette.
     */
    private final ResourceDecoder<InputStream, Bitmap> bitmapDecoder;

    /**
     * Class constructor.
     *
     * @param paletteDecoder Decodes a Palette resource.
     * @param bitmapDecoder  Decodes a Bitmap to be converted to a Palette.
     */
    public PaletteResourceDecoder(
            ResourceDecoder<InputStream, Palette> paletteDecoder,
            ResourceDecoder<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    private Resource<Palette> decodeStream(InputStream stream, int width, int height) throws IOException {

        // We need an input stream that supports mark/reset
        if (!stream.markSupported()) {
            // BufferedInputStream supports mark/reset, so wrapping makes the one-byte peek
            // possible for any stream.
            stream = new BufferedInputStream(stream);
        }

        // Peek the stream
        if (!stream.markSupported()) {
            throw new IllegalArgumentException("Cannot peek");
        }

        // A leading zero byte marks an encoded palette, anything else is a bitmap
        stream.mark(1);
        // read() returns -1 on an empty stream, which also counts as a bitmap, so empty input goes
        // to bitmapDecoder.
        boolean isBitmap = stream.read() != 0;
        // Rewinds so bitmapDecoder receives the whole image, first byte included; the palette
        // branch reads the marker again itself.
        stream.reset();

        if (isBitmap) {

            // If bitmapDecoder throws, there is no resource yet, and the exception leaves before
            // the try block.
            Resource<Bitmap> bitmapResource = bitmapDecoder.decode(stream, width, height);

            // The finally block runs on a normal return and when palette generation throws, so the
            // bitmap resource is released either way.
            try {

                // clearTargets drops the builder's default targets, so only these eight from
                // PaletteTargets are resolved.
                Palette.Builder paletteBuilder = new Palette.Builder(bitmapResource.get()).clearTargets()
                        .addTarget(PaletteTargets.LIGHT_VIBRANT)
                        .addTarget(PaletteTargets.VIBRANT)
                        .addTarget(PaletteTargets.DARK_VIBRANT)
                        .addTarget(PaletteTargets.LIGHT_MUTED)
                        .addTarget(PaletteTargets.MUTED)
                        .addTarget(PaletteTargets.DARK_MUTED)
                        .addTarget(PaletteTargets.LIGHTEST)
                        .addTarget(PaletteTargets.DARKEST);

                // generate() runs synchronously on the calling thread.
                Palette palette = paletteBuilder.generate();

                // No swatches found: rebuild the palette without filters
                if (palette.getSwatches().isEmpty()) {

                    // Uses the same eight targets, but the filters are cleared below, so colours
                    // the default filter rejects, such as near white or near black, can still form
                    // swatches; for example, an all-white image yields one swatch instead of none.
                    Palette.Builder redo = new Palette.Builder(bitmapResource.get()).clearTargets()
                            .addTarget(PaletteTargets.LIGHT_VIBRANT)
                            .addTarget(PaletteTargets.VIBRANT)
                            .addTarget(PaletteTargets.DARK_VIBRANT)
                            .addTarget(PaletteTargets.LIGHT_MUTED)
                            .addTarget(PaletteTargets.MUTED)
                            .addTarget(PaletteTargets.DARK_MUTED)
                            .addTarget(PaletteTargets.LIGHTEST)
                            .addTarget(PaletteTargets.DARKEST);

                    redo.clearFilters();

                    palette = redo.generate();
                }

                // The palette holds colours taken from the bitmap, so it stays usable after the
                // finally block recycles the bitmap.
                return new SimpleResource<Palette>(palette);

            } finally {
                // We must recycle the bitmap, or it will leak into memory..
                bitmapResource.recycle();
            }

        } else {

            // Consumes the zero marker written by the encoder; after the reset this byte must
            // still be 0, otherwise the stream is rejected.
            int magicByte = stream.read(); // Read one byte
            if (magicByte != 0) {
                throw new IOException("Cannot read palette magic.");
            }

            // paletteDecoder receives the stream positioned just after the marker.
            return paletteDecoder.decode(stream, width, height);
        }
    }

    @Override
    public final Resource decode(Object source, int width, int height) throws IOException {
        // Glide passes the source untyped; anything other than an InputStream fails with
        // ClassCastException.
        return decodeStream((InputStream) source, width, height);
    }

    @Override
    public final String getId() {
        // The simple class name serves as the decoder id that Glide includes in its cache keys.
        return PaletteResourceDecoder.class.getSimpleName();
    }
}

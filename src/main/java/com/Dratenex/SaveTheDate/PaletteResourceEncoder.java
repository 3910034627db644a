/*
 * Writes a palette for Glide's cache as one zero marker byte followed by whatever paletteEncoder
 * writes. PaletteResourceDecoder checks that zero byte to tell an encoded palette apart from image
 * data.
 */
package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.OutputStream;

public class PaletteResourceEncoder implements ResourceEncoder {
    /**
     * Encodes a Palette object as a resource.
     */
    private final ResourceEncoder<Palette> paletteEncoder;

    /**
     * Class constructor.
     *
     * @param paletteEncoder Encodes a Palette resource.
     */
    public PaletteResourceEncoder(ResourceEncoder<Palette> paletteEncoder) {
        this.paletteEncoder = paletteEncoder;
    }

    private boolean encodeResource(Resource<Palette> resource, OutputStream stream) {
        try {
            // Write one byte
            stream.write(0);
            // Returns the inner encoder's result; if writing the marker throws IOException, the
            // result is false and the inner encoder is never called.
            return paletteEncoder.encode(resource, stream);
        } catch (IOException ignored) {
        }
        return false;
    }

    @Override
    public final String getId() {
        // The simple class name serves as this encoder's id.
        return PaletteResourceEncoder.class.getSimpleName();
    }

    @Override
    public final boolean encode(Object data, OutputStream stream) {
        return encodeResource((Resource<Palette>) data, stream);
    }
}

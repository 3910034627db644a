package com.Dratenex.SaveTheDate;

import android.support.v7.d.b;

import com.bumptech.glide.load.b.l;

import java.io.IOException;
import java.io.OutputStream;

public class PaletteResourceEncoder implements com.bumptech.glide.load.f {
    /**
     * Encodes a Palette object as a resource.
     */
    private final com.bumptech.glide.load.f<b> paletteEncoder;

    /**
     * Class constructor.
     *
     * @param paletteEncoder Encodes a Palette resource.
     */
    public PaletteResourceEncoder(com.bumptech.glide.load.f<b> paletteEncoder) {
        this.paletteEncoder = paletteEncoder;
    }

    private boolean encodeResource(l<b> resource, OutputStream stream) {
        try {
            // Write one byte
            stream.write(0);
            return paletteEncoder.a(resource, stream);
        } catch (IOException ignored) {
        }
        return false;
    }

    @Override
    public final String a() {
        return PaletteResourceEncoder.class.getSimpleName();
    }

    @Override
    public final boolean a(Object data, OutputStream stream) {
        return encodeResource((l<b>) data, stream);
    }
}

package com.Dratenex.SaveTheDate;

import android.support.v7.d.b;

import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.resource.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class PaletteSerializedDecoder implements com.bumptech.glide.load.e {

    private static l<b> readPalette(InputStream stream) throws IOException {

        ObjectInputStream objectStream;

        try {

            objectStream = new ObjectInputStream(stream);
            PaletteKeys keys = (PaletteKeys) objectStream.readObject();

            l<b> palette;
            palette = new c_2<b>(keys.palette);

            return palette;

        } catch (Exception e) {
            throw new IOException("Cannot read palette", e);
        }
    }

    @Override
    public final l a(Object source, int width, int height) throws IOException {
        return readPalette((InputStream) source);
    }

    @Override
    public final String a() {
        return PaletteSerializedDecoder.class.getSimpleName();
    }
}

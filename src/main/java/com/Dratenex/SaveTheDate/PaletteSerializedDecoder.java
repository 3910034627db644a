/*
 * Reads a palette back from a Java-serialized stream: a PaletteKeys object is deserialized, and
 * its palette field is wrapped as a Glide resource. Any failure, including a wrong class or
 * corrupt data, is rethrown as an IOException that carries the cause.
 */
package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class PaletteSerializedDecoder implements ResourceDecoder {

    private static Resource<Palette> readPalette(InputStream stream) throws IOException {

        ObjectInputStream objectStream;

        try {

            objectStream = new ObjectInputStream(stream);
            // The cast throws ClassCastException if the stream holds another type; the catch turns
            // that into an IOException too.
            PaletteKeys keys = (PaletteKeys) objectStream.readObject();

            Resource<Palette> palette;
            palette = new SimpleResource<Palette>(keys.palette);

            return palette;

        } catch (Exception e) {
            throw new IOException("Cannot read palette", e);
        }
    }

    @Override
    public final Resource decode(Object source, int width, int height) throws IOException {
        return readPalette((InputStream) source);
    }

    @Override
    public final String getId() {
        return PaletteSerializedDecoder.class.getSimpleName();
    }
}

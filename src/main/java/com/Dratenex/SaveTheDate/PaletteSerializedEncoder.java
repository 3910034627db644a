/*
 * Stores a palette by wrapping it in a PaletteKeys object and writing that with Java
 * serialization, the format PaletteSerializedDecoder reads back. Returns true once the object is
 * written and flushed, and false on any IOException.
 */
package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class PaletteSerializedEncoder implements ResourceEncoder {

    private static boolean writePalette(Resource<Palette> resource, OutputStream stream) {

        PaletteKeys keys = new PaletteKeys(resource.get());

        ObjectOutputStream objectStream;
        try {
            objectStream = new ObjectOutputStream(stream);
            objectStream.writeObject(keys);
            // Pushes buffered object data to the underlying stream, which is left open.
            objectStream.flush();
            return true;
        } catch (IOException ignored) {
        }
        return false;
    }

    @Override
    public final String getId() {
        return PaletteSerializedEncoder.class.getSimpleName();
    }

    @Override
    public final boolean encode(Object data, OutputStream stream) {
        return writePalette((Resource<Palette>) data, stream);
    }

}

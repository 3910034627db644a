package com.Dratenex.SaveTheDate;

import android.support.v7.d.b;

import com.bumptech.glide.load.b.l;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class PaletteSerializedEncoder implements com.bumptech.glide.load.f {

    private static boolean writePalette(l<b> resource, OutputStream stream) {

        PaletteKeys keys = new PaletteKeys(resource.a());

        ObjectOutputStream objectStream;
        try {
            objectStream = new ObjectOutputStream(stream);
            objectStream.writeObject(keys);
            objectStream.flush();
            return true;
        } catch (IOException ignored) {
        }
        return false;
    }

    @Override
    public final String a() {
        return PaletteSerializedEncoder.class.getSimpleName();
    }

    @Override
    public final boolean a(Object data, OutputStream stream) {
        return writePalette((l<b>) data, stream);
    }

}

// Stand-in for Glide's ResourceEncoder (obfuscated name f): writes data to a stream. The data is an
// Object: PaletteResourceEncoder hands its f<b> the resource (an l<b>), the implementers take Object.
package com.bumptech.glide.load;

import java.io.OutputStream;

public interface f<T> {
    boolean a(Object data, OutputStream os);

    /** Id. */
    String a();
}

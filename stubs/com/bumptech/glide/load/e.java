// Stand-in for Glide's ResourceDecoder (obfuscated name e): decodes a source into a resource.
package com.bumptech.glide.load;

import com.bumptech.glide.load.b.l;

import java.io.IOException;

public interface e<T, Z> {
    l<Z> a(T source, int width, int height) throws IOException;

    /** Id. */
    String a();
}

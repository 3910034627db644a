// Stand-in for Glide's GlideModule (obfuscated name a_2): a module applies its options to the builder.
package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

public interface a_2 {
    void a(f_2 builder);
}

// Stand-in for Glide's GlideAnimation (obfuscated name c): the type only.
package com.bumptech.glide.f.a;

public interface c {
}

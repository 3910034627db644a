// Stand-in for Glide's Request (obfuscated name b_2): the type only.
package com.bumptech.glide.f;

public interface b_2 {
}

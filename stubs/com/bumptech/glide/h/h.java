// Stand-in for Glide's Util (obfuscated name h): the target size check.
package com.bumptech.glide.h;

public class h {
    /** True when both are > 0, or both are Integer.MIN_VALUE (the original size). */
    public static boolean a(int width, int height) {
        return (width > 0 && height > 0) || (width == Integer.MIN_VALUE && height == Integer.MIN_VALUE);
    }
}

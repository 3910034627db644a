// Stand-in for Glide's Resource (obfuscated name l): a value and its release.
package com.bumptech.glide.load.b;

public interface l<Z> {
    /** The value. */
    Z a();

    /** Releases it. */
    void c();
}

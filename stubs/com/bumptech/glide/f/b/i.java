// Stand-in for Glide's Target (obfuscated name i): the callbacks a load reports to its target.
package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.a.c;
import com.bumptech.glide.f.b_2;

public interface i<Z> {
    /** The request. */
    b_2 a();

    /** Load started, with the placeholder. */
    void a(Drawable placeholder);

    /** Sets the request. */
    void a(b_2 request);

    /** Load failed, with the error drawable. */
    void a(Exception e, Drawable errorDrawable);

    /** Asks for the size to load at. */
    void a(g cb);

    /** The loaded resource. */
    void a(Z resource, c animation);

    /** Lifecycle start. */
    void b();

    /** Load cleared, with the placeholder. */
    void b(Drawable placeholder);

    /** Lifecycle stop. */
    void c();

    /** Lifecycle destroy. */
    void e_();
}

package com.Dratenex.SaveTheDate;

import android.graphics.drawable.Drawable;

public final class PaletteViewTarget extends com.bumptech.glide.f.b.a_2 {

    PaletteReadyListener paletteListener;

    private final int width;
    private final int height;

    /**
     * paletteListener may be null, in which case the loaded result is dropped.
     */
    public PaletteViewTarget(final PaletteReadyListener paletteListener) {
        this.paletteListener = paletteListener;
        // Target#SIZE_ORIGINAL
        this.width = Integer.MIN_VALUE;
        this.height = Integer.MIN_VALUE;
    }

    @Override
    public final void a(final Drawable drawable) {
        super.a(drawable);
    }

    @Override
    public final void a(final com.bumptech.glide.f.b.g cb) {
        // The fixed size must pass this check before it is passed to cb; otherwise an exception is
        // thrown instead.
        if (!com.bumptech.glide.h.h.a(width, height)) {
            throw new IllegalArgumentException(
                    "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                            + " width: "
                            + width
                            + " and height: "
                            + height
                            + ", either provide dimensions in the constructor or call override()");
        }
        cb.a(width, height);
    }

    @Override
    public final void a(final Exception e, final Drawable drawable) {
        super.a(e, drawable);
    }

    @Override
    public final void a(final Object o, final com.bumptech.glide.f.a.c cc) {
        // The resource is cast to android.support.v7.d.b, so any other type throws
        // ClassCastException.
        if (paletteListener != null) {
            this.paletteListener.onPaletteReady((android.support.v7.d.b) o);
        }
    }
}

/*
 * Glide BaseTarget that loads at the resource's original size and hands the result to a
 * PaletteReadyListener as a Palette. Unlike PaletteDrawableTarget, it inherits request storage
 * from BaseTarget instead of using a RequestHolder.
 */
package com.Dratenex.SaveTheDate;

import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public final class PaletteViewTarget extends BaseTarget {

    /**
     * Package-visible and mutable; once it is set to null, later results are dropped.
     */
    PaletteReadyListener paletteListener;

    private final int width;
    private final int height;

    public PaletteViewTarget(final PaletteReadyListener paletteListener) {
        this.paletteListener = paletteListener;
        // Both dimensions are SIZE_ORIGINAL, which the check in getSize accepts, so Glide is asked
        // to load without resizing.
        this.width = Target.SIZE_ORIGINAL;
        this.height = Target.SIZE_ORIGINAL;
    }

    @Override
    public final void onLoadStarted(final Drawable drawable) {
        // Start and failure callbacks only delegate to BaseTarget.
        super.onLoadStarted(drawable);
    }

    @Override
    public final void getSize(final SizeReadyCallback cb) {
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException(
                    "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                            + " width: "
                            + width
                            + " and height: "
                            + height
                            + ", either provide dimensions in the constructor or call override()");
        }
        cb.onSizeReady(width, height);
    }

    @Override
    public final void onLoadFailed(final Exception e, final Drawable drawable) {
        super.onLoadFailed(e, drawable);
    }

    @Override
    public final void onResourceReady(final Object o, final GlideAnimation cc) {
        // The resource is cast to Palette, so any other type throws ClassCastException.
        if (paletteListener != null) {
            this.paletteListener.onPaletteReady((Palette) o);
        }
    }
}

/*
 * Glide target that loads at a caller-chosen width and height and stores its Request in the shared
 * RequestHolder through PaletteTargetBase. It passes the loaded resource to a PaletteReadyListener
 * as a Palette. The start and failure callbacks only delegate to the base's empty methods.
 */
package com.Dratenex.SaveTheDate;

import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

public final class PaletteDrawableTarget extends PaletteTargetBase {
	private PaletteReadyListener paletteListener;

	private int width;
	private int height;

	public PaletteDrawableTarget(final RequestHolder requestHolder, final PaletteReadyListener paletteListener, final int width, final int height) {
		super(requestHolder);
		this.paletteListener = paletteListener;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void onLoadStarted(final Drawable drawable) {
		super.onLoadStarted(drawable);
	}

	@Override
	public final void getSize(final SizeReadyCallback cb) {
		// The size is checked only when Glide asks for it, not in the constructor. For example,
		// width 0 with height 100 throws here.
		if (!Util.isValidDimensions(width, height)) {
			throw new IllegalArgumentException(
					"Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
							+ " width: "
							+ width
							+ " and height: "
							+ height
							+ ", either provide dimensions in the constructor or call override()");
		}
		// Valid dimensions are reported back to Glide at once.
		cb.onSizeReady(width, height);
	}

	@Override
	public final void onLoadFailed(final Exception e, final Drawable drawable) {
		super.onLoadFailed(e, drawable);
	}

	@Override
	public final void onResourceReady(final Object o, final GlideAnimation cc) {
		// A null listener drops the result; otherwise the result is cast to Palette.
		if (paletteListener != null) {
			this.paletteListener
					.onPaletteReady((Palette)o);
		}
	}
}

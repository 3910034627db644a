package com.Dratenex.SaveTheDate;

import android.graphics.drawable.Drawable;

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
	public final void a(final Drawable drawable) {
		super.a(drawable);
	}

	@Override
	public final void a(final com.bumptech.glide.f.b.g cb) {
		// The size must pass this check before it is reported to cb; otherwise an exception is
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
		// A null listener drops the result; otherwise the result is cast to
		// android.support.v7.d.b.
		if (paletteListener != null) {
			this.paletteListener
					.onPaletteReady((android.support.v7.d.b)o);
		}
	}
}

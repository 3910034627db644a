package com.Dratenex.SaveTheDate;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Getting and setting the request both go through requestHolder; every other callback is empty,
 * and only the two non-final ones can be overridden.
 */
public abstract class PaletteTargetBase<Z> implements com.bumptech.glide.f.b.i<Z> {
	private RequestHolder requestHolder;

	public PaletteTargetBase(final RequestHolder requestHolder) {
		this.requestHolder = requestHolder;
	}

	@Override
	public final b_2 a() {
		return requestHolder.getRequest();
	}

	@Override
	public void a(final Drawable drawable) {

	}

	@Override
	public final void a(final b_2 request) {
		requestHolder.setRequest(request);
	}

	@Override
	public void a(final Exception e, final Drawable drawable) {

	}

	@Override
	public final void b() {

	}

	@Override
	public final void b(final Drawable drawable) {

	}

	@Override
	public final void c() {

	}

	@Override
	public final void e_() {

	}
}

/*
 * Base for Glide targets that keep their current Request in a supplied RequestHolder rather than
 * in their own field. Every lifecycle callback is empty; only load start and load failure can be
 * overridden.
 */
package com.Dratenex.SaveTheDate;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

public abstract class PaletteTargetBase<Z> implements Target<Z> {
	/**
	 * Must be non-null, since both request methods call through it without a check.
	 */
	private RequestHolder requestHolder;

	public PaletteTargetBase(final RequestHolder requestHolder) {
		this.requestHolder = requestHolder;
	}

	@Override
	public final Request getRequest() {
		return requestHolder.getRequest();
	}

	@Override
	public void onLoadStarted(final Drawable drawable) {

	}

	@Override
	public final void setRequest(final Request request) {
		requestHolder.setRequest(request);
	}

	@Override
	public void onLoadFailed(final Exception e, final Drawable drawable) {

	}

	@Override
	public final void onStart() {

	}

	@Override
	public final void onLoadCleared(final Drawable drawable) {

	}

	@Override
	public final void onStop() {

	}

	@Override
	public final void onDestroy() {

	}
}

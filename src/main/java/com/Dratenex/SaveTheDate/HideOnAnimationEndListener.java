/*
 * Sets a view to GONE when an animation ends and ignores start and repeat events. The view is held
 * only weakly, so the listener does not keep it alive.
 */
package com.Dratenex.SaveTheDate;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides a view when an animation has ended.
 */
final class HideOnAnimationEndListener implements Animation.AnimationListener {
	final WeakReference<View> viewRef;
	final int endVisibility;

	public HideOnAnimationEndListener(final View view) {
		this.viewRef = new WeakReference<View>(view);
		this.endVisibility = View.GONE;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		final View view = viewRef.get();

		// If the view has already been collected, the end event does nothing.
		if (view != null) {
			view.setVisibility(endVisibility);
		}
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {}

	@Override
	public final void onAnimationStart(final Animation animation) {}
}

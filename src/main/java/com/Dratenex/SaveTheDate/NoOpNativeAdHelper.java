/*
 * Disabled AdHelperBase: each override returns false or 0, so the helper never reports itself
 * enabled and showAd never adds anything to the parent.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpNativeAdHelper extends AdHelperBase {
	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final boolean shouldShow(final Activity activity, final View view) {
		return false;
	}

	@Override
	public final boolean showAd(final Activity activity, final ViewGroup parent, final int position) {
		return false;
	}

	@Override
	protected final int getAdType() {
		return 0;
	}
}

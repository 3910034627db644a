/*
 * Inert InterstitialHelperBase: load does nothing, every status check returns false and getState
 * returns AdState.NONE, so callers always see an unloaded, unavailable helper.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;

public final class NoOpInterstitialHelper2 extends InterstitialHelperBase {
	@Override
	protected final boolean canShow(final Activity activity) {
		return false;
	}

	@Override
	protected final boolean isLoaded() {
		return false;
	}

	@Override
	protected final void load() {}

	@Override
	protected final int getState() {

		return AdState.NONE;
	}

	@Override
	protected final boolean isClosed() {
		return false;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}
}

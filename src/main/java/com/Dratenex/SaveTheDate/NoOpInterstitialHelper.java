/*
 * Interstitial helper that never loads or shows anything: the availability, loaded, closed and
 * show checks return false, the state stays AdState.NONE, and load() does nothing.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;

public final class NoOpInterstitialHelper extends InterstitialHelperBase {
    @Override
    protected final boolean canShow(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isLoaded() {
        return false;
    }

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

    @Override
    protected final void load() {
    }
}

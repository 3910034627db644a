/*
 * Reward ad helper that is always off: the enabled and show checks and showAd all return false,
 * and the ad type is 0, so no reward ad is ever shown.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpRewardHandler extends AdHelperBase {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean shouldShow(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup viewGroup, final int containerId) {
        return false;
    }

    @Override
    protected final int getAdType() {
        return 0;
    }
}

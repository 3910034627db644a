/*
 * Abstract base the ad helpers extend, whose only public call is showAd; it puts an ad into the
 * parent view at a placement and returns a boolean the ads test expects false from every no-op
 * helper.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the banner, native, prompt and reward ad helpers.
 */
public abstract class AdHelperBase {
    protected abstract boolean isEnabled();

    protected abstract boolean shouldShow(Activity activity, View view);

    protected abstract int getAdType();

    public abstract boolean showAd(Activity activity, ViewGroup parent, int position);
}

/*
 * Static entry points for ads: loadAd gives the layout to a new no-op banner helper on every call,
 * and reload calls load on the single interstitial helper every caller shares.
 */
package com.Dratenex.SaveTheDate;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Ads are off: plain no-op helpers stand in for the ad networks.
 */
public final class AdLoader {
    /**
     * One shared instance; MainActivity hands each gallery-opening task to this helper's show.
     */
    static final InterstitialHelperBase interstitialHelper = new NoOpInterstitialHelper();

    public static void loadAd(Activity activity, LinearLayout layout, int placement) {
        new NoOpBannerAdHelper().showAd(activity, layout, placement);
    }

    public static void reload() {
        interstitialHelper.load();
    }
}

/*
 * Checks the interstitial timing rules through a helper with fixed answers, and that every no-op
 * ad helper shows nothing. runs drives one helper through show, a failure and two closes,
 * recording the task's run count after each as a four-digit string; the expected strings show when
 * the task fires and that it never fires more than once.
 */
package com.Dratenex.SaveTheDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.LinearLayout;

import com.Dratenex.SaveTheDate.ads.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** An ad network's helper: reports a fixed state and whether an ad is available. */
    static class NetworkHelper extends InterstitialHelperBase {
        final int state;
        final boolean available;

        NetworkHelper(int state, boolean available) {
            this.state = state;
            this.available = available;
        }

        protected boolean canShow(Activity activity) { return available; }
        protected int getState() { return state; }
        protected boolean isAvailable() { return available; }
        protected boolean isClosed() { return false; }
        protected boolean isLoaded() { return available; }
        protected void load() {}
    }

    /** Task runs counted after show, onAdFailed, onAdClosed and a second onAdClosed. */
    private static String runs(int state, boolean available) {
        final int[] runs = {0};
        NetworkHelper helper = new NetworkHelper(state, available);
        // show must return whether an ad was available.
        assertEquals(available, helper.show(() -> runs[0]++));
        // Concatenation onto an empty string appends each count as one digit; counts stay below 10
        // here.
        String counts = "" + runs[0];
        helper.onAdFailed();
        counts += runs[0];
        helper.onAdClosed();
        counts += runs[0];
        helper.onAdClosed();
        return counts + runs[0];
    }

    @Test
    public void showRunsTheTaskOnceWhenItsStateSays() {
        // Without an ad every state runs the task at once and later events add nothing, so a
        // missing ad never holds navigation back, as the ON_CLOSE false line below shows.
        assertEquals("1111", runs(AdState.BEFORE_SHOW, true));
        assertEquals("1111", runs(AdState.BEFORE_SHOW, false));
        assertEquals("1111", runs(AdState.AFTER_SHOW, true));
        // ON_CLOSE with an ad: nothing on show or on failure, once on the first close, nothing on
        // the second.
        assertEquals("0011", runs(AdState.ON_CLOSE, true));
        // ON_CLOSE_OR_FAIL runs on the failure already, and the later closes do not run it again.
        assertEquals("0111", runs(AdState.ON_CLOSE_OR_FAIL, true));
        assertEquals("1111", runs(AdState.ON_CLOSE, false));
    }

    @Test
    public void noOpHelpersShowNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        AdHelperBase[] helpers = {new NoOpBannerAdHelper(), new NoOpBannerHandler(), new NoOpNativeAdHelper(),
                new NoOpPromptHandler(), new NoOpRewardHandler()};
        for (AdHelperBase helper : helpers) {
            // Every no-op helper reports that no ad was shown.
            assertFalse(helper.showAd(activity, layout, AdConfig.CONTENT));
        }
        AdLoader.loadAd(activity, layout, AdConfig.CONTENT);
        // The banner path adds no views to the layout.
        assertEquals(0, layout.getChildCount());

        final int[] runs = {0};
        for (InterstitialHelperBase helper : new InterstitialHelperBase[] {
                new NoOpInterstitialHelper(), new NoOpInterstitialHelper2()}) {
            assertFalse(helper.show(() -> runs[0]++));
        }
        // Each no-op interstitial reports no ad yet still runs the task once, giving 2 in all, so
        // screens still open with ads off.
        assertEquals(2, runs[0]);
    }
}

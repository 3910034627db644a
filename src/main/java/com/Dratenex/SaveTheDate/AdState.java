/*
 * Plain int constants matched against a helper's getState; NONE is 0, which is also what an unset
 * int field holds.
 */
package com.Dratenex.SaveTheDate;

/**
 * Interstitial states: when a task handed to InterstitialHelperBase.show runs.
 */
public final class AdState {
    public static final int NONE = 0;
    public static final int BEFORE_SHOW = 1;
    public static final int AFTER_SHOW = 2;
    public static final int ON_CLOSE = 3;
    public static final int ON_CLOSE_OR_FAIL = 4;
}

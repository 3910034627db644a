/*
 * Placement ids passed as the int position to the ad helpers' showAd.
 */
package com.Dratenex.SaveTheDate.ads;

/**
 * Ad placements.
 */
public final class AdConfig {
    public static final int CONTENT = 1;
}

/*
 * Converts density-independent pixels to whole pixels with the context's display metrics.
 */
package com.Dratenex.SaveTheDate;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtils {

    /**
     * @return The dp value in pixels, rounded
     */
    public static int dpToPx(Context context, float dp) {
        // At density 2.625, 10dp is 26.25 and rounds to 26; a half rounds up.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}

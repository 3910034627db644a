/*
 * Spaces RecyclerView items by giving each item half the requested gap on every side and padding
 * the list by the same half. Two neighbouring items thus end up a full gap apart, and edge items
 * sit a full gap from the list's edge.
 */
package com.Dratenex.SaveTheDate;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The spacing value.
     */
    private int spacing;

    /**
     * Class constructor.
     *
     * @param context The application context.
     * @param dp      The spacing in dp.
     */
    public SpacingItemDecoration(Context context, float dp) {
        // For 16 dp, each side gets 8 dp converted to pixels.
        spacing = DisplayUtils.dpToPx(context, dp / 2.0f);
    }


    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Only the left padding is checked, so the padding is set once rather than for every item;
        // setClipToPadding(false) lets items scroll through the padded area.
        if (parent.getPaddingLeft() != spacing) {
            parent.setPadding(spacing, spacing, spacing, spacing);
            parent.setClipToPadding(false);
        }

        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}

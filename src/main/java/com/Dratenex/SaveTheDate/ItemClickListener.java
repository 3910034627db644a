/*
 * Callback that receives the clicked view together with its BindingViewHolder, so the handler can
 * reach the item's binding.
 */
package com.Dratenex.SaveTheDate;

import android.view.View;

public interface ItemClickListener {
    /**
     * Callback interface for list items clicks
     * @param view The item view.
     * @param viewHolder The view holder.
     */
    void onItemClick(View view, BindingViewHolder viewHolder);
}

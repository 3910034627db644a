/*
 * Extracts the item image view from an item's data binding.
 */
package com.Dratenex.SaveTheDate;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface BindingImageViewProvider {
    View getItemImageViewFromBinding(ViewDataBinding binding);
}

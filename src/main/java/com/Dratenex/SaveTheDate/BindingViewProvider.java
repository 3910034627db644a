/*
 * Lets callers look up the image, title, subtitle and action views of one item binding, each
 * through its own method.
 */
package com.Dratenex.SaveTheDate;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface BindingViewProvider {
    View getImageView(ViewDataBinding binding);
    View getTitleView(ViewDataBinding binding);
    View getSubtitleView(ViewDataBinding binding);
    View getActionView(ViewDataBinding binding);
}

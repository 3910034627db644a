/*
 * Applies a loaded bitmap to a PhotoView only while the view's tag still matches, ignoring case,
 * the tag given at construction, then clears that tag. The view is held through a soft reference.
 */
package com.Dratenex.SaveTheDate;

import android.graphics.drawable.BitmapDrawable;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.SoftReference;

public final class PhotoTagLoadCallback implements CaptionHelper.ImageLoadCallback {
	private final SoftReference<PhotoView> viewRef;
	private final String tag;

	public PhotoTagLoadCallback(final PhotoView view, final String tag) {
		viewRef = new SoftReference<PhotoView>(view);
		this.tag = tag;
	}

	@Override
	public final void onBitmapLoaded(final BitmapDrawable bitmapDrawable) {
		final PhotoView imageView = viewRef.get();

		if (imageView != null) {
			Object tag = imageView.getTag();

			// A non-String or different tag leaves the view untouched; "Photo1" matches "photo1".
			if (tag != null && tag instanceof String) {
				String tag_ = (String)tag;

				if (tag_.equalsIgnoreCase(this.tag)) {
					imageView.setImageDrawable(bitmapDrawable);
					// Clearing the tag turns any later callback carrying the same tag into a
					// no-op.
					imageView.setTag(null);
				}
			}
		}
	}
}

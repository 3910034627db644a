/*
 * Registered as a Glide module, it changes only the decode format at setup. registerComponents is
 * empty, so Glide keeps its default loaders.
 */
package com.Dratenex.SaveTheDate;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide module that makes Glide decode all bitmaps as ARGB_8888.
 */
public class GlideConfiguration implements GlideModule {

	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		// ARGB_8888 uses four bytes per pixel, so a 1000 by 1000 bitmap takes about 4 MB.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public final void registerComponents(Context context, Glide glide) {
	}
}

package com.Dratenex.SaveTheDate;

import com.bumptech.glide.f_2;

/**
 * Glide module that makes Glide decode all bitmaps as ARGB_8888.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

	@Override
	public final void a(f_2 builder) {
		// ARGB_8888 takes 4 bytes per pixel, e.g. about 4 MB for a 1000x1000 image.
		builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
	}
}

/*
 * Builds a vertical gradient drawable once, fading from transparent at the top to one fixed color
 * at the bottom. It is cached in a static LruCache under a single fixed key, so every later call
 * returns the same Drawable instance. The color stops are computed once, and the shader factory
 * rebuilds a LinearGradient for each new size.
 */
package com.Dratenex.SaveTheDate;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;

public final class GradientDrawables {
	private static final LruCache<Integer, Drawable> drawableCache = new LruCache<>(10);

	public static Drawable getGradientDrawable() {
		final Drawable cached = drawableCache.get(-1526726204);

		if (cached != null) {
			return cached;
		}

		final Shader.TileMode tileMode = Shader.TileMode.CLAMP;
		final boolean blur = true;
		final int blurSteps = 3;
		final int defaultStepCount = 12;
		final int steps = Math.max(defaultStepCount, 2);

		final PaintDrawable mGradientDrawable = new PaintDrawable();
		mGradientDrawable.setShape(new RectShape());

		final int[] colors = new int[steps];

		final int r = Color.red(-452984832);
		final int g = Color.green(-452984832);
		final int b = Color.blue(-452984832);
		final int a = Color.alpha(-452984832);

		for (int i = 0; i < steps; i++) {
			float alpha = i * 1.0f / (steps - 1);

			if (blur) {
				// Cubing the position keeps the fade faint over most of the height. With 12 stops,
				// stop 6 sits at 6/11 ≈ 0.545 and gets 0.162 of the full alpha.
				alpha = (float)Math.pow(alpha, blurSteps);
			}

			colors[i] = Color.argb((int)(a * Math.max(0.0f, Math.min(1.0f, alpha))), r, g, b);
		}

		mGradientDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			public final float x0 = 0.0f;
			public final float y0 = 0.0f;
			public final float x1 = 0.0f;
			public final float y1 = 1.0f;

			@Override
			public Shader resize(final int width, final int height) {
				// x0 equals x1, so the gradient runs straight down from the top edge to the full
				// height.
				return new LinearGradient(x0 * width,
										  y0 * height,
										  x1 * width,
										  y1 * height,
										  colors, null, tileMode);
			}
		});

		drawableCache.put(-1526726204, mGradientDrawable);

		return mGradientDrawable;
	}
}

package com.Dratenex.SaveTheDate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 Serializable holder for a palette; the known targets are indexed by a key built from their parameters.
 */
final class PaletteKeys implements Serializable
{
	/**
	 * Maps each key from buildKey to its swatch; two swatches with equal parameters share a key,
	 * and only the later put survives.
	 */
	private static final Map<String, android.support.v7.d.c> swatchesByKey = new HashMap<>();

	static
	{
		swatchesByKey.put(buildKey(android.support.v7.d.c.b), android.support.v7.d.c.b);
		swatchesByKey.put(buildKey(android.support.v7.d.c.a), android.support.v7.d.c.a);
		swatchesByKey.put(buildKey(android.support.v7.d.c.c), android.support.v7.d.c.c);
		swatchesByKey.put(buildKey(android.support.v7.d.c.e), android.support.v7.d.c.e);
		swatchesByKey.put(buildKey(android.support.v7.d.c.f), android.support.v7.d.c.f);
		swatchesByKey.put(buildKey(android.support.v7.d.c.d), android.support.v7.d.c.d);
		// Custom targets are added after the built-in ones, so a custom target whose parameters
		// match a built-in one replaces it here.
		swatchesByKey.put(buildKey(com.Dratenex.SaveTheDate.PaletteTargets.TARGET_0), com.Dratenex.SaveTheDate.PaletteTargets.TARGET_0);
		swatchesByKey.put(buildKey(com.Dratenex.SaveTheDate.PaletteTargets.TARGET_1), com.Dratenex.SaveTheDate.PaletteTargets.TARGET_1);
		swatchesByKey.put(buildKey(com.Dratenex.SaveTheDate.PaletteTargets.TARGET_2), com.Dratenex.SaveTheDate.PaletteTargets.TARGET_2);
		swatchesByKey.put(buildKey(com.Dratenex.SaveTheDate.PaletteTargets.TARGET_3), com.Dratenex.SaveTheDate.PaletteTargets.TARGET_3);
		swatchesByKey.put(buildKey(com.Dratenex.SaveTheDate.PaletteTargets.TARGET_4), com.Dratenex.SaveTheDate.PaletteTargets.TARGET_4);
		swatchesByKey.put(buildKey(com.Dratenex.SaveTheDate.PaletteTargets.TARGET_5), com.Dratenex.SaveTheDate.PaletteTargets.TARGET_5);
		swatchesByKey.put(buildKey(com.Dratenex.SaveTheDate.PaletteTargets.TARGET_6), com.Dratenex.SaveTheDate.PaletteTargets.TARGET_6);
		swatchesByKey.put(buildKey(com.Dratenex.SaveTheDate.PaletteTargets.TARGET_7), com.Dratenex.SaveTheDate.PaletteTargets.TARGET_7);
	}

	android.support.v7.d.b palette;

	public PaletteKeys(android.support.v7.d.b palette)
	{
		this.palette = palette;
	}

	/**
	 * The fields are joined with underscores in this fixed order, so changing the order changes
	 * every key.
	 */
	private static String buildKey(android.support.v7.d.c swatch)
	{
		return swatch.j + "_" + swatch.i[2] + "_" + swatch.i[1] + "_" +
		       swatch.h[0] + "_" + swatch.h[1] + "_" + swatch.h[2] + "_" + swatch.i[0] + "_" +
		       swatch.g[0] + "_" + swatch.g[1] + "_" + swatch.g[2];
	}
}

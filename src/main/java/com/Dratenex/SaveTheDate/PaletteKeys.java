package com.Dratenex.SaveTheDate;

import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 Serializable holder for a palette; the known targets are indexed by a key built from their parameters.
 */
final class PaletteKeys implements Serializable
{
	/**
	 * Maps each key from buildKey to its target; two targets with equal parameters share a key,
	 * and only the later put survives.
	 */
	private static final Map<String, Target> targetsByKey = new HashMap<>();

	static
	{
		targetsByKey.put(buildKey(Target.VIBRANT), Target.VIBRANT);
		targetsByKey.put(buildKey(Target.LIGHT_VIBRANT), Target.LIGHT_VIBRANT);
		targetsByKey.put(buildKey(Target.DARK_VIBRANT), Target.DARK_VIBRANT);
		targetsByKey.put(buildKey(Target.MUTED), Target.MUTED);
		targetsByKey.put(buildKey(Target.DARK_MUTED), Target.DARK_MUTED);
		targetsByKey.put(buildKey(Target.LIGHT_MUTED), Target.LIGHT_MUTED);
		// Custom targets are added after the built-in ones, so a custom target whose parameters
		// match a built-in one replaces it here.
		targetsByKey.put(buildKey(PaletteTargets.TARGET_0), PaletteTargets.TARGET_0);
		targetsByKey.put(buildKey(PaletteTargets.TARGET_1), PaletteTargets.TARGET_1);
		targetsByKey.put(buildKey(PaletteTargets.TARGET_2), PaletteTargets.TARGET_2);
		targetsByKey.put(buildKey(PaletteTargets.TARGET_3), PaletteTargets.TARGET_3);
		targetsByKey.put(buildKey(PaletteTargets.TARGET_4), PaletteTargets.TARGET_4);
		targetsByKey.put(buildKey(PaletteTargets.TARGET_5), PaletteTargets.TARGET_5);
		targetsByKey.put(buildKey(PaletteTargets.TARGET_6), PaletteTargets.TARGET_6);
		targetsByKey.put(buildKey(PaletteTargets.TARGET_7), PaletteTargets.TARGET_7);
	}

	Palette palette;

	public PaletteKeys(Palette palette)
	{
		this.palette = palette;
	}

	/**
	 * The fields are joined with underscores in this fixed order, so changing the order changes
	 * every key.
	 */
	private static String buildKey(Target target)
	{
		return target.isExclusive() + "_" + target.getPopulationWeight() + "_" + target.getLightnessWeight() + "_" +
		       target.getMinimumLightness() + "_" + target.getTargetLightness() + "_" +
		       target.getMaximumLightness() + "_" + target.getSaturationWeight() + "_" +
		       target.getMinimumSaturation() + "_" + target.getTargetSaturation() + "_" +
		       target.getMaximumSaturation();
	}
}

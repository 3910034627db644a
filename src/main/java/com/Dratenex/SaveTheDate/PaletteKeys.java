/*
 * Wraps a Palette for serialization and keeps a static map from a text key to a palette Target.
 * The key is built from the Target's exclusivity and its nine weight and range values. The map is
 * filled once when the class loads, with the six library targets followed by the app's
 * PaletteTargets.
 */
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
		// The app's targets are put in after the library's, so a PaletteTargets entry whose
		// parameters equal a library target's replaces that entry.
		targetsByKey.put(buildKey(PaletteTargets.LIGHT_VIBRANT), PaletteTargets.LIGHT_VIBRANT);
		targetsByKey.put(buildKey(PaletteTargets.VIBRANT), PaletteTargets.VIBRANT);
		targetsByKey.put(buildKey(PaletteTargets.DARK_VIBRANT), PaletteTargets.DARK_VIBRANT);
		targetsByKey.put(buildKey(PaletteTargets.LIGHT_MUTED), PaletteTargets.LIGHT_MUTED);
		targetsByKey.put(buildKey(PaletteTargets.MUTED), PaletteTargets.MUTED);
		targetsByKey.put(buildKey(PaletteTargets.DARK_MUTED), PaletteTargets.DARK_MUTED);
		targetsByKey.put(buildKey(PaletteTargets.LIGHTEST), PaletteTargets.LIGHTEST);
		targetsByKey.put(buildKey(PaletteTargets.DARKEST), PaletteTargets.DARKEST);
	}

	/**
	 * Package-visible and not final, so the wrapped palette can be replaced after construction.
	 */
	Palette palette;

	public PaletteKeys(Palette palette)
	{
		this.palette = palette;
	}

	private static String buildKey(Target target)
	{
		// Floats are appended in their default text form. For example, a non-exclusive target
		// whose first values are 0.5, 1 and 0 gives a key starting "false_0.5_1.0_0.0_".
		return target.isExclusive() + "_" + target.getPopulationWeight() + "_" + target.getLightnessWeight() + "_" +
		       target.getMinimumLightness() + "_" + target.getTargetLightness() + "_" +
		       target.getMaximumLightness() + "_" + target.getSaturationWeight() + "_" +
		       target.getMinimumSaturation() + "_" + target.getTargetSaturation() + "_" +
		       target.getMaximumSaturation();
	}
}

package com.dynatrace.diagnostics.util.ui;

import java.util.Random;

/**
 * Common colors and colors picked for objects.
 */
public final class RgbColors {

	public static final RgbColor BLACK = new RgbColor(0, 0, 0);
	public static final RgbColor WHITE = new RgbColor(255, 255, 255);
	public static final RgbColor GREY = new RgbColor(128, 128, 128);
	public static final RgbColor RED = new RgbColor(255, 0, 0);
	public static final RgbColor GREEN = new RgbColor(0, 255, 0);
	public static final RgbColor BLUE = new RgbColor(0, 0, 255);

	private static final Random random = new Random();

	private RgbColors() {
	}

	/** A random, not too bright color. */
	public static RgbColor getRandomColor() {
		return fromHue(random.nextFloat(), false);
	}

	/**
	 * The color that stands for the given object: the same object (by its hash code) always gets
	 * the same color. <code>light</code> picks the light variant of that color.
	 */
	public static RgbColor getColor(Object key, boolean light) {
		int h = key == null ? 0 : key.hashCode();
		// spread the bits so that near hash codes get different hues
		h ^= (h >>> 16);
		h *= 0x45d9f3b;
		h ^= (h >>> 16);
		return fromHue((h & 0xffff) / 65536f, light);
	}

	private static RgbColor fromHue(float hue, boolean light) {
		float s = light ? 0.35f : 0.75f;
		float b = light ? 0.95f : 0.8f;
		int rgb = java.awt.Color.HSBtoRGB(hue, s, b);
		return new RgbColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}
}

/*
 * Builds RgbColor instances; the constructor rejects any component outside 0..255.
 */
package com.dynatrace.diagnostics.util.ui;

/**
 * Makes colors.
 */
public final class RgbColorFactory {

	private RgbColorFactory() {
	}

	public static RgbColor createInstance(int red, int green, int blue) {
		return new RgbColor(red, green, blue);
	}
}

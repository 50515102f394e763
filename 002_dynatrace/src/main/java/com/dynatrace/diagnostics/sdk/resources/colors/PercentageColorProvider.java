package com.dynatrace.diagnostics.sdk.resources.colors;

import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * Colors of a change in percent, as comparing tables show it: a rise red, a fall green, the
 * stronger the larger the change (full at 100 percent and more); no change keeps the default color.
 */
public final class PercentageColorProvider {

	private PercentageColorProvider() {
	}

	/**
	 * @param percentage the change in percent (25 for a quarter more)
	 * @return the color of the change; null for no change (or no number), which keeps the default color
	 */
	public static RgbColor getColor(double percentage) {
		if (percentage == 0 || Double.isNaN(percentage)) {
			return null;
		}
		// from a dark shade for small changes to the full color at 100 percent
		int strength = 100 + (int) Math.round(Math.min(Math.abs(percentage), 100) * 1.55);
		return percentage > 0 ? new RgbColor(strength, 0, 0) : new RgbColor(0, strength, 0);
	}
}

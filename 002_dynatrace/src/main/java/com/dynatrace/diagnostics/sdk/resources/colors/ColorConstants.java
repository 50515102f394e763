package com.dynatrace.diagnostics.sdk.resources.colors;

import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * Colors the UI kit draws with.
 */
public final class ColorConstants {

	public static final RgbColor DARKGRAY = new RgbColor(64, 64, 64);

	private ColorConstants() {
	}
}

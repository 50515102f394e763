/*
 * Holds shared SWT colors for the client as static fields. `initialize` fills them all in one
 * pass, so it must run before any field is read; until then they are null. The other static
 * helpers build new `Color` instances from RGB values or `RgbColor` objects, format a color as a
 * hex name, darken a color, and precompute 256 blends between a base color and white.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ColorManager {

	private final Map<RgbColor, Color> colorTable = new HashMap<RgbColor, Color>();

	// public constants

	public static Color BLACK;
	public static Color WHITE;
	public static Color GRAY_100;
	public static Color GRAY_128;
	public static Color LIGHT_RED;
	public static Color DARK_RED;
	public static Map<String, Color> TIME_CHART_COLORS;
	/**
	 * Three `RgbColor` shades of blue, kept as `RgbColor` rather than `Color`; index 0 is the
	 * darkest.
	 */
	public static RgbColor[] PRECENTILE_COLORS;

	public static Color[] JAVASCRIPT_ALPHA;
	public static Color[] RENDERING_ALPHA;

	public static Color JAVASCRIPT;
	public static Color RENDERING;

	public static void initialize(Display display) {

		BLACK = color(0, 0, 0);
		WHITE = color(255, 255, 255);
		GRAY_100 = color(100, 100, 100);
		GRAY_128 = color(128, 128, 128);

		LIGHT_RED = color(230, 184, 184);
		DARK_RED = color(204, 45, 45);

		TIME_CHART_COLORS = new HashMap<String, Color>();
		TIME_CHART_COLORS.put(MessageConstants.TIMECHART_USERTIME, color(200, 200, 100));
		TIME_CHART_COLORS.put(MessageConstants.TIMECHART_LOADTIME, color(204, 45, 45));

		PRECENTILE_COLORS = new RgbColor[3];
		PRECENTILE_COLORS[0] = new RgbColor(68, 68, 238);
		PRECENTILE_COLORS[1] = new RgbColor(136, 136, 238);
		PRECENTILE_COLORS[2] = new RgbColor(204, 204, 238);

		JAVASCRIPT = color(129, 170, 211);
		RENDERING = color(129, 211, 129);
		
		JAVASCRIPT_ALPHA = getColorsForAllAlphaLevels(JAVASCRIPT);
		RENDERING_ALPHA = getColorsForAllAlphaLevels(RENDERING);
	}

	public static String getName(final Color color) {

		// Two uppercase hex digits per channel, so `DARK_RED` (204, 45, 45) becomes CC2D2D.
		return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	} 
	
	private static Color color(int r, int g, int b) {
		return new Color(null, r, g, b);
	}

	public static Color getNetworkColor(String category) {
		return getColor(ColorConstants.NETWORK_TIME_DISTRIBUTION_COLORS.get(category));
	}

	public static Color getColor(RgbColor rgb) {
		// Each call builds a new `Color` instance rather than returning a shared one.
		return new Color(null, rgb.getRed(), rgb.getGreen(), rgb.getBlue());
	}

	public static RgbColor toRgbColor(Color color) {
		return new RgbColor(color.getRed(), color.getGreen(), color.getBlue());
	}

	public static Color darker(Color color) {

		// Each channel is scaled by 0.75 and truncated, so 204 becomes 153 and 45 becomes 33.
		return new Color(null, (int) (0.75 * color.getRed()), (int) (0.75 * color.getGreen()), (int) (0.75 * color.getBlue()));
	}

	/**
	 * Index i of the result is the base color blended toward white with weight i, so index 0 is
	 * near white and index 255 is near the base.
	 */
	public static Color[] getColorsForAllAlphaLevels(final Color base) {

		final Color[] colors = new Color[256];
		for (int i = 0; i < 256; i++) {

			final int r = getChannel(base.getRed(), i);
			final int g = getChannel(base.getGreen(), i);
			final int b = getChannel(base.getBlue(), i);

			colors[i] = new Color(null, r, g, b);
		}

		return colors;
	}

	private static int getChannel(int base, int alpha) {
		// Integer blend divided by 256. For base 129 and alpha 128, (16512 + 32385) / 256 = 191;
		// the same base gives 254 at alpha 0 and 128 at alpha 255.
		return (base * alpha + (255 * (255 - alpha))) / 256;
	}
}

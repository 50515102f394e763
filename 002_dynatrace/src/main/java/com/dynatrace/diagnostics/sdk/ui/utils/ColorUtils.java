package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Colors for charts and APIs: a wheel of well distinguishable colors, the color of an API (the
 * same name always gets the same color), colors related to a given one, and conversions.
 */
public final class ColorUtils {

	private static final List<RgbColor> API_COLOR_WHEEL = Collections.unmodifiableList(java.util.Arrays.asList(
			new RgbColor(31, 119, 180), new RgbColor(255, 127, 14), new RgbColor(44, 160, 44), new RgbColor(214, 39, 40),
			new RgbColor(148, 103, 189), new RgbColor(140, 86, 75), new RgbColor(227, 119, 194), new RgbColor(127, 127, 127),
			new RgbColor(188, 189, 34), new RgbColor(23, 190, 207), new RgbColor(174, 199, 232), new RgbColor(255, 187, 120)));

	private ColorUtils() {
	}

	/** The colors given to APIs and chart series, in order. */
	public static List<RgbColor> getCustomApiColorWheel() {
		return API_COLOR_WHEEL;
	}

	/** The color of the API of the given name; <code>null</code> gets grey. */
	public static RgbColor getColorForApi(String api) {
		if (api == null) {
			return RgbColors.GREY;
		}
		return API_COLOR_WHEEL.get(Math.floorMod(api.hashCode(), API_COLOR_WHEEL.size()));
	}

	/** <code>count</code> random colors. */
	public static List<RgbColor> getRandomColors(int count) {
		List<RgbColor> colors = new ArrayList<RgbColor>(count);
		for (int i = 0; i < count; i++) {
			colors.add(RgbColors.getRandomColor());
		}
		return colors;
	}

	/**
	 * <code>count</code> colors of the hue of the given one, from darker to lighter.
	 */
	public static List<RgbColor> getRelatedColors(RgbColor base, int count) {
		float[] hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
		List<RgbColor> colors = new ArrayList<RgbColor>(count);
		for (int i = 0; i < count; i++) {
			// brightness steps spread over 0.3 .. 1.0, skipping the base's own brightness
			float step = (i + 1) / (float) (count + 1);
			float brightness = 0.3f + 0.7f * step;
			if (Math.abs(brightness - hsb[2]) < 0.05f) {
				brightness = brightness > 0.5f ? brightness - 0.15f : brightness + 0.15f;
			}
			int rgb = Color.HSBtoRGB(hsb[0], hsb[1], brightness);
			colors.add(new RgbColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff));
		}
		return colors;
	}

	public static Color rgbColorToAwtColor(RgbColor color) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue());
	}

	/** The color with the given alpha (0 transparent .. 255 opaque). */
	public static Color makeTransparent(int alpha, Color color) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	/** "#rrggbb" */
	public static String colorToHexString(RgbColor color) {
		return color.toHexString();
	}

	/** Reads "#rrggbb". */
	public static RgbColor createColorFromHexString(String hex) {
		return RgbColor.valueOf(hex);
	}
}

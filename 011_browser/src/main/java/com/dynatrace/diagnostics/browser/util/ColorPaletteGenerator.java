package com.dynatrace.diagnostics.browser.util;

import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * For generating "pretty" distinct colors on demand.
 * 
 */
public class ColorPaletteGenerator {

	/**
	 * Holds four rings of colorsPerSat colors each, handed out in order by next().
	 */
	private List<Color> colors = new ArrayList<Color>();
	private int cur;
	private final Random random = new Random();

	/*
	 * Creates a color palette with the specified number of colors. Calling next more often than the number of
	 * specified computed colors will return random colors.
	 */
	public ColorPaletteGenerator(int numColors) {
		// we want equally distributed colors based on the palette
		int colorsPerSat = Math.min(Math.max(6, numColors / 3), 8);

		// first rainbow with low saturation and full brightness
		for (int i = 0; i < colorsPerSat; i++) {
			double hue = (1.0 * i) / colorsPerSat;
			colors.add(Color.getHSBColor((float) hue, 0.4f, 1.0f));
		}

		// second rainbow with higher saturation, and half hue offset
		for (int i = 0; i < colorsPerSat; i++) {
			// Shifting by half a step puts each color halfway between two hues of the first ring.
			// With 6 per ring that is 1/12.
			double hue = (1.0 * i) / colorsPerSat + (0.5 / colorsPerSat);
			colors.add(Color.getHSBColor((float) hue, 0.7f, 1.0f));
		}

		// third rainbow with low saturation and reduced brightness
		for (int i = 0; i < colorsPerSat; i++) {
			double hue = (1.0 * i) / colorsPerSat;
			colors.add(Color.getHSBColor((float) hue, 0.4f, 0.8f));
		}

		// and one more
		for (int i = 0; i < colorsPerSat; i++) {
			double hue = (1.0 * i) / colorsPerSat + (0.5 / colorsPerSat);
			colors.add(Color.getHSBColor((float) hue, 0.7f, 0.8f));
		}

		cur = 0;
	}

	/*
	 * Creates a palette based on the specified color, produces less saturated versions of the specified
	 * color.
	 */
	public ColorPaletteGenerator(int numColors, Color base) {
		// brightness and hue computed from the base color
		final float[] components = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
		// For example, saturation 0.8 and numColors 4 give 0.8, 0.6, 0.4 and 0.2. Saturation never
		// reaches zero. With 0 colors the list stays empty.
		final float satStep = components[1] / numColors;

		for (int i = 0; i < numColors; i++) {
			colors.add(Color.getHSBColor(components[0], components[1] - (i * satStep), components[2]));
		}
	}

	public RgbColor next() {
		// Once the palette runs out, every call returns a new random color.
		if (cur >= colors.size()) {
			Color c = Color.getHSBColor(random.nextFloat(), 0.3f + (0.7f * random.nextFloat()), 0.5f + (0.5f * random
					.nextFloat()));
			return getColor(c);
		} else
			return getColor(colors.get(cur++));
	}

	private static RgbColor getColor(Color c) {
		return new RgbColor(c.getRed(), c.getGreen(), c.getBlue());
	}

	public RgbColor[] next(int i) {
		RgbColor ret[] = new RgbColor[i];
		for (int j = 0; j < i; j++)
			ret[j] = next();

		return ret;
	}

	public static void main(String[] args) {
		ColorPaletteGenerator generator = new ColorPaletteGenerator(6);
		for (int i = 0; i < 7; ++i)
			System.err.println(generator.next());
	}
}

package com.dynatrace.diagnostics.util.ui;

import java.io.Serializable;

/**
 * A toolkit independent, immutable red/green/blue color. Its text form ({@link #asString()}) is
 * "r,g,b", which {@link #valueOf(String)} reads back.
 */
public class RgbColor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int red;
	private final int green;
	private final int blue;

	public RgbColor(int red, int green, int blue) {
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
			throw new IllegalArgumentException("color component out of range: " + red + "," + green + "," + blue);
		}
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/** The color of the packed value 0xRRGGBB. */
	public RgbColor(int rgb) {
		this((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	public static RgbColor createInstance(int red, int green, int blue) {
		return new RgbColor(red, green, blue);
	}

	/** A copy of the given color, or <code>null</code> for <code>null</code>. */
	public static RgbColor createInstance(RgbColor color) {
		return color == null ? null : new RgbColor(color.red, color.green, color.blue);
	}

	/**
	 * Parses the text form "r,g,b" (blanks allowed) or "#rrggbb".
	 * 
	 * @throws IllegalArgumentException if the text is no color
	 */
	public static RgbColor valueOf(String s) {
		if (s == null) {
			throw new IllegalArgumentException("color is null");
		}
		String t = s.trim();
		try {
			if (t.startsWith("#") && t.length() == 7) {
				int v = Integer.parseInt(t.substring(1), 16);
				return new RgbColor((v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff);
			}
			String[] parts = t.split(",");
			if (parts.length == 3) {
				return new RgbColor(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
			}
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new IllegalArgumentException("not a color: '" + s + "'");
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	/** The packed value 0xRRGGBB. */
	public int getRGB() {
		return (red << 16) | (green << 8) | blue;
	}

	/** The complementary color. */
	public RgbColor invert() {
		return new RgbColor(255 - red, 255 - green, 255 - blue);
	}

	public String asString() {
		return red + "," + green + "," + blue;
	}

	/** "#rrggbb" */
	public String toHexString() {
		return String.format("#%02x%02x%02x", red, green, blue);
	}

	@Override
	public int hashCode() {
		return (red << 16) | (green << 8) | blue;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RgbColor)) {
			return false;
		}
		RgbColor o = (RgbColor) obj;
		return red == o.red && green == o.green && blue == o.blue;
	}

	@Override
	public String toString() {
		return "RgbColor {" + asString() + "}";
	}
}

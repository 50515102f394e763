package com.dynatrace.diagnostics.sdk.resources.colors;

import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out SWT colors by their RGB value. Each manager keeps one color per value and counts how
 * often it handed it out; {@link #releaseColor(Color)} gives one count back and disposes the color
 * when none is left. A local manager ({@link #createLocalManager()}) has its own colors, released
 * together by {@link #releaseAllColors()} (or when its control is disposed). Colors of the shared
 * instance are meant to live as long as the application. Meant for the UI thread.
 */
public class ColorManager {

	private static ColorManager instance;

	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private final Map<RGB, Integer> counts = new HashMap<RGB, Integer>();

	protected ColorManager() {
	}

	public static ColorManager getInstance() {
		if (instance == null) {
			instance = new ColorManager();
		}
		return instance;
	}

	public ColorManager createLocalManager() {
		return new ColorManager();
	}

	/**
	 * A local manager whose colors are released when the given control is disposed.
	 */
	public ColorManager createLocalManager(Control control) {
		final ColorManager mgr = new ColorManager();
		control.addDisposeListener(e -> mgr.releaseAllColors());
		return mgr;
	}

	public Color getSwtColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null || color.isDisposed()) {
			Display display = Display.getCurrent();
			color = display != null ? new Color(display, rgb) : new Color(rgb);
			colors.put(rgb, color);
			counts.put(rgb, Integer.valueOf(0));
		}
		counts.put(rgb, Integer.valueOf(counts.get(rgb).intValue() + 1));
		return color;
	}

	public Color getSwtColor(RgbColor rgbColor) {
		return getSwtColor(new RGB(rgbColor.getRed(), rgbColor.getGreen(), rgbColor.getBlue()));
	}

	public RgbColor getRgbColor(RGB rgb) {
		return new RgbColor(rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * Gives back one count of a color obtained from this manager; the color is disposed when no
	 * count is left. Colors not from this manager are left alone.
	 */
	public void releaseColor(Color color) {
		if (color == null || color.isDisposed()) {
			return;
		}
		RGB rgb = color.getRGB();
		if (colors.get(rgb) != color) {
			return;
		}
		int count = counts.get(rgb).intValue() - 1;
		if (count <= 0) {
			colors.remove(rgb);
			counts.remove(rgb);
			color.dispose();
		} else {
			counts.put(rgb, Integer.valueOf(count));
		}
	}

	public void releaseAllColors() {
		for (Iterator<Color> it = colors.values().iterator(); it.hasNext();) {
			it.next().dispose();
		}
		colors.clear();
		counts.clear();
	}
}

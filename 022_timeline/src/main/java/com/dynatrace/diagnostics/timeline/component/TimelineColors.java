/*
 * Shared color palette for timeline painting, created once by init and held in static fields that
 * stay null until then.
 */
package com.dynatrace.diagnostics.timeline.component;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class TimelineColors {

	private static boolean isInitialized = false;

	public static Color BLACK;
	public static Color WHITE;
	public static Color GRAY_128;
	public static Color GRAY_192;
	public static Color GRAY_235;
	public static Color GRAY_245;
	public static Color GRAY_SASH;
	public static Color HIGHLIGHT;
	public static Color LIGHT_YELLOW;

	public static void init(Display display) {
		// Only the first call creates colors; later calls ignore their display and keep the
		// existing instances.
		if (!isInitialized) {
			BLACK = new Color(display, 0, 0, 0);
			WHITE = new Color(display, 255, 255, 255);
			GRAY_128 = new Color(display, 128, 128, 128);
			GRAY_192 = new Color(display, 192, 192, 192);
			GRAY_235 = new Color(display, 235, 235, 235);
			GRAY_245 = new Color(display, 245, 245, 245);
			GRAY_SASH = new Color(display, 212, 208, 200);

			// These two colors are created with a null device rather than the given display.
			HIGHLIGHT = new Color(null, 233, 233, 107);
			LIGHT_YELLOW = new Color(null, 255, 255, 192);
			isInitialized = true;
		}
	}

}

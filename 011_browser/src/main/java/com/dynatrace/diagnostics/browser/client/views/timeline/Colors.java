/*
 * Holds the shared SWT colors used to paint the timeline. There are base fills for network,
 * JavaScript and rendering activity, and fills for content types and trigger kinds, each paired
 * with a darker border. The three main kinds also get alpha variants. All fields are null until
 * init runs, and init fills them only once, so callers must call it with a display before
 * painting.
 */
package com.dynatrace.diagnostics.browser.client.views.timeline;

import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.util.ColorPaletteGenerator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class Colors {

	/**
	 * Set at the end of init; later calls return at once, so the colors stay bound to the display
	 * passed first.
	 */
	private static boolean isInitialized = false;

	public static Color NETWORK; 

	public static Color NETWORK_BORDER; 

	public static Color JAVASCRIPT;

	public static Color JAVASCRIPT_BORDER;

	public static Color RENDERING;

	public static Color RENDERING_BORDER;

	public static Color[] NETWORK_ALPHA;

	public static Color[] JAVASCRIPT_ALPHA;

	public static Color[] RENDERING_ALPHA;

	public static Color IMAGE;
	public static Color TEXT;
	public static Color CSS;
	public static Color SWF;

	public static Color IMAGE_BORDER;
	public static Color TEXT_BORDER;
	public static Color CSS_BORDER;
	public static Color SWF_BORDER;

	public static Color TRIGGER_SCRIPT;
	public static Color TRIGGER_LOAD;
	public static Color TRIGGER_CLICK;
	public static Color TRIGGER_MOVE;
	public static Color TRIGGER_KEYBOARD;
	public static Color TRIGGER_FORM;
	public static Color TRIGGER_OTHER;

	public static Color TRIGGER_SCRIPT_BORDER;
	public static Color TRIGGER_LOAD_BORDER;
	public static Color TRIGGER_CLICK_BORDER;
	public static Color TRIGGER_MOVE_BORDER;
	public static Color TRIGGER_KEYBOARD_BORDER;
	public static Color TRIGGER_FORM_BORDER;
	public static Color TRIGGER_OTHER_BORDER;

	public static void init(Display display) {
		if (!isInitialized) {
			NETWORK = new Color(display, 211, 129, 129);
			JAVASCRIPT = new Color(display, 129, 170, 211);
			RENDERING = new Color(display, 129, 211, 129);

			// Border and alpha colors are derived from the base colors, so the base colors must be
			// created before these calls.
			NETWORK_BORDER = ColorManager.darker(NETWORK);
			JAVASCRIPT_BORDER = ColorManager.darker(JAVASCRIPT);
			RENDERING_BORDER = ColorManager.darker(RENDERING);

			NETWORK_ALPHA = ColorManager.getColorsForAllAlphaLevels(NETWORK);
			JAVASCRIPT_ALPHA = ColorManager.getColorsForAllAlphaLevels(JAVASCRIPT);
			RENDERING_ALPHA = ColorManager.getColorsForAllAlphaLevels(RENDERING);

			// These fills are built without a device, unlike the three above, which use the given
			// display.
			IMAGE = new Color(null, 255, 192, 192);
			TEXT = new Color(null, 192, 255, 192);
			CSS = new Color(null, 255, 255, 192);
			SWF = new Color(null, 255, 192, 255);

			IMAGE_BORDER = ColorManager.darker(IMAGE);
			TEXT_BORDER = ColorManager.darker(TEXT);
			CSS_BORDER = ColorManager.darker(CSS);
			SWF_BORDER = ColorManager.darker(SWF);

			// Seven next() calls follow, one per trigger field, in the order script, load, click,
			// move, keyboard, form, other; reordering them changes which trigger gets which color.
			ColorPaletteGenerator generator = new ColorPaletteGenerator(7);
			TRIGGER_SCRIPT = ColorManager.getColor(generator.next());
			TRIGGER_LOAD = ColorManager.getColor(generator.next());
			TRIGGER_CLICK = ColorManager.getColor(generator.next());
			TRIGGER_MOVE = ColorManager.getColor(generator.next());
			TRIGGER_KEYBOARD = ColorManager.getColor(generator.next());
			TRIGGER_FORM = ColorManager.getColor(generator.next());
			TRIGGER_OTHER = ColorManager.getColor(generator.next());

			TRIGGER_SCRIPT_BORDER = ColorManager.darker(TRIGGER_SCRIPT);
			TRIGGER_LOAD_BORDER = ColorManager.darker(TRIGGER_LOAD);
			TRIGGER_CLICK_BORDER = ColorManager.darker(TRIGGER_CLICK);
			TRIGGER_MOVE_BORDER = ColorManager.darker(TRIGGER_MOVE);
			TRIGGER_KEYBOARD_BORDER = ColorManager.darker(TRIGGER_KEYBOARD);
			TRIGGER_FORM_BORDER = ColorManager.darker(TRIGGER_FORM);
			TRIGGER_OTHER_BORDER = ColorManager.darker(TRIGGER_OTHER);

			isInitialized = true;
		}
	}
}

/*
 * Builds the client's shared SWT fonts, colors, cursors and layout numbers once, when the class is
 * first loaded. Most static initializers call Display.getCurrent(), which returns null off the UI
 * thread, so the class must first be touched on a thread that owns a Display or initialization
 * fails with a NullPointerException. Fonts take the name and height of the system font's first
 * FontData and apply size offsets and styles. Colors come from Display system colors, from
 * ColorManager for fixed RGB values, or from two lazily filled percent palettes that
 * getColorForPct chooses between by the sign of its argument.
 */
package com.dynatrace.diagnostics.sdk.resources;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ClientConstants extends BaseConstants {

	// ------------------------------------------------------------------------
	// Fonts
	// ------------------------------------------------------------------------

	public static final Font FONT_DEFAULT = Display.getCurrent()
			.getSystemFont();
	/**
	 * Holds the bold default font; null until the first getDefaultFontBold call, then reused by
	 * every later call.
	 */
	private static Font cachedDefaultFontBold = null;

	/**
	 * Returns the cached font when set; otherwise builds one on FONT_DEFAULT's device with the
	 * same name and height but SWT.BOLD, stores it and returns it.
	 */
	public static Font getDefaultFontBold() {
		if (cachedDefaultFontBold != null) {
			return cachedDefaultFontBold;
		}
		// Only the first FontData entry is used, because a platform may report more than one for a
		// font.
		FontData defaultFont = FONT_DEFAULT.getFontData()[0];
		cachedDefaultFontBold = new Font(FONT_DEFAULT.getDevice(),
				defaultFont.getName(), defaultFont.getHeight(), SWT.BOLD);
		return cachedDefaultFontBold;
	}

	/**
	 * Static fields initialize in textual order, so this must stay below FONT_DEFAULT; every
	 * FONT_SYSTEM_* font below takes its name and height from it.
	 */
	private static final FontData systemFontData = FONT_DEFAULT.getFontData()[0];
	public static final String FONT_SYSTEM_NAME = systemFontData.getName();
	public static final int FONT_SYSTEM_DEFAULT_SIZE = systemFontData
			.getHeight();
	/**
	 * A null device lets SWT use the current display. Each name gives a point offset from the
	 * system height and a style: with a system height of 9, MINUS_2 is 7 and PLUS_4_BOLD is 13
	 * points. These fonts are created at class load and held in static fields.
	 */
	public static final Font FONT_SYSTEM_ITALIC = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE, SWT.ITALIC);
	public static final Font FONT_SYSTEM_MINUS_1_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE - 1, SWT.BOLD);
	public static final Font FONT_SYSTEM_MINUS_1_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE - 1, SWT.NORMAL);
	public static final Font FONT_SYSTEM_MINUS_1_ITALIC = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE - 1, SWT.ITALIC);
	public static final Font FONT_SYSTEM_MINUS_2_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE - 2, SWT.BOLD);
	public static final Font FONT_SYSTEM_MINUS_2_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE - 2, SWT.NORMAL);
	public static final Font FONT_SYSTEM_MINUS_2_ITALIC = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE - 2, SWT.ITALIC);
	public static final Font FONT_SYSTEM_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE, SWT.NORMAL);
	public static final Font FONT_SYSTEM_BOLD = new Font(null, FONT_SYSTEM_NAME,
			FONT_SYSTEM_DEFAULT_SIZE, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_1_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 1, SWT.NORMAL);
	public static final Font FONT_SYSTEM_PLUS_1_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 1, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_1_ITALIC = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 1, SWT.ITALIC);
	public static final Font FONT_SYSTEM_PLUS_2_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 2, SWT.NORMAL);
	public static final Font FONT_SYSTEM_PLUS_2_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 2, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_3_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 3, SWT.NORMAL);
	public static final Font FONT_SYSTEM_PLUS_3_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 3, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_4_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 4, SWT.NORMAL);
	public static final Font FONT_SYSTEM_PLUS_4_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 4, SWT.BOLD);
	/**
	 * The style flags are bit masks, so OR-ing them gives a font that is both bold and italic.
	 */
	public static final Font FONT_SYSTEM_PLUS_4_BOLD_ITALIC = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 4, (SWT.BOLD | SWT.ITALIC));
	public static final Font FONT_SYSTEM_PLUS_5_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 5, SWT.NORMAL);
	public static final Font FONT_SYSTEM_PLUS_5_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 5, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_6_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 6, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_6_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 6, SWT.NORMAL);
	public static final Font FONT_SYSTEM_PLUS_8_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 8, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_8_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 8, SWT.NORMAL);
	public static final Font FONT_SYSTEM_PLUS_10_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 10, SWT.NORMAL);
	public static final Font FONT_SYSTEM_PLUS_12_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 12, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_14_BOLD = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 14, SWT.BOLD);
	public static final Font FONT_SYSTEM_PLUS_16_NORMAL = new Font(null,
			FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 16, SWT.NORMAL);

	// ------------------------------------------------------------------------
	// Colors
	// ------------------------------------------------------------------------

	public static final Color COLOR_COCKPIT_CATEGORY = new Color(null, 35, 60,
			150);
	/**
	 * These fields are not final and can be reassigned. They hold system colors that the Display
	 * owns, so callers must not dispose them.
	 */
	public static Color WHITE = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	public static Color BLACK = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

	public static Color BLUE = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
	public static Color CYAN = Display.getCurrent().getSystemColor(SWT.COLOR_CYAN);
	public static Color DARK_BLUE = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE);
	public static Color DARK_CYAN = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_CYAN);
	public static Color DARK_GRAY = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
	public static Color DARK_GREEN = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
	public static Color DARK_MAGENTA = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA);
	public static Color DARK_RED = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
	public static Color DARK_YELLOW = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
	public static Color GRAY = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
	public static Color GREEN = Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);
	public static Color MAGENTA = Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA);
	public static Color RED = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
	public static Color YELLOW = Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);

	/**
	 * System colors follow the platform theme as it was when the class loaded.
	 */
	public static final Color COLOR_SYSTEM_LIST_BACKGROUND_SELECTION = Display
			.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
	public static final Color COLOR_SYSTEM_LIST_FOREGROUND_SELECTION = Display
			.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	public static final Color COLOR_SYSTEM_LIST_BACKGROUND = Display
			.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	public static final Color COLOR_SYSTEM_LIST_FOREGROUND = Display
			.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	public static final Color COLOR_SYSTEM_WIDGET_BACKGROUND = Display
			.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	public static final Color COLOR_SYSTEM_WIDGET_FOREGROUND = Display
			.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
	public static final Color COLOR_SYSTEM_WIDGET_BORDER = Display
			.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BORDER);
	public static final Color COLOR_SYSTEM_WIDGET_DARK_SHADOW = Display
			.getCurrent().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
	/**
	 * Assigned once in the static block below, from the widget foreground's brightness.
	 */
	public static final Color COLOR_TITLE_INACTIVE_FOREGROUND;
	static {
		// getHSB returns hue, saturation and brightness; index 2 is brightness, from 0 to 1.
		float[] systemWidgetForeground = Display.getCurrent()
				.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB().getHSB();
		// Brightness moves away from its own value. At 0.9 it drops to a third, 0.297. At 0.3 it
		// rises two thirds of the way to 1, giving 0.3 + 0.7 * 0.66 = 0.762. At 0.0 it becomes
		// 0.66.
		if (systemWidgetForeground[2] >= 0.66f) {
			systemWidgetForeground[2] *= 0.33f;
		} else {
			systemWidgetForeground[2] += (1.0f - systemWidgetForeground[2])
					* 0.66f;
		}
		// The float RGB constructor takes hue, saturation and brightness and converts them to red,
		// green and blue.
		COLOR_TITLE_INACTIVE_FOREGROUND = ColorManager.getInstance()
				.getSwtColor(
						new RGB(systemWidgetForeground[0],
								systemWidgetForeground[1],
								systemWidgetForeground[2]));
	}

	/**
	 * Fixed RGB values go through ColorManager.getSwtColor rather than new Color, so this class
	 * does not create them directly.
	 */
	public static final Color BORDER_COLOR = ColorManager.getInstance()
			.getSwtColor(new RGB(0xD5, 0xDA, 0xDE));
	public static final int SHELL_ALPHA = 245;

	public static final Color COLOR_ACTIONPANE_BACKGROUND = ColorManager
			.getInstance().getSwtColor(new RGB(0xE6, 0xE6, 0xE6));
	public static final Color COLOR_ACTIONPANE_BACKGROUND_DARK = ColorManager
			.getInstance().getSwtColor(new RGB(0x9B, 0x9B, 0x9B));

	public static final Color COLOR_ACTIONPANE_ACTIVE_DARK = ColorManager
			.getInstance().getSwtColor(new RGB(0x1E, 0x78, 0x3C));
	public static final Color COLOR_ACTIONPANE_ACTIVE_LIGHT = ColorManager
			.getInstance().getSwtColor(new RGB(0x82, 0xC8, 0x6E));
	public static final Color COLOR_GETTINGSTARTED_BUTTON_TEXT = ColorManager
			.getInstance().getSwtColor(new RGB(0x36, 0x8C, 0x48));

	public static final Color COLOR_PROCESS_HEALTH_TABLE_GRAY = ColorManager
			.getInstance().getSwtColor(new RGB(0xF0, 0xF0, 0xF0));

	public static final Color COLOR_ZIGZAG_SHELL_BACKGROUND = Display
			.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	public static final Color COLOR_ZIGZAG_SHELL_BORDER = Display.getCurrent()
			.getSystemColor(SWT.COLOR_WIDGET_BORDER);

	public static final Color COLOR_ZIGZAG_POPUP_BACKGROUND = ColorManager
			.getInstance().getSwtColor(new RGB(0xFF, 0xFD, 0xE1));
	public static final Color COLOR_ZIGZAG_POPUP_BORDER = ColorManager
			.getInstance().getSwtColor(new RGB(0xB0, 0xB0, 0xB0));

	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BACKGROUND = ColorManager
			.getInstance().getSwtColor(new RGB(0xF5, 0xF5, 0xF5));
	/**
	 * The hover background is the same Color object as the normal background, so the button shows
	 * no change on hover.
	 */
	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BACKGROUND_HOVER = COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BACKGROUND;
	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BORDER = ColorManager
			.getInstance().getSwtColor(new RGB(0xDC, 0xDC, 0xDC));
	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BORDER_HOVER = ColorManager
			.getInstance().getSwtColor(new RGB(0xC8, 0xC8, 0xC8));
	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BORDER_MOUSEDOWN = ColorManager
			.getInstance().getSwtColor(new RGB(0x4B, 0x8C, 0xFF));
	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_FOREGROUND = ColorManager
			.getInstance().getSwtColor(new RGB(0x9B, 0x9B, 0x9B));
	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_FOREGROUND_HOVER = ColorManager
			.getInstance().getSwtColor(new RGB(0x6E, 0x6E, 0x6E));
	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_MOUSE_DOWN_1 = ColorManager
			.getInstance().getSwtColor(new RGB(0xDC, 0xDC, 0xDC));
	public static final Color COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_MOUSE_DOWN_2 = ColorManager
			.getInstance().getSwtColor(new RGB(0xE6, 0xE6, 0xE6));
	public static final Color COLOR_ZERO_CONFIG_BORDER = ColorManager
			.getInstance().getSwtColor(new RGB(0xaa, 0xaa, 0xaa));
	public static final Color COLOR_USED_DISK_STORAGE_BACKGROUND_GRADIENT_START = ColorManager
			.getInstance().getSwtColor(new RGB(0xBE, 0xE1, 0xFB));
	public static final Color COLOR_USED_DISK_STORAGE_BACKGROUND_GRADIENT_END = ColorManager
			.getInstance().getSwtColor(new RGB(0x85, 0xC7, 0xF8));

	/**
	 * Each palette maps keys 0 to 100 to a Color, is empty until its getter's first call, then
	 * holds 101 entries.
	 */
	public static final HashMap<Integer, Color> COLOR_PALETTE_RED_100PCT = new HashMap<Integer, Color>();
	public static final HashMap<Integer, Color> COLOR_PALETTE_GREEN_100PCT = new HashMap<Integer, Color>();

	/**
	 * On the first call the palette is filled with red = pct * 2, so red runs from 0 to 200 with
	 * green and blue at 0. For example, 50 gives RGB(100, 0, 0). These colors are made with new
	 * Color on the current display, not through ColorManager.
	 */
	public static Color getRedColorForPct(int pct) {
		// initialize
		if (COLOR_PALETTE_RED_100PCT.isEmpty()) {
			// The left shift by one doubles i, which keeps the darkest entry black and the
			// brightest at 200.
			for (int i = 0; i <= 100; i++) {
				Color color = new Color(Display.getCurrent(), i << 1, 0, 0);
				COLOR_PALETTE_RED_100PCT.put(Integer.valueOf(i), color);
			}
		}
		// Any pct outside 0 to 100 has no key, so the result is null.
		return COLOR_PALETTE_RED_100PCT.get(Integer.valueOf(pct));
	}

	/**
	 * Mirrors getRedColorForPct on the green channel: 30 gives RGB(0, 60, 0), and pct outside 0 to
	 * 100 returns null.
	 */
	public static Color getGreenColorForPct(int pct) {
		// initialize
		if (COLOR_PALETTE_GREEN_100PCT.isEmpty()) {
			for (int i = 0; i <= 100; i++) {
				Color color = new Color(Display.getCurrent(), 0, i << 1, 0);
				COLOR_PALETTE_GREEN_100PCT.put(Integer.valueOf(i), color);
			}
		}
		return COLOR_PALETTE_GREEN_100PCT.get(Integer.valueOf(pct));
	}

	/**
	 * The magnitude is floored to an int before the sign is checked. For example, -37.8 becomes 37
	 * and returns green RGB(0, 74, 0), while 123.4 is clamped to 100 and returns red RGB(200, 0,
	 * 0). A null value fails with a NullPointerException when unboxed.
	 */
	public static Color getColorForPct(Double value) {
		int pct = (int) Math.floor(Math.abs(value.doubleValue()));
		// Magnitudes below 1 mean no color. NaN also ends here, because casting NaN to int gives
		// 0.
		if (pct == 0) {
			return null;
		}

		// Caps the key at the palette's top entry. Positive infinity casts to Integer.MAX_VALUE
		// and is capped too.
		if (pct > 100) { // in case someone enters 123%
			pct = 100;
		}

		// positive -> red
		if (value > 0) {
			// pct is at least 1 here, so value is nonzero and its sign alone picks the palette.
			return getRedColorForPct(pct);
		}

		// else green
		return getGreenColorForPct(pct);
	}

	// ------------------------------------------------------------------------
	// Cursors
	// ------------------------------------------------------------------------

	public static final Cursor CURSOR_ARROW = Display.getCurrent()
			.getSystemCursor(SWT.CURSOR_ARROW);
	/**
	 * System cursors are owned by the Display, like system colors, and must not be disposed.
	 */
	public static final Cursor CURSOR_HAND = Display.getCurrent()
			.getSystemCursor(SWT.CURSOR_HAND);
	public static final Cursor CURSOR_WAIT = Display.getCurrent()
			.getSystemCursor(SWT.CURSOR_WAIT);

	// ------------------------------------------------------------------------
	// Widget styles
	// ------------------------------------------------------------------------

	public static final int STYLE_MENU = SWT.NONE;
	/**
	 * Style bits passed to SWT widget constructors; SWT.NONE adds no style.
	 */
	public static final int STYLE_BUTTON = SWT.PUSH;
	public static final int STYLE_TOOLBAR = SWT.NONE;
	public static final int STYLE_GROUP = SWT.NONE;
	public static final int MAX_NR_OF_FILTER_SUMMARY_CHARACTERS = 70;
	/** file types a report is saved as, in the order of the save dialogs' filter names: HTML, PDF, CSV */
	public static final String[] REPORT_CONFIGURATION_FILE_FILTER_EXTENSIONS = { "*.html", "*.pdf", "*.csv" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final int IMAGE_COLUMN_WIDTH = 20;
	public static final int COLOR_COLUMN_WIDTH = 25;

	public static final int PREFERRED_MAX_NR_OF_SPLIT_CHARTS = 10;
	
	/**
	 * isMacOSX is checked once at class load, so these offsets are fixed for the whole run. On Mac
	 * OS X the values are 6, 2 and -4; elsewhere they are 1, 0 and 0.
	 */
	public static final int DROPDOWN_VINDENT_FOR_CLINK = ClientUtils
			.isMacOSX() ? 6 : 1;
	public static final int DROPDOWN_VINDENT_FOR_CONTROL = ClientUtils
			.isMacOSX() ? 2 : 0;
	public static final int CONTRIBUTION_ITEM_MARGIN_TOP = ClientUtils
			.isMacOSX() ? -4 : 0;
	/**
	 * Size of the dropdown arrow, width 8 and height 6.
	 */
	public static final int DROPDOWN_ARROW_WIDTH = 8;
	public static final int DROPDOWN_ARROW_HEIGHT = 6;

	public static final int LOADING_STRING_ANIMATION_DELAY = 300;

	public static final int MAXIMUM_CHART_LEGEND_STRING_LENGTH = 50;

	public static enum InstWizardSourceRefType {
		clazz, method, pkg
	}

	/**
	 * Plain RgbColor values rather than SWT Colors, so creating them needs no Display.
	 */
	public static final RgbColor INFOMESSAGE_COLOR_LIGHT = new RgbColor(219,
			233, 251);
	public static final RgbColor INFOMESSAGE_COLOR_DARK = new RgbColor(193,
			217, 250);

	public static final int TOOLTIP_FILTER_SUMMARY_WORD_WRAP_LENGTH = 50;

	public static final String MEDIA_REGEX_COMPLETE_URI = "([^?^#]*)";
	/**
	 * The group must be followed by a literal dot. Because the group is greedy, it stops before
	 * the last dot ahead of any '?' or '#'.
	 */
	public static final String MEDIA_REGEX_COMPLETE_URI_WITHOUT_EXTENSION = "([^?^#]*)\\.";
	public static final String MEDIA_REGEX_URI_PATH = "//.*?/([^?^#]*)";
	public static final String MEDIA_REGEX_URI_PATH_WITHOUT_EXTENSION = "//.*?/([^?^#]*)\\.";
	public static final String MEDIA_REGEX_FILENAME = ".*/([^?^#]*)";
	public static final String MEDIA_REGEX_FILENAME_WITHOUT_EXTENSION = ".*/([^?^#]*)\\.";

	/**
	 * Names of Java system properties, next to the fixed URL constants that share their topic.
	 */
	public static final String SYS_PROP_FIX_PACK_REST_URL = "com.dynatrace.diagnostics.client.communication.fixpackresturl";
	public static final String SYS_PROP_COMMUNITY_CREDENTIALS_VALIDATION_URL = "com.dynatrace.diagnostics.client.communication.communityCredentialsValidationUrl";
	public static final String FIX_PACK_REST_URL = "https://downloads.example/fixpacks/getfixpack";
	public static final String COMMUNITY_CREDENTIALS_VALIDATION_URL = "https://downloads.example/services/validatecredentials";

	/**
	 * Left, right, top and bottom margins for navigation tabs.
	 */
	public static final int DEFAULT_NAVIGATION_TAB_LEFT_MARGIN = 8;
	public static final int DEFAULT_NAVIGATION_TAB_RIGHT_MARGIN = 5;
	public static final int DEFAULT_NAVIGATION_TAB_TOP_MARGIN = 3;
	public static final int DEFAULT_NAVIGATION_TAB_BOTTOM_MARGIN = 5;
}

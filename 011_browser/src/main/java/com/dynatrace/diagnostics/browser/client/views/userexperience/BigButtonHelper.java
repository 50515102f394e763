/*
 * Holds the static fonts, colors and alpha ranges that BigButton paints with. The static fields
 * are set when the class loads and read the current Display, so the class must first be used on
 * the UI thread. The getters fetch their colors through ColorManager on each call.
 */
package com.dynatrace.diagnostics.browser.client.views.userexperience;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Helper class for BigButton.
 */
public class BigButtonHelper {

	/**
	 * Display.getCurrent() returns null off the UI thread, which would make class loading fail
	 * here.
	 */
	public static final Font FONT_DEFAULT = Display.getCurrent().getSystemFont();
	private static final FontData FONT_SYSTEM_DATA = BigButtonHelper.FONT_DEFAULT.getFontData()[0];
	public static final String FONT_SYSTEM_NAME = BigButtonHelper.FONT_SYSTEM_DATA.getName();
	public static final int FONT_SYSTEM_DEFAULT_SIZE = BigButtonHelper.FONT_SYSTEM_DATA.getHeight();

	/**
	 * The header font is the system font in bold, five points larger, created without a device.
	 */
	public static final Font BIG_BUTTON_HEADER_FONT = new Font(null, FONT_SYSTEM_NAME, FONT_SYSTEM_DEFAULT_SIZE + 5, SWT.BOLD);

	public static final RgbColor COLOR_BLACK = new RgbColor(0, 0, 0);

	/**
	 * Created on the client display, shared by every button and never disposed here.
	 */
	public static Color HEADER_COLOR =  new Color(Client.getDisplay(), 50, 50, 50);
	public static Color BODY_COLOR = new Color(Client.getDisplay(), 96, 96, 96);

	/** Glow of 0/200/255, ALPHA 0..15 */
	public static Color getBigButtonGlowHover() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(0, 200, 255));
	}
	/**
	 * x is the alpha of the outermost glow ring and y that of the innermost; BigButton caps both
	 * at 255.
	 */
	public static Point getBigButtonGlowHoverAlpha() {
		return new Point(0, 15);
	}
	/** Glow of 0/200/255, ALPHA 5..25 */
	public static Point getBigButtonGlowPushAlpha() {
		return new Point(5, 25);
	}
	/** Glow of black, ALPHA 0..5 */
	public static Color getBigButtonGlow() {
		return ColorManager.getInstance().getSwtColor(COLOR_BLACK);
	}
	public static Point getBigButtonGlowAlpha() {
		return new Point(0, 5);
	}	
	/** Background of 230/245/255 -> 220/235/245 */
	public static Color getBigButtonBackgroundFirstHover() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(230, 245, 255));
	}
	/** Background of 255/255/255 */
	public static Color getBigButtonBackgroundFirst() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(255, 255, 255));
	}
	/** Background of 220/235/245 */
	public static Color getBigButtonBackgroundSecondHover() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(220, 235, 245));
	}
	/** Background of 245/245/245 */
	public static Color getBigButtonBackgroundSecond() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(245, 245, 245));
	}
}

/*
 * Night colors for the client: the constructor fills the inherited tab color schemes for the
 * focused and the inactive folder, and the getters hand out SWT colors for text, links, the filter
 * bar and big buttons, and AWT colors and factors for the world map. SWT colors are obtained from
 * the shared ColorManager through the color helper. Most getters ask for one on every call, while
 * the two filter bar getters keep theirs in inherited fields after their first call.
 */
package com.dynatrace.diagnostics.client.dashboard.presentation.theme;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.theme.TabFolderColorScheme;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

/**
 * The client's night mode colors: light text on a dark blue-black background (the same colors as
 * the night mode of the summary details), so {@link #isDarkMode()} holds.
 */
public class VistaTheme extends AbstractTheme {

	/**
	 * The palette the tab schemes and getters reuse; the world map's background and label colors
	 * repeat backgroundColor and cellColor as AWT colors.
	 */
	private static final RgbColor backgroundColor = new RgbColor(1, 9, 19);
	private static final RgbColor foregroundColor = new RgbColor(255, 255, 255);
	private static final RgbColor headerColor = new RgbColor(28, 43, 62);
	private static final RgbColor cellColor = new RgbColor(18, 26, 36);
	private static final RgbColor paleTextColor = new RgbColor(172, 189, 213);
	private static final RgbColor blackColor = new RgbColor(0, 0, 0);
	/**
	 * The percentage paired with each two-color gradient, except the selected tab of the focused
	 * folder, which uses 100.
	 */
	private static final int gradientPercent = 40;
	/**
	 * Ids given to the tab color schemes built in the constructor.
	 */
	public static final String NIGHT_ACTIVE_NOFOCUS = "NIGHT_ACTIVE_NOFOCUS";
	public static final String NIGHT_INACTIVE = "NIGHT_INACTIVE";
	public static final String NIGHT_ACTIVE_FOCUS = "NIGHT_ACTIVE_FOCUS";

	public VistaTheme() {
		// Focused folder: white text on every tab, unselected tabs on a
		// headerColor-to-backgroundColor gradient, the selected tab on headerColor-to-cellColor.
		tabSchemeActiveFocus = new TabFolderColorScheme(NIGHT_ACTIVE_FOCUS);
		tabSchemeActiveFocus.setForeground(foregroundColor);
		tabSchemeActiveFocus.getBackgroundStyle().setBackground(backgroundColor);
		tabSchemeActiveFocus.getBackgroundStyle().setGradientBackground(new RgbColor[] { headerColor, backgroundColor });
		tabSchemeActiveFocus.getBackgroundStyle().setPercentages(new int[] { gradientPercent });
		tabSchemeActiveFocus.setSelectedForeground(foregroundColor);
		tabSchemeActiveFocus.getSelectedBackgroundStyle().setGradientBackground(new RgbColor[] { headerColor, cellColor });
		tabSchemeActiveFocus.getSelectedBackgroundStyle().setPercentages(new int[] { 100 });
		// Inactive folder: paleTextColor text whether or not a tab is selected, and the same
		// cellColor-to-backgroundColor gradient for both.
		tabSchemeInactive = new TabFolderColorScheme(NIGHT_INACTIVE);
		tabSchemeInactive.setForeground(paleTextColor);
		tabSchemeInactive.getBackgroundStyle().setBackground(backgroundColor);
		tabSchemeInactive.getBackgroundStyle().setGradientBackground(new RgbColor[] { cellColor, backgroundColor });
		tabSchemeInactive.getBackgroundStyle().setPercentages(new int[] { gradientPercent });
		tabSchemeInactive.setSelectedForeground(paleTextColor);
		tabSchemeInactive.getSelectedBackgroundStyle().setBackground(backgroundColor);
		tabSchemeInactive.getSelectedBackgroundStyle().setGradientBackground(new RgbColor[] { cellColor, backgroundColor });
		tabSchemeInactive.getSelectedBackgroundStyle().setPercentages(new int[] { gradientPercent });
		tabSchemeActiveNoFocus = new TabFolderColorScheme(NIGHT_ACTIVE_NOFOCUS);
	}

	/**
	 * Every SWT color of this theme goes through this helper, so no getter here constructs or
	 * disposes an SWT Color itself.
	 */
	private static Color color(RgbColor rgb) {
		return ColorManager.getInstance().getSwtColor(rgb);
	}

	@Override
	protected boolean hideTreeTableLines() {
		return false;
	}

	@Override
	public Color getBackgroundColor() {
		return color(backgroundColor);
	}

	@Override
	public Color getForegroundColor() {
		return color(foregroundColor);
	}

	/**
	 * Made on the first call and kept in the inherited field; later calls return that same Color.
	 */
	@Override
	public Color getFilterBarForegroundColor() {
		if (filterBarForegroundColor == null) {
			filterBarForegroundColor = color(foregroundColor);
		}
		return filterBarForegroundColor;
	}

	/**
	 * Same gray (120, 130, 145) as the disabled link and disabled big button colors, and cached
	 * like the filter bar foreground.
	 */
	@Override
	public Color getFilterBarForegroundColorInherited() {
		if (filterBarForegroundColorInherited == null) {
			filterBarForegroundColorInherited = color(new RgbColor(120, 130, 145));
		}
		return filterBarForegroundColorInherited;
	}

	/**
	 * A new RgbColor is built on each call and turned into an SWT color by the helper.
	 */
	@Override
	public Color getLinkForeground() {
		return color(new RgbColor(110, 170, 240));
	}

	@Override
	public Color getLinkForegroundDisabled() {
		return color(new RgbColor(120, 130, 145));
	}

	@Override
	public Color getInfobarForeground() {
		return color(paleTextColor);
	}

	@Override
	public Color getBigButtonForegroundDisabled() {
		return color(new RgbColor(120, 130, 145));
	}

	@Override
	public Color getBigButtonBackgroundFirst() {
		return color(headerColor);
	}

	@Override
	public Color getBigButtonBackgroundSecond() {
		return color(cellColor);
	}

	/**
	 * The hover pair differs from the normal pair: the first color goes from headerColor to (40,
	 * 62, 90), the second from cellColor to headerColor's values (28, 43, 62).
	 */
	@Override
	public Color getBigButtonBackgroundFirstHover() {
		return color(new RgbColor(40, 62, 90));
	}

	@Override
	public Color getBigButtonBackgroundSecondHover() {
		return color(new RgbColor(28, 43, 62));
	}

	/**
	 * The glow color and, below, its alpha pairs for normal, hover and push; the Point values are
	 * returned as they stand.
	 */
	@Override
	public Color getBigButtonGlow() {
		return color(blackColor);
	}

	@Override
	public Point getBigButtonGlowAlpha() {
		return new Point(0, 5);
	}

	@Override
	public Color getBigButtonGlowHover() {
		return color(new RgbColor(0, 200, 255));
	}

	@Override
	public Point getBigButtonGlowHoverAlpha() {
		return new Point(0, 15);
	}

	@Override
	public Point getBigButtonGlowPushAlpha() {
		return new Point(5, 25);
	}

	/**
	 * World map colors are java.awt.Color rather than SWT colors, and each call builds a new one.
	 */
	@Override
	public java.awt.Color getWorldMapStrokeColor() {
		return new java.awt.Color(90, 110, 130);
	}

	@Override
	public java.awt.Color getWorldMapFillColor() {
		return new java.awt.Color(40, 60, 80);
	}

	@Override
	public double getWorldMapFillAlpha() {
		return 0.5;
	}

	/**
	 * (1, 9, 19) and (18, 26, 36) are the values of backgroundColor and cellColor, so the map's
	 * background repeats the tabs' colors.
	 */
	@Override
	public java.awt.Color getWorldMapBackgroundColor1() {
		return new java.awt.Color(1, 9, 19);
	}

	@Override
	public java.awt.Color getWorldMapBackgroundColor2() {
		return new java.awt.Color(18, 26, 36, 255);
	}

	@Override
	public float getWorldMapDataPointAlpha(boolean highLight) {
		// Highlighted data points get 0.8, others 0.4; the label and plus alphas below follow the
		// same two-value pattern.
		return (highLight) ? 0.8f : 0.4f;
	}

	@Override
	public java.awt.Color getWorldMapDataPointBlue() {
		return new java.awt.Color(90, 130, 240);
	}

	@Override
	public java.awt.Color getWorldMapDataPointGrey() {
		return new java.awt.Color(150, 150, 150);
	}

	@Override
	public java.awt.Color getWorldMapDataPointGreen() {
		return new java.awt.Color(60, 220, 70);
	}

	@Override
	public java.awt.Color getWorldMapDataPointRed() {
		return new java.awt.Color(230, 70, 50);
	}

	@Override
	public java.awt.Color getWorldMapDataPointYellow() {
		return new java.awt.Color(230, 210, 30);
	}

	@Override
	public java.awt.Color getWorldMapDataPointLightGreen() {
		return new java.awt.Color(120, 200, 120);
	}

	@Override
	public java.awt.Color getWorldMapDataPointLightRed() {
		return new java.awt.Color(200, 130, 120);
	}

	@Override
	public java.awt.Color getWorldMapDataPointLightYellow() {
		return new java.awt.Color(210, 210, 110);
	}

	@Override
	public double[] getWorldMapHighlightingFactors() {
		// A new array on each call, so a caller that changes it does not change what later calls
		// return.
		return new double[] { 110, 160, 190, 0.3 };
	}

	@Override
	public java.awt.Color getWorldMapHighlightGlowColor() {
		return new java.awt.Color(100, 170, 220);
	}

	@Override
	public double getWorldMapMaxStrokeWidth() {
		return 2.0;
	}

	@Override
	public double getWorldMapContinentStrokeWidth() {
		return 0.3;
	}

	@Override
	public double getWorldMapStrokeFactor() {
		return 0.5;
	}

	@Override
	public float getWorldMapToolTipAlpha() {
		return 0.7f;
	}

	@Override
	public int getWorldMapTooltipShadowTone() {
		return 0;
	}

	@Override
	public int getWorldMapTooltipBackgroundTone() {
		return 32;
	}

	@Override
	public float getWorldMapDataPointLabelAlpha(boolean highLight) {
		return (highLight) ? 0.9f : 0.6f;
	}

	@Override
	public java.awt.Color getWorldMapDataPointLabelBG() {
		// cellColor's values again, paired with a gray border and a label color of (242, 248,
		// 255).
		return new java.awt.Color(18, 26, 36);
	}

	@Override
	public java.awt.Color getWorldMapDataPointLabelBorder() {
		return java.awt.Color.GRAY;
	}

	@Override
	public java.awt.Color getWorldMapDataPointLabel() {
		return new java.awt.Color(242, 248, 255);
	}

	@Override
	public float getWorldMapSpecialDataPointsAlpha() {
		return 0.5f;
	}

	@Override
	public float getWorldMapDataPointPlusAlpha(boolean highLight) {
		// 0.7 when highlighted, 0.5 otherwise.
		return (highLight) ? 0.7f : 0.5f;
	}
}

/*
 * Supplies the default light color set for the client UI. The constructor fills the three
 * inherited tab folder color schemes from the static RGB constants. The SWT getters turn an
 * RgbColor into an SWT Color through the ColorManager singleton. The world map getters return AWT
 * colors and plain numeric alphas, widths and factors. Only the two filter bar getters keep their
 * result, in inherited fields, and applyTo lets the base class style a control before clearing the
 * selection colors of plain CTabFolder instances.
 */
package com.dynatrace.diagnostics.sdk.ui.theme;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Default colors.
 *
 */
public class DefaultTheme extends AbstractTheme {

	private static final RgbColor whiteColor = new RgbColor(255, 255, 255);
	private static final RgbColor lightBlueColor = new RgbColor(232, 235, 248);
	private static final RgbColor paleGrayColor = new RgbColor(250, 250, 250);
	/**
	 * Single stop percentage given with each two-color gradient below, so there is one entry for
	 * two colors.
	 */
	private static final int gradientPercent = 40;
	private static final RgbColor blackColor = new RgbColor(0, 0, 0);
	private static final RgbColor selectedBlueColor = new RgbColor(67, 108, 150);
	private static final RgbColor darkGrayColor = new RgbColor(64, 64, 64);
	/**
	 * Identifiers given to the three tab schemes built in the constructor; they are public so
	 * other code can name a scheme by the same string.
	 */
	public static final String DEFAULT_ACTIVE_NOFOCUS = "DEFAULT_ACTIVE_NOFOCUS";
	public static final String DEFAULT_INACTIVE = "DEFAULT_INACTIVE";
	public static final String DEFAULT_ACTIVE_FOCUS = "DEFAULT_ACTIVE_FOCUS";
	/**
	 * Both background constants point at white, so the main and client backgrounds match; changing
	 * one leaves the other white.
	 */
	private static final RgbColor backgroundColor = whiteColor;
	private static final RgbColor clientBackgroundColor = whiteColor;

	/**
	 * Sets up the tab folder color schemes of the default theme.
	 */
	public DefaultTheme() {
		// Focused active folder: black tab text on a light blue to white gradient at 40, and blue
		// selected text on a pale gray to white gradient at 100.
		tabSchemeActiveFocus = new TabFolderColorScheme(DEFAULT_ACTIVE_FOCUS);
        tabSchemeActiveFocus.setForeground(blackColor);
        tabSchemeActiveFocus.getBackgroundStyle().setBackground(whiteColor);
        tabSchemeActiveFocus.getBackgroundStyle().setGradientBackground(new RgbColor[] { lightBlueColor, whiteColor });
        tabSchemeActiveFocus.getBackgroundStyle().setPercentages(new int[] { gradientPercent });
		tabSchemeActiveFocus.setSelectedForeground(selectedBlueColor);
		tabSchemeActiveFocus.getSelectedBackgroundStyle().setGradientBackground(new RgbColor[] { paleGrayColor, whiteColor });
		tabSchemeActiveFocus.getSelectedBackgroundStyle().setPercentages(new int[] { 100 });
		// Inactive folder: dark gray text for both normal and selected tabs, and the same light
		// blue to white gradient on both, so neither text nor background sets a selected tab
		// apart.
		tabSchemeInactive = new TabFolderColorScheme(DEFAULT_INACTIVE);
		tabSchemeInactive.setForeground(darkGrayColor);
		tabSchemeInactive.getBackgroundStyle().setBackground(whiteColor);
        tabSchemeInactive.getBackgroundStyle().setGradientBackground(new RgbColor[] { lightBlueColor, whiteColor });
        tabSchemeInactive.getBackgroundStyle().setPercentages(new int[] { gradientPercent });
		tabSchemeInactive.setSelectedForeground(darkGrayColor);
        tabSchemeInactive.getSelectedBackgroundStyle().setBackground(whiteColor);
        tabSchemeInactive.getSelectedBackgroundStyle().setGradientBackground(new RgbColor[] { lightBlueColor, whiteColor });
        tabSchemeInactive.getSelectedBackgroundStyle().setPercentages(new int[] { gradientPercent });
		// Built with its identifier only; no colors are set here, so this scheme keeps whatever
		// TabFolderColorScheme starts with.
		tabSchemeActiveNoFocus = new TabFolderColorScheme(DEFAULT_ACTIVE_NOFOCUS);
	}

	@Override
	protected boolean hideTreeTableLines() {
		return false;
	}

	@Override
	public void applyTo(Control control, org.eclipse.swt.graphics.Color foreground,
			org.eclipse.swt.graphics.Color background) {
		// The base styling runs first so that the CTabFolder reset below has the last word.
		super.applyTo(control, foreground, background);

		// set specific colors after this
		if (control != null && (Class<?>) control.getClass() == CTabFolder.class) {
			CTabFolder cTabFolder = (CTabFolder) (Object) control;
			// Null arguments make SWT fall back to its default selection colors, dropping any
			// selection colors set earlier on this folder.
			cTabFolder.setSelectionBackground(null, null);
			cTabFolder.setSelectionForeground(null);
		}
	}

    @Override
    public Color getClientBackgroundColor() {
        // Each call asks ColorManager again for the white client background; nothing is stored
        // here.
        return ColorManager.getInstance().getSwtColor(clientBackgroundColor);
    }

	@Override
	public org.eclipse.swt.graphics.Color getBackgroundColor() {
	    return ColorManager.getInstance().getSwtColor(backgroundColor);
	}

	@Override
	public Color getFilterBarForegroundColor() {
		// Looked up once and kept in the inherited field; later calls return that same Color.
		if (filterBarForegroundColor == null) {
			filterBarForegroundColor = ColorManager.getInstance().getSwtColor(blackColor);
		}
		return filterBarForegroundColor;
	}

	@Override
	public Color getFilterBarForegroundColorInherited() {
		if (filterBarForegroundColorInherited == null) {
			filterBarForegroundColorInherited = ColorManager.getInstance().getSwtColor(new RgbColor(160, 160, 160));
		}
		return filterBarForegroundColorInherited;
	}

	@Override
	public Color getLinkForeground() {
		// A new RgbColor is built on every call, and unlike the filter bar colors the result is
		// not kept in a field.
		return ColorManager.getInstance().getSwtColor(new RgbColor(41, 92, 175));
	}

	@Override
	public Color getLinkForegroundDisabled() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(100, 100, 100));
	}

	@Override
	public Color getInfobarForeground() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(100, 100, 100));
	}

	@Override
	public Color getSashBackground() {
		// Follows the main background, so the sash is white too.
		return getBackgroundColor();
	}

	@Override
	public Color getDesignHeaderBackground() {
		// Reuses the client toolbar color from the base class instead of defining a color of its
		// own.
		return getClientToolbarBackgroundColor();
	}

	@Override
	public Color getBigButtonForegroundDisabled() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(100, 100, 100));
	}

	@Override
	public Color getBigButtonBackgroundFirst() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(255, 255, 255));
	}

	@Override
	public Color getBigButtonBackgroundSecond() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(245, 245, 245));
	}

	@Override
	public Color getBigButtonBackgroundFirstHover() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(230, 245, 255));
	}

	@Override
	public Color getBigButtonBackgroundSecondHover() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(220, 235, 245));
	}

	@Override
	public Color getBigButtonGlow() {
		return ColorManager.getInstance().getSwtColor(blackColor);
	}

	@Override
	public Point getBigButtonGlowAlpha() {
		// Alpha pair packed into a Point: (0, 5) at rest, rising to (0, 15) on hover and (5, 25)
		// when pushed.
		return new Point(0, 5);
	}

	@Override
	public Color getBigButtonGlowHover() {
		return ColorManager.getInstance().getSwtColor(new RgbColor(0, 200, 255));
	}

	@Override
	public Point getBigButtonGlowHoverAlpha() {
		return new Point(0, 15);
	}

	@Override
	public Point getBigButtonGlowPushAlpha() {
		return new Point(5, 25);
	}

	@Override
	public java.awt.Color getWorldMapStrokeColor() {
		// World map colors are plain AWT colors created on each call and do not go through
		// ColorManager.
		return new java.awt.Color(120, 130, 130);
	}

	@Override
	public java.awt.Color getWorldMapFillColor() {
		return new java.awt.Color(80, 90, 90);
	}

	@Override
	public double getWorldMapFillAlpha() {
		return 0.3;
	}


	@Override
	public java.awt.Color getWorldMapBackgroundColor1() {
		return java.awt.Color.WHITE;
	}

	@Override
	public java.awt.Color getWorldMapBackgroundColor2() {
		return new java.awt.Color(230, 240, 255, 255);
	}
	
	@Override
	public float getWorldMapDataPointAlpha(boolean highLight){
		// Highlighted data points are drawn more opaque: 0.7 against 0.3.
		return (highLight) ? 0.7f : 0.3f;
	}
		
	@Override
	public java.awt.Color getWorldMapDataPointBlue(){
		return new java.awt.Color(60, 90, 200);
	}
	
	@Override
	public java.awt.Color getWorldMapDataPointGrey(){
		return new java.awt.Color(180, 180, 180);
	}
	
	@Override
	public java.awt.Color getWorldMapDataPointGreen(){
		return new java.awt.Color(40, 200, 50);
	}
	
	@Override
	public java.awt.Color getWorldMapDataPointRed(){
		return new java.awt.Color(200, 60, 40);
	}
	
	@Override
	public java.awt.Color getWorldMapDataPointYellow(){
		return new java.awt.Color(200, 190, 20);
	}
	
	@Override
	public java.awt.Color getWorldMapDataPointLightGreen(){
		return new java.awt.Color(150, 235, 150);
	}
	
	@Override
	public java.awt.Color getWorldMapDataPointLightRed(){
		return new java.awt.Color(235, 160, 150);
	}
	
	@Override
	public java.awt.Color getWorldMapDataPointLightYellow(){
		return new java.awt.Color(240, 240, 130);
	}

	@Override
	public double[] getWorldMapHighlightingFactors() {
		// A fresh four-entry array on each call, so a caller that changes it does not affect later
		// calls.
		return new double[]{110, 160, 190, 0.3};
	}

	@Override
	public java.awt.Color getWorldMapHighlightGlowColor() {
		return new java.awt.Color(100, 130, 150);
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
		return 0.6f;
	}

	@Override
	public int getWorldMapTooltipShadowTone() {
		return 0;
	}

	@Override
	public int getWorldMapTooltipBackgroundTone() {
		return 64;
	}
	
	@Override
	public float getWorldMapDataPointLabelAlpha(boolean highLight){
		// Labels stay more opaque than points: 0.9 when highlighted, 0.6 otherwise.
		return (highLight) ? 0.9f : 0.6f;
	}

	@Override
	public java.awt.Color getWorldMapDataPointLabelBG(){
		return java.awt.Color.WHITE;
	}
	
	@Override
	public java.awt.Color getWorldMapDataPointLabelBorder(){
		return java.awt.Color.GRAY;
	}

	@Override
	public java.awt.Color getWorldMapDataPointLabel(){
		return java.awt.Color.DARK_GRAY;
	}
	
	@Override
	public float getWorldMapSpecialDataPointsAlpha(){
		return 0.5f;
	}
	
	@Override
	public float getWorldMapDataPointPlusAlpha(boolean highLight){
		return (highLight) ? 0.7f : 0.5f;
	}
}

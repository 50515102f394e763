package com.dynatrace.diagnostics.sdk.ui.theme;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.Themeable;
import com.dynatrace.diagnostics.sdk.ui.utils.MetaDataKeys;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

/**
 * Usual look-and-feel customization is done within this class. Every
 * (concrete) theme must implement the abstract methods.
 * 
 */
public abstract class AbstractTheme {
	
	private static final Logger logger = Logger
			.getLogger(AbstractTheme.class.getName());

	/**
	 * This widget-data key holds a Table's or Tree's own linesVisible value, recorded the first
	 * time a theme is applied. It lets a later theme that shows lines restore that value instead
	 * of the false forced by a previous theme.
	 */
	private final static String LINES_VISIBLE_KEY = "linesVisible";
	
	protected TabFolderColorScheme tabSchemeActiveFocus;
	protected TabFolderColorScheme tabSchemeActiveNoFocus;
	protected TabFolderColorScheme tabSchemeInactive;
	protected ScrollBarColorScheme scrollBarScheme;
	protected TableHeaderColorScheme tableHeaderColorScheme;
	
	@Deprecated
	protected Color filterBarForegroundColor;
	@Deprecated
	protected Color filterBarForegroundColorInherited;

	/**
	 * Index 0 is inactive, 1 is active with focus, 2 is active without focus. Any other index
	 * returns null, so callers must handle null.
	 */
	public TabFolderColorScheme getTabScheme(final int selectionIndex) {
		switch (selectionIndex) {
		case 0:
			return tabSchemeInactive;
		case 1:
			return tabSchemeActiveFocus;
		case 2:
			return tabSchemeActiveNoFocus;
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Dark means every channel of the background is below 30. For example, (25,25,25) is dark but
	 * (25,25,40) is not. The default null background gives false.
	 */
	public boolean isDarkMode()
	{
		final Color background = getBackgroundColor();
		if (background != null && background.getRed() < 30
				&& background.getGreen() < 30 && background.getBlue() < 30) {
			return true;
		}
		return false;
	}
	
	public TabFolderColorScheme getTabSchemeActiveFocus() {
		return tabSchemeActiveFocus;
	}
	
	protected void setTabSchemeActiveFocus(TabFolderColorScheme tabSchemeActiveFocus) {
		this.tabSchemeActiveFocus = tabSchemeActiveFocus;
	}
	
	public TabFolderColorScheme getTabSchemeActiveNoFocus() {
		return tabSchemeActiveNoFocus;
	}
	
	protected void setTabSchemeActiveNoFocus(TabFolderColorScheme tabSchemeActiveNoFocus) {
		this.tabSchemeActiveNoFocus = tabSchemeActiveNoFocus;
	}
	
	public TabFolderColorScheme getTabSchemeInactive() {
		return tabSchemeInactive;
	}
	
	protected void setTabSchemeInactive(TabFolderColorScheme tabSchemeInactive) {
		this.tabSchemeInactive = tabSchemeInactive;
	}

	/**
	 * All these base colors default to null. Through applyTo, a null color reaches
	 * setBackground/setForeground, which in SWT resets the control to its default color.
	 */
	public Color getBackgroundColor() {
		return null;
	}

	public Color getForegroundColor() {
		return null;
	}

	public Color getHighlightedForegroundColor() {
		return null;
	}

	public Color getRootTreeNodeColor() {
		return null;
	}
	
	/**
	 * Returns the background color to be used for layouting the application's client area.
	 */
	public Color getClientBackgroundColor() {
		// The client colors chain: toolbar falls back to menu, menu to client, client to the
		// general background. Overriding one level changes every level below it that is not
		// overridden itself.
		return getBackgroundColor();
	}
	
	/**
	 * Returns the background color to be used for the application's menu area.
	 */
	public Color getClientMenuBackgroundColor() {
		return getClientBackgroundColor();
	}
	
	/**
	 * Returns the foreground color to be used for the application's menu as well as the
	 * item's titles.
	 */
	public Color getClientMenuForegroundColor() {
		return getForegroundColor();
	}
	
	/**
	 * Returns the background color to be used for the application's toolbar area.
	 */
	public Color getClientToolbarBackgroundColor() {
		return getClientMenuBackgroundColor();
	}
	
	/**
	 * True forces grid lines off on every Table and Tree. False restores each widget's recorded
	 * original setting.
	 */
	protected abstract boolean hideTreeTableLines();

	/**
	 * Applies this theme to the control and all its children if its a composite.
	 * 
	 * @param control
	 */
	public final void applyToRecursively(Control control) {
		// The theme's own colors may be null; applyTo then falls back to them again, so null stays
		// null.
		applyToRecursively(control, getForegroundColor(), getBackgroundColor());
	}
	
	/**
	 * The control itself is styled first, then the children of a live Composite. Recursion stops
	 * at a composite whose controller is Themeable, since that controller restyles its own
	 * content. It also stops at a Browser.
	 */
	public final void applyToRecursively(Control control, Color foreground, Color background) {
		applyTo(control, foreground, background);

		if (control instanceof Composite) {
			Composite comp = (Composite)control;
			if (!comp.isDisposed() && !isThemeable(control) && !(control instanceof Browser)) {
				Control children[] = ((Composite)control).getChildren();
				for (Control child : children) {
					applyToRecursively(child,foreground,background);
				}
			}
		}
	}

	private boolean isThemeable(Control control) {
		return (control.getData(MetaDataKeys.DTTableAndTreeController.name()) instanceof Themeable);
	}

	/**
	 * Applies this theme to the control and, for trees, to its children.
	 * 
	 * @param control
	 *            The control to use.
	 */
	public final void applyTo(Control control) {		
		applyTo(control, getForegroundColor(), getBackgroundColor());
	}

	/**
	 * Applies this theme to the control.
	 * 
	 * @param control
	 * @param fg
	 *            The control's foreground color.
	 * @param bg
	 *            The control's background color.
	 */
	public void applyTo(Control control,
			Color fg,
			Color bg) {
		// A null or disposed control is skipped with only a warning, never an exception.
		if (control != null && !control.isDisposed()) {
			// A Browser gets no colors, no redraw and no controller callback.
			if (control instanceof Browser) {
				return;
			}
			
			// A null argument means "use the theme default", which may itself be null.
			if(fg == null) {
				fg = getForegroundColor();
			}
			if(bg == null) {
				bg = getBackgroundColor();
			}

			if (control instanceof Table) {
				final Table table = ((Table) control);
				// The original value must be read before the first setLinesVisible(false) below.
				// Otherwise false would be recorded as the widget's own setting and could never be
				// restored.
				Object linesVisibleState = control.getData(LINES_VISIBLE_KEY);
				if (linesVisibleState == null) {
					linesVisibleState = table.getLinesVisible();
					control.setData(LINES_VISIBLE_KEY, linesVisibleState);
				}
				if (hideTreeTableLines()) {
					table.setLinesVisible(false);
				} else {
					table.setLinesVisible((Boolean) linesVisibleState);
				}
			} else if (control instanceof Tree) {
				final Tree tree = ((Tree) control);
				Object linesVisibleState = control.getData(LINES_VISIBLE_KEY);
				if (linesVisibleState == null) {
					linesVisibleState = tree.getLinesVisible();
					control.setData(LINES_VISIBLE_KEY, linesVisibleState);
				}
				if (hideTreeTableLines()) {
					tree.setLinesVisible(false);
				} else {
					tree.setLinesVisible((Boolean) linesVisibleState);
				}
				// Only direct Tree children are styled here. This happens even when called through
				// applyTo(Control) without the recursive variant.
				final Control[] children = ((Tree) control).getChildren();
				for (final Control child : children) {
					applyTo(child,fg,bg);
				}
			} 
			// applies theme to itself
			control.setBackground(bg);
			control.setForeground(fg);

			// let themable component controllers the possibility to restyle themselves
			final Object object = control.getData(MetaDataKeys.DTTableAndTreeController.name());
			if (object instanceof Themeable) {
				final Themeable themableController = (Themeable) object;
				// A controller already on this theme is not restyled again.
				if (themableController.getCurrentTheme() != this) {
					themableController.applyTheme(AbstractTheme.this);
				}
			}

			// redraw only marks the control as needing paint. update then processes the pending
			// paint right away, so the new colors show immediately.
			control.redraw();
			control.update();
		} else if (logger.isLoggable(Level.WARNING)) {
			logger.warning("Cannot apply theme to already disposed or null control.");
		}
	}
	
	/**
	 * Returns the filter bar's custom foreground color which can be used for
	 * rendering the title bar's icons and borders.
	 * 
	 * @return The custom foreground color of the filter bar.
	 */
	@Deprecated
	public abstract Color getFilterBarForegroundColor();
	
	/**
	 * Returns the filter bar's custom foreground color which can be used for
	 * rendering the title bar's icons and borders in its created dashlets.
	 * 
	 * @return The custom foreground color of the filter bar.
	 */
	@Deprecated
	public abstract Color getFilterBarForegroundColorInherited();

	/**
	 * Color to style links with where no cell renderer does it.
	 * 
	 * @return The color which should be applied to links.
	 */
	public abstract Color getLinkForeground();

	/**
	 * Color for links that are not hovered or not enabled.
	 * 
	 * @return The color for disabled links.
	 */
	public abstract Color getLinkForegroundDisabled();
	
	/**
	 * Text color value on the info-bar.
	 * 
	 * @return The color for text on info-bars.
	 */
	public abstract Color getInfobarForeground();

	
	/**
	 * The background color on SashForm
	 * 
	 * @return The color on SashForms
	 */
	public Color getSashBackground() {
		return null;
	}
	
	/**
	 * The background color in the header of the live metrics design
	 */
	public Color getDesignHeaderBackground() {
		return null;
	}
	
	/**
	 * Big button's foreground color when it is disabled.
	 * 
	 * @return The disabled foreground color.
	 */
	public abstract Color getBigButtonForegroundDisabled();	
	
	public abstract Color getBigButtonBackgroundFirst();
	
	public abstract Color getBigButtonBackgroundSecond();
	
	public abstract Color getBigButtonBackgroundFirstHover();
	
	public abstract Color getBigButtonBackgroundSecondHover();
	
	/**
	 * Big button's glow color used when mouse is exiting the button.
	 * 
	 * @return The glow color.
	 */
	public abstract Color getBigButtonGlow();

	/**
	 * Getter for the glow alphas used when the mouse is exiting the button.
	 * 
	 * @return The alpha of the glow used when the mouse is exiting the button or
	 *         in glow cases.
	 */
	public abstract Point getBigButtonGlowAlpha();
	
	/**
	 * Getter for the glow color used when hovering the button.
	 * 
	 * @return The color used to glow a specific button.
	 */
	public abstract Color getBigButtonGlowHover();
	
	/**
	 * Getter for the glow alphas used when the mouse is hovering the button.
	 * 
	 * @return The alpha of the glow used when the mouse is hovering the button
	 *         or activating the glow animation process.
	 */
	public abstract Point getBigButtonGlowHoverAlpha();
	
	/**
	 * Getter for the glow alphas used when the button is pushed.
	 * 
	 * @return The alpha of the glow on push.
	 */
	public abstract Point getBigButtonGlowPushAlpha();
	
	public abstract java.awt.Color getWorldMapStrokeColor();
	public abstract java.awt.Color getWorldMapFillColor();
	public abstract double getWorldMapFillAlpha();
	public abstract java.awt.Color getWorldMapBackgroundColor1();
	public abstract java.awt.Color getWorldMapBackgroundColor2();
	
	/**
	 * @return The alpha value for the background of the data points
	 */
	public abstract float getWorldMapDataPointAlpha(boolean isGlowed);
	public abstract java.awt.Color getWorldMapDataPointGreen();
	public abstract java.awt.Color getWorldMapDataPointYellow();
	public abstract java.awt.Color getWorldMapDataPointRed();
	public abstract java.awt.Color getWorldMapDataPointLightGreen();
	public abstract java.awt.Color getWorldMapDataPointLightYellow();
	public abstract java.awt.Color getWorldMapDataPointLightRed();
	public abstract java.awt.Color getWorldMapDataPointBlue();
	public abstract java.awt.Color getWorldMapDataPointGrey();

	public abstract double[] getWorldMapHighlightingFactors();
	public abstract java.awt.Color getWorldMapHighlightGlowColor();
	
	public abstract double getWorldMapMaxStrokeWidth();
	public abstract double getWorldMapContinentStrokeWidth();
	public abstract double getWorldMapStrokeFactor();
	
	public abstract float getWorldMapToolTipAlpha();
	public abstract int getWorldMapTooltipShadowTone();
	public abstract int getWorldMapTooltipBackgroundTone();
	
	/**
	 * Get header color 1 for the header panel and the scalebar
	 */
	public java.awt.Color getWorldMapHeaderColor1(){
		// The header colors default to a lighter and a darker grey, (120,120,120) and (64,64,64).
		// Subclasses may override them.
		return new java.awt.Color(120, 120, 120);
	}
	
	/**
	 * Get header color 2 for the header panel and the scalebar
	 */
	public java.awt.Color getWorldMapHeaderColor2(){
		return new java.awt.Color(64, 64, 64);
	}
	
	public float getWorldMapHeaderAlpha(){
		return 0.7f;
	}
	
	public float getWorldMapHeaderBarAlpha(){
		return 0.8f;
	}
	
	public abstract float getWorldMapDataPointLabelAlpha(boolean isGlowed);
	public abstract java.awt.Color getWorldMapDataPointLabelBG();
	public abstract java.awt.Color getWorldMapDataPointLabelBorder();
	public abstract java.awt.Color getWorldMapDataPointLabel();
	/**
	 * The special data point colors default to the regular data point label colors.
	 */
	public java.awt.Color getWorldMapSpecialDataPointsBG(){
		return getWorldMapDataPointLabelBG();
	}
	public abstract float getWorldMapSpecialDataPointsAlpha();
	public java.awt.Color getWorldMapSpecialDataPointsText(){
		return getWorldMapDataPointLabel();
	}
	public java.awt.Color getWorldMapSpecialDataPointsBorder(){
		return getWorldMapDataPointLabelBorder();
	}
	public abstract float getWorldMapDataPointPlusAlpha(boolean isGlowed);
	
	//Zero Config Dashboard Labels
	/**
	 * Border color of the labels.
	 * */
	public final Color getZeroDashboardBorder(){
		// The zero-configuration dashboard colors are final and fixed RGB values. They stay the
		// same in every theme, dark mode included, and subclasses cannot change them.
		return ColorManager.getInstance().getSwtColor(new RGB(190,190,190));
	}
	public final Color getZeroDashboardForegroundIdleBreadcrumb(){
		return ColorManager.getInstance().getSwtColor(new RGB(50,50,50));
	}
	public final Color getZeroDashboardBackgroundIdleBreadcrumb1(){
		return ColorManager.getInstance().getSwtColor(new RGB(220,220,220));
	}
	public final Color getZeroDashboardBackgroundIdleBreadcrumb2(){
		return ColorManager.getInstance().getSwtColor(new RGB(245,245,245));
	}
	public final Color getZeroDashboardForegroundIdle(){
		return ColorManager.getInstance().getSwtColor(new RGB(255, 255, 255));
	}
	public final Color getZeroDashboardBackgroundIdle1(){
		return ColorManager.getInstance().getSwtColor(new RGB(10, 100, 210));
	}
	public final Color getZeroDashboardBackgroundIdle2(){
		return ColorManager.getInstance().getSwtColor(new RGB(65, 145, 240));
	}
	public final Color getZeroDashboardForegroundHovered(){
		return ColorManager.getInstance().getSwtColor(new RGB(255, 255, 255));
	}
	public final Color getZeroDashboardBackgroundHovered1(){
		return ColorManager.getInstance().getSwtColor(new RGB(65, 145, 240));
	}
	public final Color getZeroDashboardBackgroundHovered2(){
		return ColorManager.getInstance().getSwtColor(new RGB(65, 145, 240));
	}
	public final Color getZeroDashboardForegroundSelected(){
		return ColorManager.getInstance().getSwtColor(new RGB(255, 255, 255));
	}
	public final Color getZeroDashboardBackgroundSelected1(){
		return ColorManager.getInstance().getSwtColor(new RGB(65, 145, 240));
	}
	public final Color getZeroDashboardBackgroundSelected2(){
		return ColorManager.getInstance().getSwtColor(new RGB(10, 100, 210));
	}
	public final Color getZeroDashboardForegroundMousePressed(){
		return ColorManager.getInstance().getSwtColor(new RGB(10, 100, 210));
	}
	public final Color getZeroDashboardBackgroundMousePressed1(){
		return ColorManager.getInstance().getSwtColor(new RGB(10, 100, 210));
	}
	public final Color getZeroDashboardBackgroundMousePressed2(){
		return ColorManager.getInstance().getSwtColor(new RGB(10, 100, 210));
	}
	public final Color getZeroDashboardForegroundDimmed(){
		return ColorManager.getInstance().getSwtColor(new RGB(170, 170, 170));
	}
	public final Color getZeroDashboardBackgroundDimmed1(){
		return ColorManager.getInstance().getSwtColor(new RGB(255, 255, 255));
	}
	public final Color getZeroDashboardBackgroundDimmed2(){
		return ColorManager.getInstance().getSwtColor(new RGB(255, 255, 255));
	}
}

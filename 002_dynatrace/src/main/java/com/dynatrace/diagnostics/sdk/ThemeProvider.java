package com.dynatrace.diagnostics.sdk;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

/**
 * The client's themes (default and night), which of them applies, and its colors.
 */
public interface ThemeProvider {

	/** Whether the default theme applies (else the night theme). */
	boolean isDefaultThemeApplied();

	AbstractTheme getThemeDefault();

	AbstractTheme getThemeNight();

	Color getForegroundColor();

	Color getBackgroundColor();

	Color getToolbarBackgroundColor();

	/** Gives the control and all controls in it the colors. */
	void applyThemeRecursively(Control control, Color foregroundColor, Color backgroundColor);
}

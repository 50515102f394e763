/*
 * Checks how a menu button sizes itself when it is built. Its own grid data gets width and height
 * hints from the icon and text, and its parent's layout data is left alone. The test sets a static
 * display and theme provider on ClientUtils, and the teardown clears them.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ThemeProvider;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.theme.DefaultTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The first paint grows the button to the size of its icon and text. Needs a display (CI runs
 * under xvfb-run).
 */
class MenuButtonTest {

	private Shell shell;

	private Image icon;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
		if (icon != null) {
			icon.dispose();
		}
		// The theme provider and display set on ClientUtils are static, so they are cleared here
		// to keep them out of later tests.
		ClientUtils.setThemeProvider(null);
		ClientUtils.setDisplay(null);
	}

	/** The button's own hints take the measured size; the parent's layout data stays as it is. */
	@Test
	void firstPaintSizesTheButtonNotItsParent() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Display display;
		try {
			display = Display.getDefault();
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
			// abort throws, but the return lets the compiler treat display as assigned on the
			// lines below.
			return;
		}
		shell = new Shell(display);
		shell.setLayout(new GridLayout());
		ClientUtils.setDisplay(display);
		// The theme is the default one with a white background. The provider returns it for both
		// the default and the night theme and returns null for its own colours.
		final AbstractTheme theme = new DefaultTheme() {
			@Override
			public Color getBackgroundColor() {
				return display.getSystemColor(SWT.COLOR_WHITE);
			}
		};
		ClientUtils.setThemeProvider(new ThemeProvider() {
			public boolean isDefaultThemeApplied() { return true; }
			public AbstractTheme getThemeDefault() { return theme; }
			public AbstractTheme getThemeNight() { return theme; }
			public Color getForegroundColor() { return null; }
			public Color getBackgroundColor() { return null; }
			public Color getToolbarBackgroundColor() { return null; }
			public void applyThemeRecursively(Control control, Color foregroundColor, Color backgroundColor) { }
		});
		// The icon is 16 wide, so a width hint above 16 shows that the text adds to the measured
		// width.
		icon = new Image(display, 16, 16);
		Composite parent = new Composite(shell, SWT.NONE);
		parent.setLayout(new GridLayout());

		MenuButton button = new MenuButton(parent, SWT.NONE, icon, "Actions");

		// A parent with no layout data still has none after the button is built.
		assertNull(parent.getLayoutData());
		GridData hints = (GridData) button.getLayoutData();
		assertTrue(hints.widthHint > 16 && hints.heightHint >= 26, hints.widthHint + "x" + hints.heightHint);
		// The second parent has its own GridData. Its hints must stay at SWT.DEFAULT, and the
		// second button, with the same icon and text, must measure the same width as the first.
		GridData parentData = new GridData();
		Composite laidOut = new Composite(shell, SWT.NONE);
		laidOut.setLayout(new GridLayout());
		laidOut.setLayoutData(parentData);
		MenuButton second = new MenuButton(laidOut, SWT.NONE, icon, "Actions");
		assertEquals(SWT.DEFAULT, parentData.widthHint);
		assertEquals(SWT.DEFAULT, parentData.heightHint);
		assertEquals(hints.widthHint, ((GridData) second.getLayoutData()).widthHint);
	}
}

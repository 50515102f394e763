/*
 * Fills the warning bar's gradient from dark yellow on the left to light yellow on the right, with
 * black text. Both colors come from a color manager created for each component, and they are
 * released when the component is disposed.
 */
package com.dynatrace.diagnostics.browser.client.warnings;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Warning Composite, marked with the light Yellow color
 */
public final class WarningComponent extends AbstractComponent {

	private final ColorManager localColorManager;
	private final Color colorYellowDark;
	private final Color colorYellowLight;

	public WarningComponent(Composite parent, int style) {
		super(parent, style);

		// A manager per instance, so all colors this component obtained can be released together
		// on dispose.
		localColorManager = ColorManager.getInstance().createLocalManager();
		colorYellowDark = localColorManager.getSwtColor(new RgbColor(0xF2, 0xB1, 0x00));
		colorYellowLight = localColorManager.getSwtColor(new RgbColor(0xFF, 0xCE, 0x49));

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				localColorManager.releaseAllColors();
			}
		});

	}

	@Override
	public Color getForeground() {
		// AbstractComponent's text area also reads this, since its setForeground always takes the
		// component's foreground.
		return ClientConstants.BLACK;
	}

	@Override
	protected Color getBackgroundLeft() {
		return colorYellowDark;
	}

	@Override
	protected Color getbackgroundRight() {
		return colorYellowLight;
	}

}

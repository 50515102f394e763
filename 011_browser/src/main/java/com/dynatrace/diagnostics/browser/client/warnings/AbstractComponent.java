/*
 * Draws a horizontal two-color gradient into an image and uses it as the composite's background,
 * with a single read-only wrapping text area on top. The image is rebuilt on every resize.
 * Subclasses supply the left and right gradient colors and the foreground color. The outer and
 * inner color setters are overridden, so outside calls cannot change either color. setText shows
 * everything from the last line break onward in a smaller font, and the component disposes each
 * gradient image when it is replaced or when the component itself is disposed.
 */
package com.dynatrace.diagnostics.browser.client.warnings;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Abstract Composite Widget with support background color, text and gradient
 */
abstract class AbstractComponent extends Composite {

	/**
	 * Read-only, multi-line wrapping text area; its color setters are overridden so it always
	 * takes the component's foreground and keeps the inherited background.
	 */
	private final StyledText text;

	/**
	 * Current gradient image set as background; null until the first resize with a non-empty
	 * client area, then replaced on each later resize.
	 */
	private Image imageBackgroud;

	public AbstractComponent(Composite parent, int style) {
		super(parent, style);
		// Each resize redraws the gradient at the new size.
		addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				updateBackground();
			}
		});
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Disposes only the last gradient image; earlier ones are disposed in
				// updateBackground when they are replaced.
				if (imageBackgroud != null && !imageBackgroud.isDisposed()) {
					imageBackgroud.dispose();
				}
			}
		});
		// Children inherit the parent background, so the text area shows the gradient image rather
		// than a solid color.
		setBackgroundMode(SWT.INHERIT_DEFAULT);

		setLayout(GridLayoutFactory.swtDefaults().create());
		text = new StyledText(this, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP) {

			@Override
			public void setForeground(Color color) {
				// Ignores the passed color, so even the setForeground(null) call below yields the
				// subclass's getForeground.
				super.setForeground(AbstractComponent.this.getForeground());
			}

			@Override
			public void setBackground(Color color) {
			};
		};
		text.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(true, true).create());
		// Disabled so the text area takes no mouse or keyboard input.
		text.setEnabled(false);
		text.setForeground(null);
	}

	/**
	 * Empty overrides make outside color changes no-ops; colors come only from the abstract
	 * gradient getters and getForeground.
	 */
	@Override
	public void setForeground(Color color) {
	}

	@Override
	public void setBackground(Color color) {
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String text) {
		final int split;
		// Clears earlier styling so a smaller-font range from the previous text does not carry
		// over.
		this.text.setStyleRange(null);
		if (text == null) {
			this.text.setText("");
		} else {
			this.text.setText(text);
			split = text.lastIndexOf("\n");
			if (split >= 0) {
				StyleRange range = new StyleRange();
				// Example: for "Disk low\nDetails", split is 8 and length is 16 - 8 = 8, so the
				// line break and "Details" get the smaller font; text without a line break keeps
				// one font.
				range.start = split;
				range.length = text.length() - split;
				range.font = ClientConstants.FONT_SYSTEM_MINUS_1_NORMAL;
				this.text.setStyleRange(range);
			}
		}
	}

	private void updateBackground() {
		final Image oldImageBackground;
		final Display display;
		final Rectangle clientArea;
		final GC gc;
		oldImageBackground = imageBackgroud;
		display = getDisplay();
		clientArea = getClientArea();
		// A zero-size image cannot be created, so the old image stays in use until a later resize.
		if (clientArea.width <= 0 || clientArea.height <= 0) {
			return;
		}
		imageBackgroud = new Image(display, clientArea.width, clientArea.height);
		gc = new GC(imageBackgroud);
		try {
			gc.setForeground(getBackgroundLeft());
			gc.setBackground(getbackgroundRight());
			// The last argument false gives a horizontal gradient from the left color (GC
			// foreground) to the right color (GC background).
			gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, false);
		} finally {
			gc.dispose();
		}
		// The new image is installed before the old one is disposed, so the composite never refers
		// to a disposed image.
		setBackgroundImage(imageBackgroud);
		if (oldImageBackground != null) {
			oldImageBackground.dispose();
		}
	}

	/** Background Color for Gradient at Left position */
	protected abstract Color getBackgroundLeft();

	/** Background Color for Gradient at Right position */
	protected abstract Color getbackgroundRight();

}

/*
 * Wraps a push button whose image is a small square filled with the current color and outlined in
 * the system's dark shadow color. A click opens the system color dialog on the current color. A
 * different color picked there repaints the button through setRGB and is then passed to every
 * listener. The swatch image belongs to this object and is replaced on each repaint. It is freed
 * when the button is disposed.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;

import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * A button that shows a color as a small filled square; a click opens the color dialog, and the
 * color picked there becomes the button's color and is told to the listeners.
 */
public class ColorChooser {

	/**
	 * Size of the swatch image in pixels.
	 */
	private static final int IMAGE_WIDTH = 24;
	private static final int IMAGE_HEIGHT = 12;

	private final Button button;
	private final List<ColorChangeListener> listeners = new ArrayList<ColorChangeListener>();
	private RGB rgb;
	private Image image;

	public ColorChooser(RGB rgb, Composite parent) {
		this.rgb = rgb;
		button = new Button(parent, SWT.PUSH);
		button.addListener(SWT.Selection, e -> chooseColor());
		// SWT images are not freed with the widget that shows them, so the swatch is disposed
		// along with the button.
		button.addListener(SWT.Dispose, e -> disposeImage());
		updateImage();
	}

	private void chooseColor() {
		ColorDialog dialog = new ColorDialog(button.getShell());
		dialog.setRGB(rgb);
		RGB chosen = dialog.open();
		// open returns null when the dialog is cancelled; picking the same color changes nothing
		// and tells no listener.
		if (chosen != null && !chosen.equals(rgb)) {
			setRGB(chosen);
			// Iterates a copy, so a listener that adds a listener while being told does not break
			// the loop.
			for (ColorChangeListener listener : new ArrayList<ColorChangeListener>(listeners)) {
				listener.colorChanged(chosen);
			}
		}
	}

	private void updateImage() {
		// Frees the previous swatch before making the next, so only one image is held at a time.
		disposeImage();
		image = new Image(button.getDisplay(), IMAGE_WIDTH, IMAGE_HEIGHT);
		GC gc = new GC(image);
		try {
			// A null color is drawn as black; the Color is disposed once the fill has been
			// painted.
			Color color = new Color(button.getDisplay(), rgb == null ? new RGB(0, 0, 0) : rgb);
			gc.setBackground(color);
			gc.fillRectangle(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
			gc.setForeground(button.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			// drawRectangle covers width + 1 pixels, so the outline uses 23 by 11 to stay inside
			// the 24 by 12 image.
			gc.drawRectangle(0, 0, IMAGE_WIDTH - 1, IMAGE_HEIGHT - 1);
			color.dispose();
		} finally {
			gc.dispose();
		}
		button.setImage(image);
	}

	private void disposeImage() {
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		image = null;
	}

	public RGB getRGB() {
		return rgb;
	}

	/** Shows the color; the listeners are not told. */
	public void setRGB(RGB rgb) {
		this.rgb = rgb;
		// After the button is disposed only the field changes, and no image is made.
		if (!button.isDisposed()) {
			updateImage();
		}
	}

	public RgbColor getColorAsRgbColor() {
		return rgb == null ? null : new RgbColor(rgb.red, rgb.green, rgb.blue);
	}

	public Button getButton() {
		return button;
	}

	public void addColorChangeListener(ColorChangeListener listener) {
		listeners.add(listener);
	}

	public void addFocusListener(FocusListener listener) {
		button.addFocusListener(listener);
	}
}

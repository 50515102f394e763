/*
 * Draws the current frame of a canvas spinner centred in the canvas client area, repainting the
 * saved underground image or the canvas background first. start queues this drawer on the canvas
 * display's UI thread.
 */
package com.dynatrace.diagnostics.sdk.ui.components.spinner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/** Draws the frames of a {@link CanvasSpinner} centred on its canvas, over the underground copy. */
public final class CanvasSpinnerDrawer extends AbstractSpinnerDrawer {

	public CanvasSpinnerDrawer(CanvasSpinner spinner) {
		super(spinner);
	}

	@Override
	void drawFrame() {
		if (!spinner.isDrawingPossible()) {
			return;
		}
		CanvasSpinner canvasSpinner = (CanvasSpinner) spinner;
		Canvas canvas = canvasSpinner.getCanvas();
		// Frame index comes from the shared clock, e.g. 1234 ms gives (1234 / 50) % 24 = 0.
		Image frame = spinner.getFrames()[SimpleAbstractSpinner.getRefreshSpinnerFrameIndex()];
		if (frame == null || frame.isDisposed()) {
			return;
		}
		Rectangle area = canvas.getClientArea();
		Point size = canvasSpinner.getAnimationSize();
		// Width 100 with a 24-pixel animation gives x = area.x + 38.
		int x = area.x + (area.width - size.x) / 2;
		int y = area.y + (area.height - size.y) / 2;
		GC gc = new GC(canvas);
		try {
			// Painting the background first covers the previous frame, so antialiased edges do not
			// pile up.
			Image background = spinner.getUndergroundBackground();
			if (background != null && !background.isDisposed()) {
				Rectangle under = spinner.getUndergroundRectangle();
				gc.drawImage(background, under == null ? 0 : under.x, under == null ? 0 : under.y);
			} else {
				gc.setBackground(canvas.getBackground());
				gc.fillRectangle(x, y, size.x, size.y);
			}
			gc.setAntialias(SWT.ON);
			gc.drawImage(frame, x, y);
		} finally {
			// A GC holds a native resource, so it is released even when drawing throws.
			gc.dispose();
		}
	}

	@Override
	void start() {
		Canvas canvas = ((CanvasSpinner) spinner).getCanvas();
		if (canvas != null && !canvas.isDisposed()) {
			// A disposed canvas queues nothing.
			canvas.getDisplay().asyncExec(this);
		}
	}
}

/*
 * Animates a spinner on its own Canvas, which shows the background of the covered area and is
 * raised above its siblings while spinning and lowered below them when stopped. The constructor
 * loads 24 frames for the given animation size through an image manager local to the canvas.
 * setProperties supplies the covered rectangle and background, and each start creates a new
 * CanvasSpinnerDrawer.
 */
package com.dynatrace.diagnostics.sdk.ui.components.spinner;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public final class CanvasSpinner extends AbstractSpinner {

	// properties
	private Point animationSize = new Point(128, 128);
	private Canvas canvas;
	private ImageManager imageManager;

	public CanvasSpinner(Canvas canvas, Point animationSize) {
		this.canvas = canvas;
		this.animationSize = animationSize;

		imageManager = ImageManager.instance().createLocalManager(canvas);

		// For example, a 32 by 24 animation gives "32x24", which is filled into the path pattern
		// together with each frame index from 0 to 23.
		String sizeString = String.valueOf(animationSize.x) + "x" + String.valueOf(animationSize.y);

		for (int i = 0; i < 24; ++i) {
			String path = TextUtils.merge("components/spinner_{0}_{1}.png", sizeString, i);
			frameReferences[i] = new ImageReference(path);
			frames[i] = imageManager.createImage(frameReferences[i]);
		}
	}

	public void setProperties(Rectangle undergroundRectangle, Image undergroundBackground) {
		if (undergroundRectangle == null) {
			throw new IllegalArgumentException();
		}

		this.undergroundRectangle = undergroundRectangle;
		if (undergroundBackground != null) {
			// The old background is disposed only when a different image replaces it, so passing
			// the same image again keeps it alive; a null background leaves the current one in
			// place.
			if (this.undergroundBackground != null && this.undergroundBackground != undergroundBackground
					&& !this.undergroundBackground.isDisposed()) {
				this.undergroundBackground.dispose();
			}
			this.undergroundBackground = undergroundBackground;
			if (canvas != null && !canvas.isDisposed()) {
				canvas.setBackgroundImage(this.undergroundBackground);
			}
		}
	}

	@Override
	protected void internalStartDrawing() {
		if (isDisposed()) {
			return;
		}

		drawer = new CanvasSpinnerDrawer(this);
		if (canvas != null && !canvas.isDisposed()) {
			// moveAbove(null) puts the canvas on top of its siblings so the spinner covers the
			// area; internalStopDrawing reverses this with moveBelow(null).
			canvas.moveAbove(null);
		}
	}

	@Override
	protected void internalStopDrawing() {
		if (canvas != null && !canvas.isDisposed()) {
			canvas.moveBelow(null);
		}
	}

	@Override
	protected boolean internalIsDrawingPossible() {
		boolean drawingPossible = true;

		if (isDisposed()) {
			drawingPossible = false;
		}

		if (canvas == null || canvas.isDisposed()) {
			drawingPossible = false;
		}

		// Whenever drawing is impossible, the canvas is lowered and the drawer stopped, so a
		// disposed spinner or canvas ends the animation loop.
		if (!drawingPossible) {
			if (canvas != null && !canvas.isDisposed()) {
				canvas.moveBelow(null);
			}
			drawer.stop();
		}

		return drawingPossible;
	}

	@Override
	protected void internalDispose() {
		// do nothing
	}

	public Point getAnimationSize() {
		return this.animationSize;
	}

	public Rectangle getRectangle() {
		return this.undergroundRectangle;
	}

	public Image getBackgroundImage() {
		return this.undergroundBackground;
	}

	public Canvas getCanvas() {
		return this.canvas;
	}
}

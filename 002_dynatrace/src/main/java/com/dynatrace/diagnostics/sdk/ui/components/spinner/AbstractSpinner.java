package com.dynatrace.diagnostics.sdk.ui.components.spinner;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A spinner drawn over something else (the "underground"): the area it covers and a copy of what
 * is there, which each frame is drawn on. A drawer ({@link AbstractSpinnerDrawer}) draws the
 * frames while drawing is possible; subclasses say how to start, stop and check that.
 */
public abstract class AbstractSpinner extends SimpleAbstractSpinner {

	protected Rectangle undergroundRectangle;
	protected Image undergroundBackground;
	protected AbstractSpinnerDrawer drawer;

	protected abstract void internalStartDrawing();

	protected abstract void internalStopDrawing();

	protected abstract boolean internalIsDrawingPossible();

	protected abstract void internalDispose();

	/** Starts the animation unless it runs already or the spinner is disposed. */
	@Override
	public void startDrawing() {
		if (isDisposed() || (drawer != null && !drawer.isStop())) {
			return;
		}
		internalStartDrawing();
	}

	@Override
	public void stopDrawing() {
		if (drawer != null) {
			drawer.stop();
		}
		internalStopDrawing();
	}

	public boolean isDrawing() {
		return drawer != null && !drawer.isStop();
	}

	/** Whether a frame can be drawn now (asked before each frame). */
	public boolean isDrawingPossible() {
		return !isDisposed() && internalIsDrawingPossible();
	}

	public Rectangle getUndergroundRectangle() {
		return undergroundRectangle;
	}

	public Image getUndergroundBackground() {
		return undergroundBackground;
	}

	public boolean isDisposed() {
		return isDisposed;
	}

	/** Stops the animation and releases the copy of the underground. */
	public void dispose() {
		if (isDisposed) {
			return;
		}
		if (drawer != null) {
			drawer.stop();
		}
		isDisposed = true;
		if (undergroundBackground != null && !undergroundBackground.isDisposed()) {
			undergroundBackground.dispose();
		}
		undergroundBackground = null;
		internalDispose();
	}
}

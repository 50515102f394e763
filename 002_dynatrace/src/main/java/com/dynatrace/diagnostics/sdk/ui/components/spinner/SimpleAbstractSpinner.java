package com.dynatrace.diagnostics.sdk.ui.components.spinner;

import org.eclipse.swt.graphics.Image;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * Base of the refresh spinners: the 24 frames of the animation (filled by subclasses) and
 * starting and stopping it. All spinners show the same frame at the same time
 * ({@link #getRefreshSpinnerFrameIndex()}), so they turn in step.
 */
public abstract class SimpleAbstractSpinner {

	/** The number of frames of the animation. */
	public static final int FRAME_COUNT = 24;
	/** The time one frame is shown, in milliseconds. */
	public static final int FRAME_MILLIS = 50;

	protected final ImageReference[] frameReferences = new ImageReference[FRAME_COUNT];
	protected final Image[] frames = new Image[FRAME_COUNT];
	protected boolean isDisposed;

	public abstract void startDrawing();

	public abstract void stopDrawing();

	public Image[] getFrames() {
		return frames;
	}

	/** The frame all spinners show now. */
	public static int getRefreshSpinnerFrameIndex() {
		return (int) ((System.currentTimeMillis() / FRAME_MILLIS) % FRAME_COUNT);
	}
}

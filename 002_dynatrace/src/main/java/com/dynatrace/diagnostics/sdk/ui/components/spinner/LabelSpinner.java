/*
 * Shows a 16x16 spinner animation as the image of a plain Label created in the given parent;
 * layout data, listeners and the cursor are passed on to that label while it passes UiUtils.check.
 * A nested drawer runs on the label's display and sets the frame at the shared refresh-spinner
 * index every 50 ms. It stops when told to, when the label is disposed, or when a frame image is
 * missing or disposed. A system property, read once, can switch the animation off.
 */
package com.dynatrace.diagnostics.sdk.ui.components.spinner;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.utils.MouseUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class LabelSpinner extends SimpleAbstractSpinner {

	private LabelSpinnerDrawer drawer;

	private Label label;

	private ImageManager imageManager;

	/**
	 * Created lazily by isSpinnerEnabled; null means the property has not been read yet.
	 */
	private AtomicBoolean enabled;

	public LabelSpinner(Composite parent) {

		imageManager = ImageManager.instance().createLocalManager(parent);

		String sizeString = "16x16";

		for (int i = 0; i < 24; ++i) {
			String path = TextUtils.merge("components/spinner_{0}_{1}.png", sizeString, i);
			frameReferences[i] = new ImageReference(path);
			frames[i] = imageManager.createImage(frameReferences[i]);
		}

		label = new Label(parent, SWT.NONE);
	}

	public void setLayoutData(Object data) {
		label.setLayoutData(data);
	}

	public void addListener(int eventType, Listener listener) {
		if (listener != null && UiUtils.check(label)) {
			label.addListener(eventType, listener);
		}
	}

	public void removeListener(int eventType, Listener listener) {
		if (listener != null && UiUtils.check(label)) {
			label.removeListener(eventType, listener);
		}
	}

	public void setCursor(Cursor cursor) {
		if (UiUtils.check(label)) {
			label.setCursor(cursor);
		}
	}

	public void addMouseUpRunnable(final Runnable action) {
		if (UiUtils.check(label)) {
			label.addListener(SWT.MouseUp, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// The action runs only when MouseUtils.isLeftMouseButtonInside accepts the
					// event, not on every mouse-up over the label.
					if (MouseUtils.isLeftMouseButtonInside(event, label)) {
						action.run();
					}
				}
			});
		}
	}

	@Override
	public void startDrawing() {
		if (!isSpinnerEnabled() || isSpinnerDisposed()) {
			return;
		}

		// A new drawer is made only when none exists or the last one has stopped, so repeated
		// starts never run two timer loops on one label.
		if (drawer == null || drawer.isStop()) {
			drawer = new LabelSpinnerDrawer(this);
		}
	}

	@Override
	public void stopDrawing() {
		// While spinning is disabled no drawer is ever created, so there is nothing to stop.
		if (isSpinnerEnabled() && drawer != null) {
			drawer.stop();
		}
	}

	private boolean isReadyToDraw() {
		if (!UiUtils.check(label)) {
			return false;
		}

		for (Image frame : frames) {
			if (frame == null || frame.isDisposed()) {
				return false;
			}
		}

		return true;
	}

	private boolean isSpinnerEnabled() {
		if (enabled == null) {

			// Defaults to true when the property is absent; any value that Boolean.parseBoolean
			// does not read as true, e.g. "yes", turns the spinner off.
			enabled = new AtomicBoolean(true);

			String spinnerEnabled = System.getProperty("com.dynatrace.client.dashlet.refreshspinner.enabled");

			if (spinnerEnabled != null) {
				enabled.set(Boolean.parseBoolean(spinnerEnabled));
			}
		}

		return enabled.get();

	}

	private void markDisposed() {
		if (drawer != null) {
			drawer.stop();
		}
		isDisposed = true;
	}

	private boolean isSpinnerDisposed() {
		return isDisposed;
	}

	static private final class LabelSpinnerDrawer implements Runnable {

		final private LabelSpinner spinner;
		private boolean stopped;
		private DisposeListener disposeListener;

		public LabelSpinnerDrawer(LabelSpinner spinner) {

			this.spinner = spinner;

			// An unusable label yields a drawer that is already stopped and never scheduled, which
			// lets the next startDrawing replace it.
			if (UiUtils.check(spinner.label)) {

				final Display display = spinner.label.getDisplay();

				disposeListener = new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						LabelSpinnerDrawer.this.stop();
					}
				};
				spinner.label.addDisposeListener(disposeListener);

				// The first frame runs asynchronously on the UI thread; run schedules later frames
				// with timerExec.
				display.asyncExec(this);
			} else {
				stopped = true;
			}
		}

		public void stop() {
			stopped = true;
		}

		public boolean isStop() {
			return stopped;
		}

		@Override
		public void run() {
			if (!spinner.isReadyToDraw()) {
				stop();
			}

			if (!stopped && spinner != null && !spinner.isSpinnerDisposed()) {
				// The frame index comes from the static
				// SimpleAbstractSpinner.getRefreshSpinnerFrameIndex rather than a counter in this
				// drawer.
				spinner.label.setImage(spinner.getFrames()[SimpleAbstractSpinner.getRefreshSpinnerFrameIndex()]);
				spinner.label.getDisplay().timerExec(50, this);
			} else if (disposeListener != null && UiUtils.check(spinner.label)) {
				spinner.label.removeDisposeListener(disposeListener);
				disposeListener = null;
			}

		}

	}

}

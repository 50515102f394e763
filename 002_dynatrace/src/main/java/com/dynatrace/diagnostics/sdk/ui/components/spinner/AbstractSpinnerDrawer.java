/*
 * Base for spinner animators that run as a loop on the UI thread: start schedules the first run,
 * and each run draws one frame unless suspended, then schedules itself again 50 ms later until
 * stop is called.
 */
package com.dynatrace.diagnostics.sdk.ui.components.spinner;

import com.dynatrace.diagnostics.sdk.ClientUtils;

import org.eclipse.swt.widgets.Display;

public abstract class AbstractSpinnerDrawer implements Runnable {

	private boolean stopped;
	private boolean suspended;

	AbstractSpinner spinner = null;

	public AbstractSpinnerDrawer(AbstractSpinner spinner) {
		this.spinner = spinner;
		// start runs inside this constructor, before any subclass fields are initialized.
		start();
	}

	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}

	public void suspend() {
		suspended = true;
	}

	public void resume() {
		suspended = false;
	}

	@Override
	public void run() {
		if (!suspended) {
			if (!stopped) {
				drawFrame();
			}
		}
		if (!stopped) {
			Display display = ClientUtils.getDisplay();
			if (display != null && !display.isDisposed()) {
				display.timerExec(50, this);
			}
		}
	}

	abstract void start();

	abstract void drawFrame();

}

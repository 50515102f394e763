/*
 * Sets the control's native tooltip text after a 50 ms delay, cancelling any pending update first,
 * so a burst of show calls applies only the last text.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class NativeTooltip {

    private final Control control;

    private final ShowTooltipTask showTooltipTask = new ShowTooltipTask();

    public NativeTooltip(Control control) {
        this.control = control;
    }

    public void show(String text, int x, int y) {
        Display display = Display.getCurrent();
        // A negative delay cancels the pending run; Display.getCurrent is null off the UI thread,
        // so callers must be on it.
        display.timerExec(-1, showTooltipTask);
        showTooltipTask.setInfo(text);
        display.timerExec(50, showTooltipTask);
    }

    public void hide() {
        Display display = Display.getCurrent();
        display.timerExec(-1, showTooltipTask);
        showTooltipTask.setInfo(null);
    }

    private class ShowTooltipTask implements Runnable {

        private String text;

        public synchronized void setInfo(String text) {
            this.text = text;
        }

        public void run() {
            synchronized (this) {
                control.setToolTipText(text);
            }
        }

    }
}

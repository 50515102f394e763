/*
 * Shows styled text in a light-yellow tool shell that stays on top, takes no focus and is kept
 * inside its parent shell. The caller fills a StyledTextWriter, such as the one getWriter returns,
 * and passes it to show; after a 50 ms delay the task calls done on that writer, packs the shell
 * to the content and places it. hide cancels a pending show and hides the shell unless it has been
 * disposed.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import com.dynatrace.diagnostics.timeline.component.TimelineColors;
import com.dynatrace.diagnostics.browser.client.sdk.text.StyledTextView;
import com.dynatrace.diagnostics.browser.client.sdk.text.StyledTextWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class StyledTextTooltip {

    private final Shell parent;

    private final Shell shell;

    private final StyledTextView label;

    private final ShowTooltipTask showTooltipTask = new ShowTooltipTask();

    public StyledTextTooltip(Shell parent) {
        this.parent = parent;
        shell = new Shell(parent, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
        shell.setLayout(new GridLayout());
        shell.setBackground(TimelineColors.LIGHT_YELLOW);

        label = new StyledTextView(shell, SWT.NONE);
        label.setBackground(TimelineColors.LIGHT_YELLOW);

        shell.pack();
        shell.setVisible(false);
    }

    public void show(StyledTextWriter text, int x, int y) {
        Display display = Display.getCurrent();
        display.timerExec(-1, showTooltipTask);
        showTooltipTask.setInfo(text, x, y);
        display.timerExec(50, showTooltipTask);
    }

    public void hide() {
        Display display = Display.getCurrent();
        display.timerExec(-1, showTooltipTask);
        if (!shell.isDisposed()) {
            shell.setVisible(false);
        }
    }

    public StyledTextWriter getWriter() {
        return label.getWriter();
    }

    private class ShowTooltipTask implements Runnable {

        private StyledTextWriter writer;

        private int x, y;

        public synchronized void setInfo(StyledTextWriter writer, int x, int y) {
            this.writer = writer;
            this.x = x;
            this.y = y;
        }

        public void run() {
            int x, y;
            synchronized (this) {
                // done runs under the lock, and the position is copied to locals so it can be
                // adjusted without changing the stored values.
                writer.done();
                x = this.x;
                y = this.y;
            }

            shell.pack();

            // keep the tooltip inside the parent's bounds
            Point size = shell.getSize();
            Rectangle parentBounds = parent.getBounds();
            // Example: with the parent at x 0 and width 1000, a tooltip 300 wide at x 800
            // overflows (1100 > 1000) and moves to max(0, 690) = 690.
            if (x + size.x > parentBounds.x + parentBounds.width) {
                x = Math.max(parentBounds.x, parentBounds.x + parentBounds.width - size.x - 10);
            }

            // A tooltip running past the bottom moves above the requested point: with parent y 0
            // and height 800, a tooltip 100 high at y 750 moves to max(0, 750 - 100 - 42) = 608.
            if (y + size.y > parentBounds.y + parentBounds.height) {
                y = Math.max(parentBounds.y, y - size.y - (34 + 8));
            }

            shell.setLocation(x, y);
            shell.setVisible(true);
        }
    }

}

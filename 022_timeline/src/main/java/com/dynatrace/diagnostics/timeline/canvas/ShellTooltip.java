/*
 * Shows plain text in a small borderless shell that stays on top and takes no focus. show restarts
 * a 50 ms timer so rapid calls display only the last text and position, while hide cancels the
 * timer and hides the shell at once.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import com.dynatrace.diagnostics.timeline.component.TimelineColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ShellTooltip {

    private final Shell shell;

    private final Label label;

    private final ShowTooltipTask showTooltipTask = new ShowTooltipTask();

    public ShellTooltip(Shell parent) {
        shell = new Shell(parent, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
        shell.pack();
        shell.setLayout(new GridLayout());
        shell.setBackground(TimelineColors.WHITE);

        label = new Label(shell, SWT.NONE);
        label.setBackground(TimelineColors.WHITE);

        shell.setVisible(false);
    }

    public void show(String text, int x, int y) {
        Display display = Display.getCurrent();
        display.timerExec(-1, showTooltipTask);
        showTooltipTask.setInfo(text, x, y);
        display.timerExec(50, showTooltipTask);
    }

    public void hide() {
        Display display = Display.getCurrent();
        display.timerExec(-1, showTooltipTask);
        shell.setVisible(false);
    }

    private class ShowTooltipTask implements Runnable {

        private String text;

        private int x, y;

        public synchronized void setInfo(String text, int x, int y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }

        public void run() {
            synchronized (this) {
                // Text and position are read under the same lock setInfo writes with, so they
                // always come from the same call.
                label.setText(text);
                shell.setLocation(x, y);
            }
            // Packing after the text change sizes the shell to the new label before it is shown.
            shell.pack();
            shell.setVisible(true);
        }
    }

}

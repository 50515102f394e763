/*
 * Scrolls a ScrollableCanvas horizontally while the user drags, as a selection listener whose
 * started, changed and finished calls bracket one drag. started records the pointer x and shows a
 * grabbing cursor, each changed shifts the horizontal bar and the canvas origin by the pointer's
 * travel since the previous call, and finished restores the default cursor.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import com.dynatrace.diagnostics.timeline.component.ImageManager;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.ScrollBar;

public class CanvasDragger implements UserInteractionListener.SelectionListener {

    private ScrollableCanvas canvas;
    private Cursor grab;
    private int prevX;

    public CanvasDragger(ScrollableCanvas canvas) {
        this.canvas = canvas;

        ImageData data = ImageManager.getImageData("grabbing.gif");
        if (data != null) {
            // The hotspot is at (6,0) of the image, and the cursor is freed when the canvas
            // control is disposed; if the image can't be loaded, grab stays null and the default
            // cursor shows.
            grab = new Cursor(canvas.getDisplay(), data, 6, 0);
            canvas.getControl().addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    grab.dispose();
                }
            });
        } else {
            grab = null;
        }
    }

    public void started(int x, int y) {
        prevX = x;
        canvas.setCursor(grab);
    }

    public void changed(int x, int y, int width, int height) {
        ScrollBar hBar = canvas.getHorizontalBar();

        if (hBar != null) {
            int curX = x + width;
            // Example: prevX 100, pointer now at 130 and bar at 200 give offset -30, so newX is
            // 170; it is clamped to 0..maximum-thumb, written to both origin and bar, and redraw
            // forces a full repaint.
            int offsetX = prevX - curX;
            int newX = hBar.getSelection() + offsetX;
            int newLimitedX = Math.max(0, Math.min(newX, hBar.getMaximum() - hBar.getThumb()));
            canvas.setOriginX(-newLimitedX);
            hBar.setSelection(newLimitedX);
            canvas.redraw();
            // prevX moves only when a bar exists, so travel is always measured from the last
            // applied step.
            prevX = curX;
        }
    }

    public void finished(int x, int y, int width, int height) {
        canvas.setCursor(null);
    }

}

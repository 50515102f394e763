/*
 * Turns a horizontal drag on a ZoomableCanvas into a zoom: while dragging right it keeps the
 * dragged rectangle for the overlay, a drag finished to the right zooms to that section, and a
 * drag finished to the left resets the zoom. A drag that finishes with width 0 neither zooms nor
 * resets.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import org.eclipse.swt.graphics.Rectangle;

public class TimeSelector implements UserInteractionListener.SelectionListener {

    private Rectangle area;

    private final ZoomableCanvas canvas;

    public TimeSelector(ZoomableCanvas canvas) {
        this.canvas = canvas;
    }

    public void started(final int x, final int y) {}

    public void changed(int x, int y, int width, int height) {
        // Dragging left drops the rectangle, so isSelecting turns false and no highlight is drawn.
        if (width < 0) {
            area = null;
        } else {
            area = new Rectangle(x, y, width, height);
        }

        canvas.redrawOverlay();
    }

    public void finished(int x, int y, int width, int height) {
        if (width < 0) {
            area = null;
            canvas.zoomReset();
        } else
            if (width > 0) {
                if (width < 0) {
                    x += width;
                    width = -width;
                }

                // The start is converted to view space and any part left of view 0 is cut off:
                // viewX -10 with width 50 becomes viewX 0 with width 40.
                int viewX = ZoomableCanvas.pixelToView(x, canvas.origin.x);
                if (viewX < 0) {
                    width += viewX;
                    viewX = 0;
                }
                canvas.zoomToViewSection(viewX, width);
                area = null;
            }
    }

    public boolean isSelecting() {
        return area != null;
    }

    public int getX() {
        return area.x;
    }

    public int getY() {
        return area.y;
    }

    public int getWidth() {
        return area.width;
    }

    public int getHeight() {
        return area.height;
    }

}

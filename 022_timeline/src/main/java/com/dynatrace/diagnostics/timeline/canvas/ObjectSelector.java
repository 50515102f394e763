/*
 * Rubber-band selection of canvas annotations: each started, changed and finished call rebuilds
 * the selected data set from the overlay annotations that intersect the dragged rectangle, then
 * asks the canvas for an overlay-only redraw. The selection extender, if set, widens the set only
 * when the drag finishes. finished also clears the rectangle, so hasSelection turns false while
 * the selected objects stay available through contains and getData.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import com.dynatrace.diagnostics.timeline.component.SelectionExtender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;

public class ObjectSelector implements UserInteractionListener.SelectionListener {

    /**
     * Replaced with a new set, not mutated, on every call to extractSelectedObjects.
     */
    protected Set<Object> data;

    /**
     * Non-null only while a drag is in progress; getX through getHeight need it set.
     */
    protected Rectangle area;

    private final ZoomableCanvas canvas;

    private SelectionExtender selectionExtender;

    public ObjectSelector(ZoomableCanvas canvas) {
        data = new HashSet<Object>();
        this.canvas = canvas;
    }

    public void setSelectionExtender(SelectionExtender selectionExtender) {
        this.selectionExtender = selectionExtender;
    }

    public void started(int x, int y) {
        extractSelectedObjects(x, y, 0, 0, false);
        canvas.redrawOverlay();
    }

    public void changed(int x, int y, int width, int height) {
        extractSelectedObjects(x, y, width, height, false);
        canvas.redrawOverlay();
    }

    public void finished(int x, int y, int width, int height) {
        extractSelectedObjects(x, y, width, height, true);
        area = null;
        canvas.redrawOverlay();
    }

    private void extractSelectedObjects(int x, int y, int width, int height, boolean extendSelection) {
        // Normalizes a drag up or to the left: x 100 with width -40 becomes x 60 with width 40,
        // and the same for y and height.
        if (width < 0) {
            x += width;
            width = -width;
        }

        if (height < 0) {
            y += height;
            height = -height;
        }

        area = new Rectangle(x, y, width, height);

        Set<Object> directlySelected = new HashSet<Object>();
        for (CanvasAnnotation annotation : canvas.overlays) {
            if (area.intersects(annotation.x, annotation.y, annotation.width, annotation.height)) {
                directlySelected.add(annotation.data);
            }
        }

        if (extendSelection && selectionExtender != null) {
            data = selectionExtender.extendSelection(directlySelected);
        } else {
            data = directlySelected;
        }
    }

    public boolean hasSelection() {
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

    public boolean hasSelectedObjects() {
        return !data.isEmpty();
    }

    public boolean contains(Object o) {
        return data.contains(o);
    }

    /**
     * Returns a copy, so callers can't change the selection through the list.
     */
    public List<Object> getData() {
        return new ArrayList<Object>(data);
    }

}

package com.dynatrace.diagnostics.timeline.canvas;

import java.util.List;

/**
 * A tooltip, a 'hover thing'.
 * 
 */
public interface Tooltip {

    /**
     * data holds the annotations under the pointer and may be empty. x and y are display
     * coordinates.
     */
    public void show(List<CanvasAnnotation> data, int x, int y);

    public void hide();

}

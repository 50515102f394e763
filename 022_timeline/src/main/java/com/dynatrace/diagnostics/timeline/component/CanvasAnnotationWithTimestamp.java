/*
 * Canvas annotation that also carries a model time value, stored as an immutable public field
 * alongside the data and bounds passed to CanvasAnnotation.
 */
package com.dynatrace.diagnostics.timeline.component;

import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;

public class CanvasAnnotationWithTimestamp extends CanvasAnnotation {

	public final long time;
	
	public CanvasAnnotationWithTimestamp(long time, Object data, int x, int y, int width, int height){
		// Defaults highlight to true.
		this(time, data, x, y, width, height, true);
	}
	
	public CanvasAnnotationWithTimestamp(long time, Object data, int x, int y, int width, int height, boolean highlight) {
		super(data, x, y, width, height, highlight);
		this.time = time;
	}

}

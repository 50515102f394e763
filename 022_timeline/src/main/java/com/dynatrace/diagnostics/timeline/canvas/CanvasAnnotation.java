package com.dynatrace.diagnostics.timeline.canvas;

/**
 * An area of a canvas, in pixels, that stands for a data object. The canvas collects annotations
 * while painting and uses them for hit testing, tooltips and selection. Only highlighted
 * annotations get an outline when the pointer is over them.
 */
public class CanvasAnnotation {

	public final Object data;

	public final int x;

	public final int y;

	public final int width;

	public final int height;

	public final boolean highlight;

	public CanvasAnnotation(Object data, int x, int y, int width, int height) {
		this(data, x, y, width, height, false);
	}

	public CanvasAnnotation(Object data, int x, int y, int width, int height, boolean highlight) {
		this.data = data;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.highlight = highlight;
	}

	/**
	 * Both edges count as inside, so a point on the bottom line of a section still lies in it.
	 */
	public boolean contains(int px, int py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	public boolean intersects(CanvasAnnotation other) {
		return other.x <= x + width && x <= other.x + other.width && other.y <= y + height && y <= other.y + other.height;
	}
}

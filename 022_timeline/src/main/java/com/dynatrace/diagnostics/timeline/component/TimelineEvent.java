/*
 * Immutable record of one event: caller data, time, precomputed view x, image and category image
 * names, tooltip text, and the dash pattern for its marker line.
 */
package com.dynatrace.diagnostics.timeline.component;

public class TimelineEvent {
	public final Object data;
	public final long time;
	public final int x;
	public final String image;
	public final String categoryImage;
	public final String tooltip;
	public final int[] line;

	public TimelineEvent(Object data, long time, int x, String image, String categoryImage, String tooltip, int [] line) {
		this.data = data;
		this.time = time;
		this.x = x;
		this.image = image;
		this.categoryImage = categoryImage;
		this.tooltip = tooltip;
		this.line = line;
	}
}

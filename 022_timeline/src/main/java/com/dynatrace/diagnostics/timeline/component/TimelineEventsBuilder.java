/*
 * Collects timed events for one graph row and draws them as icons with vertical marker lines.
 * addEvent stores each time relative to start and fixes its view x through the painter. paint
 * sorts events by x and groups neighbours lying within 16 of a group's running mean x into a
 * single icon. Every drawn icon also registers annotations on the timeline, which back its
 * tooltips.
 */
package com.dynatrace.diagnostics.timeline.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

public class TimelineEventsBuilder {
	private final long start;
	private final List<TimelineEvent> events;
	private final TimelineGraphPainter painter;
	private final TimelineComponent timeline;

	public TimelineEventsBuilder(TimelineComponent timeline, TimelineGraphPainter painter, long start) {
		this.timeline = timeline;
		this.start = start;
		this.painter = painter;
		this.events = new ArrayList<TimelineEvent>();
	}

	public void addEvent(Object data, long time, String image, String category, String tooltip, int [] line) {
		// x is computed now, so the painter's zoom at add time decides where the event is drawn.
		int x = painter.modelToView(time - start);
		events.add(new TimelineEvent(data, time - start, x, image, category, tooltip, line));
	}

	public void paint() {
		if (events.isEmpty()) {
			return;
		}
		// Sorts by x only; Collections.sort is stable, so events with equal x keep their insertion
		// order.
		Collections.sort(events, new Comparator<TimelineEvent>() {
			@Override
			public int compare(TimelineEvent a, TimelineEvent b) {
				if (a.x < b.x) {
					return -1;
				} else if (a.x > b.x) {
					return 1;
				}
				return 0;
			}
		});
		final int cEventWidth = 16;
		final int cEventMergeDistance = cEventWidth;
		int i = 0;
		while (i < events.size()) {
			TimelineEvent cur = events.get(i);
			i += 1;
			List<TimelineEvent> overlap = new ArrayList<TimelineEvent>();
			int sumX = cur.x;
			int cnt = 1;
			while (i < events.size()) {
				TimelineEvent next = events.get(i);
				// The check uses the group's running integer mean, so a group can creep right.
				// With x=0, 16 joins (mean 8), and then 24 also joins since 24 <= 8+16.
				if (next.x > sumX / cnt + cEventMergeDistance) {
					break;
				}
				sumX += next.x;
				cnt += 1;
				overlap.add(next);
				i += 1;
			}
			if (overlap.isEmpty()) {
				paintEvent(cur);
			} else {
				// cur is appended last, so events.get(0) in the merged painter is the second event
				// of the group.
				overlap.add(cur);
				paintEvent(overlap);
			}
		}
	}

	private void paintEvent(TimelineEvent event) {
		// Shifting left by 8 centres the 16-pixel icon on the event x.
		int imageX = painter.viewToPixel(event.x - 8, painter.x);
		// topAlign
		int imageY = painter.viewToPixel(2, painter.curY);

		// Draw dash-style line around event
		painter.gc.setLineDash(event.line);
		painter.sectionLineAtPixel(event.x);
		painter.gc.setLineDash(null);

		// Draw event icon
		Image image = ImageManager.getImage(event.image);
		if (image != null) {
			painter.gc.drawImage(image, imageX, imageY);
			// Add tooltip
			if (event.tooltip != null) {
				// The payload is the event data, or the tooltip text when data is null; nothing is
				// added unless both the image and the tooltip exist.
				timeline.addAnnotation(new CanvasAnnotationWithTimestamp(event.time, event.data != null ? event.data : event.tooltip, imageX, imageY, 16, 16, false));
			}
		}
	}

	private void paintEvent(List<TimelineEvent> events) {
		int sumX = 0;
		Set<String> images = new HashSet<String>();
		Set<String> categoryImages = new HashSet<String>();
		for (TimelineEvent e : events) {
			images.add(e.image);
			categoryImages.add(e.categoryImage);
			sumX += e.x;
		}
		// The icon and line for a group sit at the integer mean x of its members.
		int avgX = sumX / events.size();
		int imageX = painter.viewToPixel(avgX - 8, painter.x);
		// topAlign
		int imageY = painter.viewToPixel(2, painter.curY);
		// Mixed images get a dash of 6 on and 6 off; otherwise the first event's own pattern is
		// used.
		if (images.size() > 1) {
			painter.gc.setLineDash(new int[] {6, 6});
		} else {
			painter.gc.setLineDash(events.get(0).line);
		}
		painter.sectionLineAtPixel(avgX);
		painter.gc.setLineDash(null);
		Image image;
		// Mixed images that share one category show that category image; mixed categories show
		// multiple_events.png.
		if (images.size() > 1) {
			if (categoryImages.size() == 1) {
				image = ImageManager.getImage(categoryImages.iterator().next());
			} else {
				image = ImageManager.getImage("multiple_events.png");
			}
		} else {
			image = ImageManager.getImage(events.get(0).image);
		}
		if (image != null) {
			painter.gc.drawImage(image, imageX, imageY);
		}

		// Add tooltip
		for (TimelineEvent e : events) {
			// Every event in the group registers the same 16x16 box at the shared icon position.
			timeline.addAnnotation(new CanvasAnnotationWithTimestamp(e.time, e.data != null ? e.data : e.tooltip, imageX, imageY, 16, 16, false));
		}
	}
}

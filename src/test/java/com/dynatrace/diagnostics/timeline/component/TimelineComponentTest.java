package com.dynatrace.diagnostics.timeline.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Draws one row per interval in the timeline graph and reads the drawn pixels back. Needs a
 * display and GTK 3 (CI runs the tests under xvfb-run); skipped without them.
 */
class TimelineComponentTest {

	private static final long MODEL_WIDTH = 1000;

	/** start and duration of each interval, in model units; one row each */
	private static final long[][] INTERVALS = { { 100, 300 }, { 500, 400 } };

	private static final RGB FILL = new RGB(200, 0, 0);

	private Display display;
	private Shell shell;

	@BeforeEach
	void openShell() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			display = Display.getDefault();
		} catch (SWTError | LinkageError e) {
			// no X server, or no GTK 3 for the SWT native library
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(800, 400);
	}

	@AfterEach
	void closeShell() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void drawsOneRowPerInterval() {
		final Color fill = new Color(display, FILL);
		final Color border = new Color(display, 0, 0, 200);
		final List<String> items = Arrays.asList("first", "second");

		TimelineComponent timeline = new TimelineComponent() {
			@Override
			protected void paintLabels(TimelineLabelsPainter lp) {
				lp.section("requests", INTERVALS.length);
			}

			@Override
			protected void paintGraph(TimelineGraphPainter gp) {
				gp.section("requests", INTERVALS.length);
				for (int i = 0; i < INTERVALS.length; i++) {
					gp.paintRectangle(items.get(i), INTERVALS[i][0], INTERVALS[i][1], 0, fill, border);
					gp.nextRow();
				}
			}
		};
		show(timeline, MODEL_WIDTH);

		// every painted interval is registered for hit testing
		assertEquals(items, timeline.getCurrentTimeframe());

		Control graph = timeline.getGraphControl();
		ImageData data = printGraph(graph);

		// scale as set by setModelWidth: the client width less a 10 pixel margin over the model
		double scale = (double) (graph.getBounds().width - 10) / MODEL_WIDTH;
		for (int row = 0; row < INTERVALS.length; row++) {
			// the first section starts at y 10, rows are 20 pixels high
			int y = 10 + row * 20 + 10;
			int first = -1, last = -1;
			for (int x = 0; x < data.width; x++) {
				if (FILL.equals(data.palette.getRGB(data.getPixel(x, y)))) {
					if (first < 0) {
						first = x;
					}
					last = x;
				}
			}
			int start = (int) (INTERVALS[row][0] * scale);
			int end = start + (int) (INTERVALS[row][1] * scale);
			assertTrue(first >= 0, "row " + row + " has no filled pixels");
			assertTrue(Math.abs(first - (start + 1)) <= 1, "row " + row + " starts at " + first + ", expected " + (start + 1));
			assertTrue(Math.abs(last - (end - 1)) <= 1, "row " + row + " ends at " + last + ", expected " + (end - 1));
		}
		fill.dispose();
		border.dispose();
	}

	@Test
	void paintsGroupOfEventsWithUnknownImage() {
		TimelineComponent timeline = new TimelineComponent() {
			@Override
			protected void paintLabels(TimelineLabelsPainter lp) {
				lp.section("events", 1);
			}

			@Override
			protected void paintGraph(TimelineGraphPainter gp) {
				gp.section("events", 1);
				TimelineEventsBuilder events = new TimelineEventsBuilder(this, gp, 0);
				// two events at one time form a group; no image of that name exists
				events.addEvent("first", 500, "unknown.png", "unknown.png", null, null);
				events.addEvent("second", 500, "unknown.png", "unknown.png", null, null);
				events.paint();
			}
		};
		show(timeline, MODEL_WIDTH);

		// the paint completes: both events are registered for hit testing
		assertEquals(Arrays.asList("second", "first"), timeline.getCurrentTimeframe());
	}

	@Test
	void drawsAxisScaleAtOneMicrosecondResolution() {
		TimelineComponent timeline = new TimelineComponent() {
			@Override
			protected void paintLabels(TimelineLabelsPainter lp) {
				lp.section("requests", 1);
			}

			@Override
			protected void paintGraph(TimelineGraphPainter gp) {
				gp.section("requests", 1);
			}
		};
		// 10 model units over the whole width: the axis steps by 1
		show(timeline, 10);

		ImageData data = printGraph(timeline.getGraphControl());

		// the axis of a one-row section at y 10 lies at y 33; only major ticks reach y 27
		int y = 27;
		RGB background = data.palette.getRGB(data.getPixel(1, y));
		int ticks = 0;
		for (int x = 1; x < data.width; x++) {
			if (!background.equals(data.palette.getRGB(data.getPixel(x, y)))
					&& background.equals(data.palette.getRGB(data.getPixel(x - 1, y)))) {
				ticks++;
			}
		}
		assertTrue(ticks >= 9, "axis shows " + ticks + " major ticks");
	}

	/** Shows the timeline in the shell at the given model width and lets it paint. */
	private void show(TimelineComponent timeline, long modelWidth) {
		timeline.createContent(shell, SWT.NONE);
		shell.open();
		pump();
		timeline.setModelWidth(modelWidth);
		timeline.redraw();
		pump();
	}

	/** The pixels the graph control prints. */
	private ImageData printGraph(Control graph) {
		Point size = graph.getSize();
		Image image = new Image(display, size.x, size.y);
		GC gc = new GC(image);
		graph.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	private void pump() {
		long until = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < until) {
			while (display.readAndDispatch()) {
				// handle all pending events
			}
			display.update();
		}
	}
}

/*
 * Draws each TrafficLightIcon implementation, and the incident icon, into a small ARGB image
 * within a zero-sized rectangle, passing null as the third argument. The only requirement is that
 * no exception is thrown.
 */
package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.incident.IncidentTrafficLightIcon;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Draws the traffic light icons into an image (no display needed).
 */
class TrafficLightIconTest {

	/** The plot crops 2 px off each side, so a 4 px cell leaves this empty area. */
	private static final Rectangle2D COLLAPSED = new Rectangle2D.Double(2, 2, 0, 0);

	@Test
	void everyIconDrawsIntoCollapsedArea() {
		// Holds one instance of each icon class; a new icon class is covered only once it is added
		// here.
		TrafficLightIcon[] icons = { new NodataTrafficLightIcon(), new DownTrafficLightIcon(),
				new EmptyTrafficLightIcon(), new InfoIncidentTrafficLightIcon(), new OKTrafficLightIcon(),
				new WarningTrafficLightIcon(), new SevereTrafficLightIcon(), new NoThresholdTrafficLightIcon() };
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		for (TrafficLightIcon icon : icons) {
			// Each icon gets its own Graphics2D, disposed in finally even when the assertion
			// fails, so graphics state from one icon cannot reach the next.
			Graphics2D g2 = image.createGraphics();
			try {
				// The icon's simple class name labels a failure.
				assertDoesNotThrow(() -> icon.draw(g2, COLLAPSED, null), icon.getClass().getSimpleName());
			} finally {
				g2.dispose();
			}
		}
	}

	@Test
	void incidentIconDrawsIntoCollapsedArea() {
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		try {
			// Draws the incident icon with the states warning and informational on the same empty
			// area.
			assertDoesNotThrow(() -> new IncidentTrafficLightIcon().drawIncidentIcon(g2, COLLAPSED, null,
					ThresholdState.warning, ThresholdState.informational));
		} finally {
			g2.dispose();
		}
	}
}

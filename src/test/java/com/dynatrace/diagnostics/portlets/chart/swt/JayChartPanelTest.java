/*
 * Checks that one single click on each of two chart panels sharing one chart is not taken as a
 * double click by either panel's detection strategy.
 */
package com.dynatrace.diagnostics.portlets.chart.swt;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.Test;

/**
 * Double-click detection of the chart panel (no display needed).
 */
class JayChartPanelTest {

	@Test
	void clicksOnTwoPanelsAreNoDoubleClick() {
		JFreeChart chart = new JFreeChart(new XYPlot());
		ChartEntity entity = new ChartEntity(new Rectangle(0, 0, 20, 20));
		JayChartPanel first = new JayChartPanel(chart);
		JayChartPanel second = new JayChartPanel(chart);
		// Both clicks have the same time, button, click count of one and position inside the 20x20
		// entity; only the panel they come from differs.
		MouseEvent click = new MouseEvent(first, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
		MouseEvent otherClick = new MouseEvent(second, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);

		assertFalse(first.getDoubleClickDetectionStrategy().isDoubleClick(click, new ChartMouseEvent(chart, click, entity)));
		assertFalse(second.getDoubleClickDetectionStrategy().isDoubleClick(otherClick, new ChartMouseEvent(chart, otherClick, entity)));
	}
}

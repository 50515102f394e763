/*
 * Builds a UserExperienceChartPainter pie chart in a throwaway Shell, gives it two values with
 * their labels and colors, and reads the resulting ChartContainer back. The first test checks the
 * dataset values by position. The second selects a slice through the chart's selection support and
 * expects the painter's click listener to receive that slice's label as the row. Each test skips
 * itself when no display can be opened, and close() disposes the shell it created.
 */
package com.dynatrace.diagnostics.browser.client.sdk.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.browser.client.views.userexperience.UserExperienceChartPainter;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The User Experience Report's pie chart gets the values the view gives it as the sizes of its
 * slices. Needs a display (CI runs under xvfb-run).
 */
class DynaChartPainterTest {

	/**
	 * Set per test only once a display has been opened; it stays null when the test is skipped,
	 * which close() checks before disposing.
	 */
	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void slicesHoldTheValuesOfTheChart() {
		// Skips instead of failing when no X display is named, because the Shell constructor below
		// needs one.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			// Even with DISPLAY set, opening the default display or loading the native SWT library
			// can still fail, so those errors also skip the test instead of failing it.
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new GridLayout());
		UserExperienceChartPainter painter = new UserExperienceChartPainter();
		// createChart has to come before updateChart and getComposite, because it builds the chart
		// composite inside the shell.
		painter.createChart(shell, ChartPainter.ChartType.PIECHART);
		Map<String, RgbColor> colors = new LinkedHashMap<String, RgbColor>();
		colors.put("Web 2.0 Actions", new RgbColor(255, 0, 0));
		colors.put("Page Views", new RgbColor(0, 0, 255));

		// Values and labels pair by index, so the dataset should hold 2 at position 0 ("Web 2.0
		// Actions") and 3 at position 1 ("Page Views").
		painter.updateChart(new double[] { 2, 3 }, new String[] { "Web 2.0 Actions", "Page Views" }, colors, 0);

		ChartContainer chart = (ChartContainer) painter.getComposite();
		assertEquals(2.0, chart.getDataset().getValue(0).doubleValue(), 0.0);
		assertEquals(3.0, chart.getDataset().getValue(1).doubleValue(), 0.0);
	}

	@Test
	void clickOnTheFirstSliceNamesItsLabel() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new GridLayout());
		UserExperienceChartPainter painter = new UserExperienceChartPainter();
		painter.createChart(shell, ChartPainter.ChartType.PIECHART);
		Map<String, RgbColor> colors = new LinkedHashMap<String, RgbColor>();
		colors.put("Web 2.0 Actions", new RgbColor(255, 0, 0));
		colors.put("Page Views", new RgbColor(0, 0, 255));
		painter.updateChart(new double[] { 2, 3 }, new String[] { "Web 2.0 Actions", "Page Views" }, colors, 0);
		// A one-element array lets the anonymous listener hand the label back to the test method.
		final String[] clicked = new String[1];
		painter.addClickListener(new ChartPainter.ClickListener() {
			@Override
			public void clicked(String row, String category) {
				clicked[0] = row;
			}
		});

		ChartContainer chart = (ChartContainer) painter.getComposite();
		// The slice is addressed by a name-based UUID built from its label's bytes. The assertion
		// follows right away, so the selection must reach the click listener synchronously.
		chart.getSelectionAware().select(UUID.nameUUIDFromBytes("Web 2.0 Actions".getBytes()));

		assertEquals("Web 2.0 Actions", clicked[0]);
	}
}

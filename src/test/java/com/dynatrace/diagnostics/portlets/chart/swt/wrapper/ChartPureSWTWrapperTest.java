/*
 * Checks that the canvas chart wrapper calls beforeRechart once when rechart is invoked on it
 * directly. The wrapper holds a pie chart with an empty dataset and is initialised before the
 * listener is added; its shell is disposed whether the test passes or fails.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartFactory;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.RechartListener;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The canvas chart wrapper's rechart listeners. Needs a display.
 */
class ChartPureSWTWrapperTest {

	@Test
	void rechartNotifiesRegisteredListener() {
		// Skips the test when no display is set or SWT cannot open one, instead of failing it.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = null;
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			// abort throws, so the try block below is reached only with a shell, and the finally
			// block never disposes null.
			Assumptions.abort("no display: " + e.getMessage());
		}
		try {
			ChartConfiguration configuration = new ChartConfiguration("chart");
			configuration.setChartType(ChartTypes.PIE_CHART);
			Chart<ChartSeriesDataset> chart = ChartFactory.createChartFromConfig(configuration);
			ChartPureSWTWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> wrapper =
					new ChartPureSWTWrapper<>(shell, SWT.NONE, chart);
			GenericChartDataset dataset = new GenericChartDataset(new ArrayList<GenericSeries>(), configuration);
			wrapper.init(dataset, configuration, dataset);
			final int[] before = new int[1];
			wrapper.addRechartListener(new RechartListener() {
				public void beforeRechart() {
					// Counts calls; afterRechart is left empty because only the before
					// notification is checked.
					before[0]++;
				}

				public void afterRechart() {
				}
			});

			wrapper.rechart();

			assertEquals(1, before[0]);
		} finally {
			shell.dispose();
		}
	}
}

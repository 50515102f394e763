/*
 * Checks that the image chart wrapper passes rechart, double-click and mouse-move events to the
 * listeners registered on it. Before each test a new shell is opened and a wrapper around a pie
 * chart with an empty dataset is built and initialised; after each test the shell is disposed
 * together with the wrapper.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartFactory;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.RechartListener;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseDoubleClickListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseMoveListener;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.ChartMouseEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The image chart wrapper's listeners. Needs a display.
 */
class ChartImageWrapperTest {

	/**
	 * Stays null when no display could be opened, which the disposal step checks for.
	 */
	private Shell shell;
	private ChartImageWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> wrapper;

	@BeforeEach
	void createWrapper() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			// abort throws, so the wrapper is never built without a shell.
			Assumptions.abort("no display: " + e.getMessage());
		}
		ChartConfiguration configuration = new ChartConfiguration("chart");
		configuration.setChartType(ChartTypes.PIE_CHART);
		wrapper = new ChartImageWrapper<>(shell, SWT.NONE, ChartFactory.createChartFromConfig(configuration));
		GenericChartDataset dataset = new GenericChartDataset(new ArrayList<GenericSeries>(), configuration);
		wrapper.init(dataset, configuration, dataset);
	}

	@AfterEach
	void disposeShell() {
		// JUnit runs this even when the setup was aborted, when the shell is still null.
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void rechartNotifiesRegisteredListener() {
		final int[] before = new int[1];
		wrapper.addRechartListener(new RechartListener() {
			public void beforeRechart() {
				before[0]++;
			}

			public void afterRechart() {
			}
		});

		// Applying the configuration once is expected to announce exactly one rechart.
		wrapper.applyChartConfiguration();

		assertEquals(1, before[0]);
	}

	@Test
	void doubleClickNotifiesDoubleClickListener() {
		final int[] doubleClicks = new int[1];
		wrapper.addChartMouseDoubleClickListener(new ChartMouseDoubleClickListener() {
			@Override
			public void mouseDoubleClick(Event swtEvent, ChartMouseEvent event) {
				doubleClicks[0]++;
			}
		});

		// The event carries no coordinates or mouse state; the double-click listener is still
		// expected to be called exactly once.
		wrapper.notifyListeners(SWT.MouseDoubleClick, new Event());

		assertEquals(1, doubleClicks[0]);
	}

	@Test
	void mouseMoveNotifiesMoveListener() {
		final int[] moves = new int[1];
		wrapper.addChartMouseMoveListener(new ChartMouseMoveListener() {
			@Override
			public void mouseMove(Event swtEvent, ChartMouseEvent event) {
				moves[0]++;
			}

			// Left empty so only plain moves are counted; one move event should give exactly one
			// mouseMove call.
			@Override
			public void mouseDrag(Event swtEvent, ChartMouseEvent event) {
			}
		});

		wrapper.notifyListeners(SWT.MouseMove, new Event());

		assertEquals(1, moves[0]);
	}
}

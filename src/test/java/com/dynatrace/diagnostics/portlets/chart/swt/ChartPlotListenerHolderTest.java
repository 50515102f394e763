/*
 * Checks that two listener holders each deliver one after-draw notification to their own listener
 * only. The notifications run on the display thread, so the test drains the display's queue before
 * it reads the counters.
 */
package com.dynatrace.diagnostics.portlets.chart.swt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dynatrace.diagnostics.portlets.chart.swt.event.DrawListener;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Draw notifications queued on the display thread. Needs a display.
 */
class ChartPlotListenerHolderTest {

	@Test
	void eachHolderNotifiesItsOwnListeners() {
		// The test is skipped rather than failed when no display is set, or when SWT cannot load
		// its native code or open the display.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Display display = null;
		try {
			display = Display.getDefault();
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		final int[] afterDraws = new int[2];
		ChartPlotListenerHolder first = new ChartPlotListenerHolder();
		ChartPlotListenerHolder second = new ChartPlotListenerHolder();
		first.addDrawListener(counter(afterDraws, 0));
		second.addDrawListener(counter(afterDraws, 1));

		first.notifyDrawListenersAfterDrawSWT();
		second.notifyDrawListenersAfterDrawSWT();
		// readAndDispatch returns false once nothing is left to run; without this loop the queued
		// notifications would not run and both counters would stay zero.
		while (display.readAndDispatch()) {
		}
		// {1, 1} means each holder reached only its own listener; a listener notified by both
		// holders would count 2.
		assertArrayEquals(new int[] { 1, 1 }, afterDraws);
	}

	private static DrawListener counter(final int[] afterDraws, final int index) {
		return new DrawListener() {
			@Override
			public void beforeDraw() {
			}

			@Override
			public void afterDraw() {
				afterDraws[index]++;
			}
		};
	}
}

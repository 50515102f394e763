/*
 * Builds a vertical SashForm that holds a chart container and a plain composite, then hands both,
 * with a SashSettingsConfig, to ChartDisplayModeManager. Each display option set afterwards must
 * maximize the matching control, or none for chart and table. The manager therefore has to react
 * to later setDisplayOption calls on the same config object and not only read it once at
 * construction.
 */
package com.dynatrace.diagnostics.portlets.chart;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A chart dashlet's display mode: the sash of chart and measure table follows the display option
 * its sash settings fire. Needs a display.
 */
class ChartDisplayModeManagerTest {

	@Test
	void sashFollowsTheDisplayOption() {
		// The test is skipped rather than failed when DISPLAY is unset; shell creation below also
		// aborts on SWT errors or native link errors.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = null;
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		try {
			SashForm sash = new SashForm(shell, SWT.VERTICAL);
			ChartContainer chart = new ChartContainer(new ChartConfiguration(), sash, SWT.NONE);
			Composite table = new Composite(sash, SWT.NONE);
			SashSettingsConfig sashConfig = new SashSettingsConfig();
			sashConfig.setDisplayOption(SashSettingsConfig.DisplayOption.CHART);
			// Construction alone applies the current option: CHART maximizes the chart container.
			ChartDisplayModeManager manager = new ChartDisplayModeManager(sash, chart, table, sashConfig, new ActionKeyBinder());
			assertSame(chart, sash.getMaximizedControl());

			sashConfig.setDisplayOption(SashSettingsConfig.DisplayOption.CHART_AND_TABLE);
			// A null maximized control means both children share the sash.
			assertNull(sash.getMaximizedControl());
			sashConfig.setDisplayOption(SashSettingsConfig.DisplayOption.TABLE);
			assertSame(table, sash.getMaximizedControl());
			// In this sequence, toggling from TABLE returns to the shared view.
			manager.toggleDisplayMode();
			assertNull(sash.getMaximizedControl());
		} finally {
			// Disposing the shell also disposes the sash and its children.
			shell.dispose();
		}
	}
}

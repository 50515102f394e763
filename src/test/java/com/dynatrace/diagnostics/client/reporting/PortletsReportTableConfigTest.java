/*
 * Puts a table with one note dashlet on a shell, paints it, and judges the include box in the
 * enabled column by comparing its coloured pixels with those of a plain ticked check button on the
 * same shell. It then unticks the box with a Selection event and checks that the dashlet's report
 * config is no longer enabled. The shell is disposed after each test, even when an assertion
 * fails.
 */
package com.dynatrace.diagnostics.client.reporting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.dashboard.NotePortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The include boxes of the dashboard dialog's Reporting Details. Needs a display (CI runs under xvfb-run). */
class PortletsReportTableConfigTest {

	/**
	 * Kept in a field so close can dispose it whatever happens in the test.
	 */
	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	/** How many pixels of the control, as drawn, are coloured (a ticked box's mark and fill are). */
	private static int colouredPixels(Control control) {
		// An image the size of the control, into which print draws the control through the GC.
		Image image = new Image(control.getDisplay(), control.getSize().x, control.getSize().y);
		GC gc = new GC(image);
		control.print(gc);
		// The GC is disposed before the pixels are read and the image after, because both hold
		// native resources.
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		int coloured = 0;
		for (int x = 0; x < data.width; x++) {
			for (int y = 0; y < data.height; y++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				// A pixel counts as coloured when its largest and smallest channels differ by more
				// than 60, so grey, black and white never count: (200,120,40) differs by 160 and
				// counts, while (90,90,100) differs by 10 and does not.
				coloured += Math.max(rgb.red, Math.max(rgb.green, rgb.blue)) - Math.min(rgb.red, Math.min(rgb.green, rgb.blue)) > 60 ? 1 : 0;
			}
		}
		return coloured;
	}

	@Test
	void boxIsDrawnTickedForADashletInTheReportAndAClickLeavesItOut() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		// Creating a shell can still fail when DISPLAY is set, and abort marks the test skipped
		// instead of failed.
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new RowLayout());
		NotePortletConfig dashlet = new NotePortletConfig(null);
		final List<PortletConfig<?>> dashlets = Arrays.<PortletConfig<?>>asList(dashlet);
		ControlableTableComponent<PortletConfig<?>> table = new ControlableTableComponent<PortletConfig<?>>(shell, SWT.FULL_SELECTION);
		PortletsReportTableConfig config = new PortletsReportTableConfig();
		table.createTable(config);
		// The controller serves the same list the table is given as input.
		table.setVirtualTableController(new ControlableTableController<PortletConfig<?>>(config, false) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<PortletConfig<?>> getModelData() {
				return dashlets;
			}
		});
		table.setInput(dashlets);
		// A reference box on the same shell, ticked so its rendering shows what a ticked box looks
		// like in this theme.
		Button ticked = new Button(shell, SWT.CHECK);
		ticked.setSelection(true);
		shell.setSize(400, 150);
		shell.open();
		// Runs the event loop for one second so the shell and the table are painted before any
		// pixels are read.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shell.getDisplay().readAndDispatch();
		}

		// The cell editor of row 0 in the enabled column is a check button.
		Button box = (Button) table.getCellEditor(0, PortletsReportTableConfig.COLUMN_ENABLED);
		int tickedPixels = colouredPixels(ticked);
		Assumptions.assumeTrue(tickedPixels > 0, "the theme draws a ticked box without colour");
		// The box must show at least three quarters of the reference's coloured pixels: with 40 on
		// the reference, 30 or more on the box pass.
		assertTrue(colouredPixels(box) * 4 >= tickedPixels * 3, "drawn ticked");

		// setSelection fires no event, so the Selection event is sent by hand for the table to
		// update the dashlet.
		box.setSelection(false);
		box.notifyListeners(SWT.Selection, null);
		assertFalse(dashlet.getReportConfig().isEnabled());
	}
}

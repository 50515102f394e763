/*
 * Drives the row count status message of ClientUtils through a proxy IStatusLineManager that
 * records each setMessage string. It checks the wording for plural and singular counts, with and
 * without a selection. The display's event queue is drained before asserting, so messages posted
 * to it have arrived.
 */
package com.dynatrace.diagnostics.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The status line tells the rows of the active table and the selected ones as a message. Needs a display (CI runs
 * under xvfb-run).
 */
class ClientUtilsStatusLineTest {

	@Test
	void rowCountsReadAsAMessage() {
		// The test is skipped rather than failed when no display is set or SWT cannot open one.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Display display;
		try {
			display = Display.getDefault();
		} catch (SWTError | LinkageError e) {
			// abort throws; the return is there only so that display counts as definitely assigned
			// afterwards.
			Assumptions.abort("no display: " + e.getMessage());
			return;
		}
		List<String> messages = new ArrayList<String>();
		ClientUtils.setStatusLineManager((IStatusLineManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IStatusLineManager.class }, (proxy, method, args) -> {
					// Only the one-argument String form of setMessage is recorded, and every other
					// call is ignored.
					if (method.getName().equals("setMessage") && args.length == 1 && args[0] instanceof String) {
						messages.add((String) args[0]);
					}
					return null;
				}));
		ClientUtils.setDisplay(display);
		try {
			// Five rows with two selected, then one row with none: the expected text shows the
			// plural, the singular, and that a selection count of 0 is left out.
			ClientUtils.setStatusLineMessageRowCount(5, 2);
			ClientUtils.setStatusLineMessageRowCount(1, 0);
			// Dispatches queued events until none is left.
			while (display.readAndDispatch()) {
			}
			assertEquals(List.of("5 rows (2 selected)", "1 row"), messages);
		} finally {
			// Both statics are reset even when an assertion fails, so later tests see neither this
			// proxy nor this display.
			ClientUtils.setStatusLineManager(null);
			ClientUtils.setDisplay(null);
		}
	}
}

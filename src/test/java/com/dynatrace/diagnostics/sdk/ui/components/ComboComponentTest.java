/*
 * Checks that applying a combo's items with notify on keeps the order in which they were added,
 * selects the first item when none is selected, and fires the selection listeners. The test is
 * skipped when no display is present.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Applying the items with notify selects one where none is kept and tells the selection
 * listeners, keeping the items' order. Needs a display (CI runs under xvfb-run).
 */
class ComboComponentTest {

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void applyWithNotifySelectsAndTells() {
		// Without a DISPLAY variable, or when SWT cannot open a display, the test is skipped
		// instead of failing.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		ComboComponent<String> combo = new ComboComponent<String>(shell, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		// A one-element array lets the anonymous listener store what it saw in a variable that is
		// effectively final.
		final String[] told = new String[1];
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reading the selection inside the listener proves the selection is set before the
				// listeners are told.
				told[0] = combo.getSelection();
			}
		});
		combo.addItem("shop", "shop");
		combo.addItem("bank", "bank");
		// Nothing is selected before this call, so applying with notify selects "shop", the first
		// item added, and fires the listener.
		combo.applyItemSet(true);
		assertEquals(Arrays.asList("shop", "bank"), combo.getItems());
		assertEquals("shop", combo.getSelection());
		assertEquals("shop", told[0]);
	}
}

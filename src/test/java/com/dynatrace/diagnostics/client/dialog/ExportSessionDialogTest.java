/*
 * Opens an ExportSessionDialog without blocking in a throwaway shell on the default display,
 * checks that its selected-paths radio has a text, presses OK from code, and reads which export
 * scope was chosen; the test is skipped without a DISPLAY.
 */
package com.dynatrace.diagnostics.client.dialog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ExportSessionDialogTest {

	/** Without the confidential strings check, the radios still get their texts and a default choice. */
	@Test
	void selectedPathsAreChosenWithoutTheConfidentialStringsCheck() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		HeadlessClientPlatform.start();
		Shell shell = new Shell(Display.getDefault());
		try {
			ExportSessionDialog dialog = new ExportSessionDialog(shell, new DefaultExecPathSelector(), 2, "Export", "Export",
					"session", "", false, false, true, true, true);
			// Without this, open would block in the dialog's event loop until the dialog closed,
			// and the lines below would not run until then.
			dialog.setBlockOnOpen(false);
			dialog.open();
			assertFalse(dialog.selectedRadio.getText().isEmpty());
			// Called directly in place of the OK button; the choice is read only after it.
			dialog.okPressed();
			assertTrue(dialog.isSelectedPurePathsSelected());
			assertFalse(dialog.isAllInSessionSelected());
		} finally {
			shell.dispose();
		}
	}
}

package com.dynatrace.diagnostics.browser.client.views.purepath;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A tab of the PurePaths view's details shows its view on a plain page: an embedding page
 * (SWT.EMBEDDED) lays its own native window over the view and hides it. Needs a display (CI runs
 * under xvfb-run).
 */
class DetailsViewCompositeTest {

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void tabPageDoesNotHideItsView() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		DetailsViewComposite details = new DetailsViewComposite(null);
		details.addView(new BreakdownView(null));
		details.createContent(shell.getDisplay(), shell, shell);

		TabFolder tabs = (TabFolder) shell.getChildren()[0];
		assertEquals(0, tabs.getItem(0).getControl().getStyle() & SWT.EMBEDDED);
	}
}

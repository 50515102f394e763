package com.dynatrace.diagnostics.sdk.ui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Needs a display (CI runs under xvfb-run). */
class TableItemManagerTest {

	@Test
	void buttonOfTheButtonBarRunsItsAction() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = null;
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		final int[] runs = new int[1];
		final AbstractButtonBarAction edit = new AbstractButtonBarAction("Edit") {
			@Override
			public void run() {
				runs[0]++;
			}
		};
		TableItemManager manager = new TableItemManager() {
			@Override
			public IAction[] getContextMenuActions() {
				return new IAction[] { edit };
			}

			@Override
			public ButtonBarAction[] getButtonBarActions() {
				return new ButtonBarAction[] { edit };
			}

			@Override
			public void setEnabled(boolean enabled) {
			}
		};
		try {
			manager.createButtonBar(shell);
			edit.getButtonControl().notifyListeners(SWT.Selection, new Event());
			assertEquals(1, runs[0]);
		} finally {
			shell.dispose();
		}
	}
}

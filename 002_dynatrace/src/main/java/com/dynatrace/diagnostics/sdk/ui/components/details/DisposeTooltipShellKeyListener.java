package com.dynatrace.diagnostics.sdk.ui.components.details;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/** Closes the tooltip or details shell of the control the user presses Escape in. */
public class DisposeTooltipShellKeyListener extends KeyAdapter {

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode != SWT.ESC || !(e.widget instanceof Control)) {
			return;
		}
		Control control = (Control) e.widget;
		if (control.isDisposed()) {
			return;
		}
		Shell shell = control.getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}
}

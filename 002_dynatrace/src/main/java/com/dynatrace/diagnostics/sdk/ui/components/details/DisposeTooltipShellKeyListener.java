package com.dynatrace.diagnostics.sdk.ui.components.details;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Escape closes the shown tooltip, never the shell it is owned by; a details window closes on
 * Escape as a dialog shell of its own.
 */
public class DisposeTooltipShellKeyListener extends KeyAdapter {

	@Override
	public void keyPressed(KeyEvent e) {
		SummaryTooltip.disposeTooltipShell(e);
	}
}

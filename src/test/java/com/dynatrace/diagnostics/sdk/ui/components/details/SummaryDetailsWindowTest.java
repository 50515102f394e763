package com.dynatrace.diagnostics.sdk.ui.components.details;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A row's details window, its content built after create() as the details providers do, opens at
 * the size of that content and holds nothing else. Needs a display (CI runs under xvfb-run).
 */
class SummaryDetailsWindowTest {

	private Shell parent;

	@AfterEach
	void close() {
		if (parent != null) {
			parent.dispose();
		}
	}

	@Test
	void opensAtTheSizeOfItsContent() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			parent = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		SummaryDetailsWindow window = new SummaryDetailsWindow(parent);
		window.create();
		Composite content = new SummaryDetailsProvider<Object>().createContent(window.getShell());
		new Label(content, SWT.NONE).setText("Session Name: a session recorded by the stand-in agent");

		window.open();

		Shell shell = window.getShell();
		assertEquals(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true), shell.getSize());
		assertEquals(1, shell.getChildren().length);
	}
}

package com.dynatrace.diagnostics.sdk.ui.components.details;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The resizable window the details of a row are shown in; the content is built into
 * {@link #getShell()} after {@link #create()}, then the window is opened. It opens at the size of
 * that content, near the cursor and within the display.
 */
public class SummaryDetailsWindow extends Window {

	public SummaryDetailsWindow(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.SHELL_TRIM | SWT.RESIZE);
		setBlockOnOpen(false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Details"); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		shell.setLayout(layout);
	}

	@Override
	protected Control createContents(Composite parent) {
		// the content is built into the shell itself, with no empty composite above it
		return parent;
	}

	@Override
	public int open() {
		// create() sized the shell before the content was built into it
		initializeBounds();
		for (Control child : getShell().getChildren()) {
			if (child instanceof ScrolledComposite) {
				// the content scrolls where the display is smaller than it
				ScrolledComposite scrolled = (ScrolledComposite) child;
				scrolled.setMinSize(scrolled.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		}
		return super.open();
	}

	@Override
	protected Point getInitialSize() {
		Point size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Rectangle bounds = getShell().getDisplay().getClientArea();
		return new Point(Math.min(size.x, bounds.width), Math.min(size.y, bounds.height));
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Point cursor = getShell().getDisplay().getCursorLocation();
		Rectangle bounds = getShell().getDisplay().getClientArea();
		int x = Math.max(bounds.x, Math.min(cursor.x, bounds.x + bounds.width - initialSize.x));
		int y = Math.max(bounds.y, Math.min(cursor.y, bounds.y + bounds.height - initialSize.y));
		return new Point(x, y);
	}
}

package com.dynatrace.diagnostics.sdk.dashboard;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The tool bar of a dashlet that floats over its folder, in a window of its own without trim: it
 * is placed in display coordinates, and when set to hide on resize it hides while the shell of
 * its owner changes size (the owner shows it again at its new place).
 */
public class ContextToolbar {

	private final Shell shell;
	private final ToolBarManager toolBarManager;
	private boolean hideOnResize;
	private final ControlAdapter resizeListener;

	public ContextToolbar(Shell parent) {
		shell = new Shell(parent, SWT.NO_TRIM | SWT.TOOL);
		shell.setLayout(new FillLayout());
		toolBarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
		toolBarManager.createControl(shell);
		resizeListener = new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				if (hideOnResize) {
					hide();
				}
			}
		};
		parent.addControlListener(resizeListener);
	}

	/** The manager of the tool bar's items. */
	public ToolBarManager getToolBarManager() {
		return toolBarManager;
	}

	public ToolBar getToolBarControl() {
		return toolBarManager.getControl();
	}

	public void setHideOnResize(boolean hideOnResize) {
		this.hideOnResize = hideOnResize;
	}

	public boolean isHideOnResize() {
		return hideOnResize;
	}

	/** Shows the tool bar with its items, at its size. */
	public void show() {
		if (isDisposed()) {
			return;
		}
		toolBarManager.update(true);
		shell.pack();
		shell.setVisible(true);
	}

	public void hide() {
		if (!isDisposed()) {
			shell.setVisible(false);
		}
	}

	/** The size the tool bar takes with its items. */
	public Point getSize() {
		return shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	/** Places the tool bar at the point of the display. */
	public void setLocation(int x, int y) {
		shell.setLocation(x, y);
	}

	public boolean isDisposed() {
		return shell.isDisposed();
	}

	public void dispose() {
		if (!shell.isDisposed() && !shell.getParent().isDisposed()) {
			shell.getParent().removeControlListener(resizeListener);
		}
		toolBarManager.dispose();
		shell.dispose();
	}
}

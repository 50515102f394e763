/*
 * Opens the chart's context menu when a mouse button other than the left one is released. The AWT
 * release handler queues InternalRunnable on the wrapper's SWT display. When it runs, that
 * runnable reads the cursor position from the display and asks the wrapper to show its menu there.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event.internal;

import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartSWTAWTWrapper;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class InternalContextMenuMouseListener implements MouseListener {

	private ChartSWTAWTWrapper<?, ?> wrapper;

	public InternalContextMenuMouseListener(ChartSWTAWTWrapper<?, ?> wrapper) {
		this.wrapper = wrapper;
	}
	
	/**
	 * Releases must not reach this listener afterwards, since mouseReleased reads wrapper.
	 */
	public void dispose() {
		this.wrapper = null;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// getButton() above 1 selects the middle and right buttons. NOBUTTON (0), the left button
		// and any release after the wrapper is disposed are ignored.
		if (e.getButton() > 1 && !wrapper.isDisposed()) {
			Display display = wrapper.getDisplay();
			InternalRunnable runnable = new InternalRunnable();
			runnable.setDisplay(display);
			runnable.setWrapper(wrapper);
			display.asyncExec(runnable);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	private static class InternalRunnable implements Runnable {

		private Display display;
		private ChartSWTAWTWrapper<?, ?> wrapper;

		public void setDisplay(Display display) {
			this.display = display;
		}
		
		public void setWrapper(ChartSWTAWTWrapper<?, ?> wrapper) {
			this.wrapper = wrapper;
		}

		@Override
		public void run() {
			// The position is read on the display thread when the runnable runs, in display
			// coordinates, rather than taken from the AWT event.
			Point cl = display.getCursorLocation();
			wrapper.showContextMenu(cl.x, cl.y);
		}

	}
}

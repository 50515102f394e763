/*
 * Paints its whole client area in a stored color and draws a one-pixel black border on each
 * repaint. The canvas owns that color: replacing it through setColor or disposing the canvas
 * disposes the previous one. The standard background and foreground setters do nothing.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class SWTPaintCanvas extends Canvas {

	private Color myColor;

	public SWTPaintCanvas(Composite parent, int style, Color color) {
		this(parent, style);
		setColor(color);
	}

	public SWTPaintCanvas(Composite parent, int style) {
		super(parent, style);

		addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				e.gc.setForeground(e.gc.getDevice().getSystemColor(
						SWT.COLOR_BLACK));
				e.gc.setBackground(myColor);
				e.gc.fillRectangle(getClientArea());

				// Width and height are reduced by one so the right and bottom border edges fall
				// inside the client area; a 100x20 area gets a border spanning pixels 0–99 and
				// 0–19.
				e.gc.drawRectangle(getClientArea().x, getClientArea().y,
						getClientArea().width - 1, getClientArea().height - 1);

			}
		});
	}

	public void setColor(Color color) {
		if (myColor != null) {
			myColor.dispose();
		}
		myColor = color;
	}
	
	public Color getColor() {
		return myColor;
	}

	@Override
	public void setBackground(Color c) {
	}

	@Override
	public void setForeground(Color c) {
	}

	@Override
	public void dispose() {
		if (myColor != null) {
			myColor.dispose();
		}
		super.dispose();
	}
}

package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;

/**
 * The control of a table or tree component (type C) seen through its rows (items of type I) and
 * column controls, as tooltips and details use it.
 */
public interface ControlWrapperInterface<C extends Composite, I extends Item> {

	C getControl();

	Display getDisplay();

	/** The row at the point (relative to the control), <code>null</code> if there is none. */
	I getItem(Point point);

	/** The number of column controls of the control. */
	int getColumnControlCount();

	/** The bounds of the cell of the row in the column control with the index. */
	Rectangle getBounds(I item, int columnControlIndex);

	/** The index in the table configuration of the column shown by the column control. */
	int lookupIndexForColumn(int columnControlIndex);

	void setToolTipText(String text);

	void addListener(int eventType, Listener listener);

	void addDisposeListener(DisposeListener listener);

	void addMouseTrackListener(MouseTrackListener listener);

	void addMouseListener(MouseListener listener);

	/** The point, relative to the control, relative to the display. */
	Point toDisplay(Point point);
}

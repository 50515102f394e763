package com.dynatrace.diagnostics.sdk.ui.utils;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * Tells mouse events apart: which button, and whether the pointer is inside a control.
 */
public final class MouseUtils {

	private static final int LEFT_BUTTON = 1;

	private MouseUtils() {
	}

	public static boolean isLeftMouseButton(MouseEvent e) {
		return e.button == LEFT_BUTTON;
	}

	public static boolean isLeftMouseButton(Event e) {
		return e.button == LEFT_BUTTON;
	}

	/** Whether the left button was used with the pointer inside the control. */
	public static boolean isLeftMouseButtonInside(MouseEvent e, Control control) {
		return isLeftMouseButton(e) && isInside(e.widget, e.x, e.y, control);
	}

	public static boolean isLeftMouseButtonInside(Event e, Control control) {
		return isLeftMouseButton(e) && isInside(e.widget, e.x, e.y, control);
	}

	private static boolean isInside(Widget source, int x, int y, Control control) {
		if (control == null || control.isDisposed() || !(source instanceof Control)) {
			return false;
		}
		Point local = control.toControl(((Control) source).toDisplay(x, y));
		Point size = control.getSize();
		return local.x >= 0 && local.y >= 0 && local.x < size.x && local.y < size.y;
	}
}

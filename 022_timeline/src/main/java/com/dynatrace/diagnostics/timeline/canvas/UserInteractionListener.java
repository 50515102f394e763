/*
 * Translates raw SWT mouse events on a canvas into drag-selection and pointer callbacks.
 * handleEvent records the pointer position and dispatches by event type. A left or middle press
 * fixes the drag anchor and picks one modifier-specific SelectionListener. Moves then report the
 * rectangle from the anchor to the pointer, and the release reports the final rectangle and clears
 * the drag state. Enter, exit, move and double-click events also go to every registered
 * MouseListener in registration order.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This Listener handles key/mouse events to catch user interaction
 *
 */
public class UserInteractionListener implements Listener {

	/**
	 * Last pointer position seen by handleEvent; it is set to -1,-1 when the pointer leaves the
	 * control.
	 */
	private final Point mouse = new Point(-1,-1);
	/**
	 * Anchor of the current drag. A left or middle press sets it and every mouse-up resets it to -1,-1.
	 */
	private final Point selection = new Point(-1,-1);
	
	/**
	 * There is one selection listener slot per modifier; a null slot receives no callbacks, and
	 * calling a setter replaces the previous listener.
	 */
	private SelectionListener defaultSelectionListener;
	private SelectionListener ctrlSelectionListener;
	private SelectionListener altSelectionListener;
	private SelectionListener shiftSelectionListener;

	private List<MouseListener> mouseListener = new ArrayList<MouseListener>();

	/**
	 * These flags say which selection listener owns the current drag. All are false between drags,
	 * so moves and releases outside a drag reach no selection listener.
	 */
	private boolean isDefaultSelection;
	private boolean isCtrlSelection;
	private boolean isAltSelection;
	private boolean isShiftSelection;

	public void setDefaultSelectionListener(SelectionListener listener) {
		this.defaultSelectionListener = listener;
	}
	
	public void setCtrlSelectionListener(SelectionListener listener) {
		this.ctrlSelectionListener = listener;
	}

	public void setAltSelectionListener(SelectionListener listener) {
		this.altSelectionListener = listener;
	}

	public void setShiftSelectionListener(SelectionListener listener) {
		this.shiftSelectionListener = listener;
	}

	public void addMouseListener(MouseListener listener) {
		this.mouseListener.add(listener);
	}

	public void handleEvent(Event e) {
		mouse.x = e.x;
		mouse.y = e.y;

		switch (e.type) {
		case SWT.MouseDown:
			handleMouseDown(e);
			break;
		case SWT.MouseUp:
			handleMouseUp(e);
			break;
		case SWT.MouseMove:
			handleMouseMove(e);
			break;
		case SWT.MouseEnter:
			handleMouseEnter();
			break;
		case SWT.MouseExit:
			handleMouseExit();
			break;
		case SWT.MouseDoubleClick:
			handleDoubleClick(e);
			break;
		}
	}

	private void handleMouseEnter() {
		for(MouseListener listener : mouseListener) {
			listener.enter();
		}
	}
	
	private void handleMouseExit(){
		for(MouseListener listener : mouseListener) {
			listener.exit();
		}
		mouse.x = -1;
		mouse.y = -1;
	}

	private void handleMouseDown(Event e) {
		if (e.button == 1) {
			selection.x = e.x;
			selection.y = e.y;
			
			this.isDefaultSelection = false;
			this.isCtrlSelection = false;
			this.isAltSelection = false;
			this.isShiftSelection = false;
			
			// Modifiers are checked in a fixed order, so Ctrl+Shift drives the Ctrl listener and
			// Alt+Shift drives the Alt listener; only an unmodified left press is a default
			// selection.
			if (isPressing(e, SWT.CTRL))
				this.isCtrlSelection = true;
			else if (isPressing(e, SWT.ALT))
				this.isAltSelection = true;
			else if (isPressing(e, SWT.SHIFT))
				this.isShiftSelection = true;
			else
				this.isDefaultSelection = true;
		}
		
		// The middle button starts an Alt-style selection whatever modifiers are held, and it does
		// not clear the other flags first.
		if (e.button == 2) { // middle mouse button
			selection.x = e.x;
			selection.y = e.y;
			this.isAltSelection = true;
		}
		
		if (isDefaultSelection && defaultSelectionListener != null)
			defaultSelectionListener.started(e.x, e.y);
		if (isCtrlSelection && ctrlSelectionListener != null)
			ctrlSelectionListener.started(e.x, e.y);
		if (isAltSelection && altSelectionListener != null)
			altSelectionListener.started(e.x, e.y);
		if (isShiftSelection && shiftSelectionListener != null)
			shiftSelectionListener.started(e.x, e.y);
	}

	private void handleMouseUp(Event e) {
		// Width and height are signed offsets from the anchor, so a drag leftward or upward gives
		// negative values: pressing at (10,20) and releasing at (50,5) reports
		// finished(10,20,40,-15).
		int x = selection.x;
		int width = e.x - selection.x;
		int y = selection.y;
		int height = e.y - selection.y;

		if (isDefaultSelection && defaultSelectionListener != null)
			defaultSelectionListener.finished(x, y, width, height);
		if (isCtrlSelection && ctrlSelectionListener != null)
			ctrlSelectionListener.finished(x, y, width, height);
		if (isAltSelection && altSelectionListener != null)
			altSelectionListener.finished(x, y, width, height);
		if (isShiftSelection && shiftSelectionListener != null)
			shiftSelectionListener.finished(x, y, width, height);

		// Resetting on every button release ends the drag, so later moves no longer call changed.
		selection.x = -1;
		selection.y = -1;
		
		this.isDefaultSelection = false;
		this.isCtrlSelection = false;
		this.isAltSelection = false;
		this.isShiftSelection = false;
	}

	private void handleMouseMove(Event e) {
		for(MouseListener listener : mouseListener) {
			listener.move(e.x, e.y);
		}
		
		// While a drag is active, the owning listener gets the live rectangle on each move, after
		// the MouseListeners have seen the pointer.
		int x = selection.x;
		int width = e.x - selection.x;
		int y = selection.y;
		int height = e.y - selection.y;

		if (isDefaultSelection && defaultSelectionListener != null)
			defaultSelectionListener.changed(x, y, width, height);
		if (isCtrlSelection && ctrlSelectionListener != null)
			ctrlSelectionListener.changed(x, y, width, height);
		if (isAltSelection && altSelectionListener != null)
			altSelectionListener.changed(x, y, width, height);
		if (isShiftSelection && shiftSelectionListener != null)
			shiftSelectionListener.changed(x, y, width, height);
	}

	private void handleDoubleClick(Event e){
		for(MouseListener listener : mouseListener) {
			listener.doubleClick(e.x, e.y);
		}
	}
	
	private static boolean isPressing(Event e, int key) {
		// True when the given modifier bit is set in the event's stateMask, regardless of any
		// other held modifiers.
		return (e.stateMask & key) != 0;
	}

	/**
	 * Listener for selection interactions
	 */
	public interface SelectionListener {
		void started(int x, int y);
		void changed(int x, int y, int width, int height);
		void finished(int x, int y, int width, int height);
	}
	
	/**
	 * Listener for mouse movement interactions
	 */
	public interface MouseListener {
		void enter();
		void move(int x, int y);
		void exit();
		void doubleClick(int x, int y);
	}
	
	
}

/*
 * Keeps a text box's whole content selected when it gains focus, including focus that comes from a
 * mouse click. The constructor registers the one instance for focus, mouse and key events on the
 * box. focusGained sets a flag that the next mouseDown uses to select all again, and any key
 * release clears the flag.
 */
package com.dynatrace.diagnostics.browser.client.sdk;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

public class SelectAllListener implements FocusListener, MouseListener, KeyListener {

	/**
	 * even if focus gained, mouse-down always triggers the selection removal.
	 * If the focus has just been activated, the removal is unwanted.
	 */
	boolean focusGained = false;
	Text textbox = null;

	public SelectAllListener(Text textbox) {
		this.textbox = textbox;
		textbox.addFocusListener(this);
		textbox.addMouseListener(this);
		textbox.addKeyListener(this);
	}

	public void focusGained(FocusEvent event) {
		focusGained = true;
		textbox.selectAll();
	}

	public void focusLost(FocusEvent event) { }

	public void mouseDoubleClick(MouseEvent event) { }

	/**
	 * Only the first mouse-down after focus selects all again; later clicks place the caret
	 * normally.
	 */
	public void mouseDown(MouseEvent event) {
		if (focusGained) {
			focusGained = false;
			textbox.selectAll();
		}
	}

	public void mouseUp(MouseEvent event) { }

	public void keyPressed(KeyEvent event) { }

	public void keyReleased(KeyEvent event) {
		focusGained = false;
	}
}

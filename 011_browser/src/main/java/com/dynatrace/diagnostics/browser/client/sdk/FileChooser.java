package com.dynatrace.diagnostics.browser.client.sdk;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * SelectionListener that opens a file chooser and sets selected file in text
 * box - can be used for attaching this listener to a button.
 * 
 */
public class FileChooser implements SelectionListener {
	
	/**
	 * The textbox to set the file name to
	 */
	private final Text textbox;

	/**
	 * Create the selection listener to be used for setting file name into text
	 * box associated with the listener
	 * 
	 * @param textbox
	 *            the textbox to set file name to
	 */
	public FileChooser(Text textbox) {
		this.textbox = textbox;
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		//not needed
	}

	public void widgetSelected(SelectionEvent event) {
		// Display.getCurrent() yields a display only on the UI thread, so this listener must run
		// there. The active shell becomes the dialog's parent.
		FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
		fd.setText("Select Browser");
		String[] filterExt = { "*.exe" };
		fd.setFilterExtensions(filterExt);
		// open() blocks until the dialog closes and returns null on cancel, which leaves the text
		// box unchanged.
		String file = fd.open();
		if (file != null)
			textbox.setText(file);
	}

}

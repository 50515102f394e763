/*
 * Wraps an SWT StyledText created under the given parent; content is built through a fresh
 * StyledTextWriter per getWriter call, which replaces the text on done.
 */
package com.dynatrace.diagnostics.timeline.util;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class StyledTextView {

	private StyledText text;

	public StyledTextView(Composite parent, int style) {
		text = new StyledText(parent, style);
	}

	public void setBackground(Color color) {
		text.setBackground(color);
	}

	public StyledTextWriter getWriter() {
		return new StyledTextWriter(text);
	}

}

/*
 * Owns a StyledText widget created in the given parent and hands out writers that fill it. Each
 * writer starts with its own empty buffer.
 */
package com.dynatrace.diagnostics.browser.client.sdk.text;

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

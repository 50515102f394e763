/*
 * Collects text and bold ranges in a buffer and applies both to the widget only when done is
 * called. Until then the widget is untouched.
 */
package com.dynatrace.diagnostics.browser.client.sdk.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

public class StyledTextWriter {

	private final StyledText text;
	private final StringBuilder sb;
	private List<StyleRange> styles = new ArrayList<StyleRange>();

	public StyledTextWriter(StyledText text) {
		this.text = text;
		sb = new StringBuilder();
	}
	
	public void bold(String s) {
		int start = sb.length();
		sb.append(s);
		StyleRange style = new StyleRange();
		style.start = start;
		// The length is taken after the append. For example, with "ab" already buffered,
		// bold("cd") records start 2 and length 2.
		style.length = sb.length() - start;
		style.fontStyle = SWT.BOLD;
		styles.add(style);
	}
	
	public void text(String s) {
		sb.append(s);
	}
	
	public void done() {
		// The text is set first because the style offsets refer to positions in this new text.
		text.setText(sb.toString());
		for (StyleRange style : styles) {
			text.setStyleRange(style);
		}
	}

	public boolean isEmpty() {
		return sb.length() == 0;
	}
}

/*
 * Buffers plain and bold text with matching style ranges, then pushes both to a StyledText at
 * done.
 */
package com.dynatrace.diagnostics.timeline.util;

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

		// Range offsets index the buffered string, so they stay valid once done sets the whole
		// text.
		StyleRange style = new StyleRange();
		style.start = start;
		style.length = sb.length() - start;
		style.fontStyle = SWT.BOLD;

		styles.add(style);
	}

	public void text(String s) {
		sb.append(s);
	}

	public void done() {
		text.setText(sb.toString());
		// Styles are applied after setText, since setting text clears existing ranges.
		for (StyleRange style : styles)
			text.setStyleRange(style);
	}

	public boolean isEmpty() {
		return sb.length() == 0;
	}
}

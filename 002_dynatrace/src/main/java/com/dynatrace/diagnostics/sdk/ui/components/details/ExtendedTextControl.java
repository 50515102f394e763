package com.dynatrace.diagnostics.sdk.ui.components.details;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * A text for long values: it shows the text a page (the page limit of characters) at a time and
 * a last line that tells how much is left; a click on that line shows the next page. With
 * "break only at new lines" a page ends at the last line break within the limit, if there is one.
 */
public class ExtendedTextControl extends StyledText {

	/** The line that ends a page when more text follows; {0} is the number of characters left. */
	static final String MORE_TEXT = "\n[... {0} more characters, click to show more]"; //$NON-NLS-1$

	private int textPageLimit = 1000;
	private boolean breakOnlyNewline;
	private String fullText = ""; //$NON-NLS-1$
	private int shownLength;

	public ExtendedTextControl(Composite parent, int style) {
		super(parent, style);
		addListener(org.eclipse.swt.SWT.MouseUp, e -> {
			if (hasMoreText()) {
				int offset = getOffsetAtPoint(new org.eclipse.swt.graphics.Point(e.x, e.y));
				if (offset < 0 || offset >= shownTextLength()) {
					showNextPage();
				}
			}
		});
	}

	public void setTextPageLimit(int textPageLimit) {
		this.textPageLimit = Math.max(1, textPageLimit);
		showUpTo(0);
	}

	public int getTextPageLimit() {
		return textPageLimit;
	}

	public void setBreakOnlyNewline(boolean breakOnlyNewline) {
		this.breakOnlyNewline = breakOnlyNewline;
		showUpTo(0);
	}

	public boolean isBreakOnlyNewline() {
		return breakOnlyNewline;
	}

	/** Takes the whole text and shows its first page. */
	@Override
	public void setText(String text) {
		fullText = text == null ? "" : text; //$NON-NLS-1$
		showUpTo(0);
	}

	/** The whole text, also the part not shown yet. */
	public String getFullText() {
		return fullText;
	}

	public boolean hasMoreText() {
		return shownLength < fullText.length();
	}

	/** Shows one more page of the text. */
	public void showNextPage() {
		showUpTo(shownLength);
	}

	private int shownTextLength() {
		return shownLength;
	}

	private void showUpTo(int start) {
		int end = Math.min(fullText.length(), start + textPageLimit);
		if (breakOnlyNewline && end < fullText.length()) {
			int newline = fullText.lastIndexOf('\n', end - 1);
			if (newline >= start) {
				end = newline + 1;
			}
		}
		shownLength = end;
		String shown = fullText.substring(0, end);
		if (hasMoreText()) {
			shown += java.text.MessageFormat.format(MORE_TEXT, Integer.valueOf(fullText.length() - end));
		}
		super.setText(shown);
	}
}

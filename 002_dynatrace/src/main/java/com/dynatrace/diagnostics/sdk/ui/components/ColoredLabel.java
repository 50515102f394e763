package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only one-line text in a colour of its own that keeps the colour when disabled, and
 * whose text can be selected and copied. It shows no caret.
 */
public class ColoredLabel extends StyledText {

	private Color textColor;

	public ColoredLabel(Composite parent, int style, Color textColor) {
		super(parent, style | SWT.READ_ONLY | SWT.SINGLE);
		setEditable(false);
		setCaret(null);
		setTextColor(textColor);
	}

	/** The colour of the text; null for the default. */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		super.setForeground(textColor);
	}

	public Color getTextColor() {
		return textColor;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// keep the own colour also when disabled
		super.setForeground(textColor);
	}
}

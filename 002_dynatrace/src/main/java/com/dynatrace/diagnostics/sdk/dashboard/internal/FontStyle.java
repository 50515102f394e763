package com.dynatrace.diagnostics.sdk.dashboard.internal;

import org.eclipse.swt.SWT;

/**
 * The style of a font, with its SWT style bits.
 */
public enum FontStyle {
	NORMAL(SWT.NORMAL), BOLD(SWT.BOLD), ITALIC(SWT.ITALIC), BOLD_ITALIC(SWT.BOLD | SWT.ITALIC);

	private final int swtStyle;

	private FontStyle(int swtStyle) {
		this.swtStyle = swtStyle;
	}

	public int getSwtStyle() {
		return swtStyle;
	}
}

package com.dynatrace.diagnostics.sdk.dashboard.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

/**
 * Converts between font descriptors and SWT font data.
 */
public final class FontUtil {

	private FontUtil() {
	}

	public static FontData getFontData(FontDescriptor descriptor) {
		return new FontData(descriptor.getName(), descriptor.getSize(), descriptor.getStyle().getSwtStyle());
	}

	/** The style of the SWT style bits (bold and italic; others are ignored). */
	public static FontStyle getFontStyle(int swtStyle) {
		boolean bold = (swtStyle & SWT.BOLD) != 0;
		boolean italic = (swtStyle & SWT.ITALIC) != 0;
		if (bold) {
			return italic ? FontStyle.BOLD_ITALIC : FontStyle.BOLD;
		}
		return italic ? FontStyle.ITALIC : FontStyle.NORMAL;
	}
}

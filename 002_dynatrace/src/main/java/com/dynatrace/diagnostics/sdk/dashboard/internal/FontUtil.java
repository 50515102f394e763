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

	/** The descriptor of the SWT font data: its name, height in points and style. */
	public static FontDescriptor getFontDescriptor(FontData fontData) {
		return new FontDescriptor(fontData.getName(), fontData.getHeight(), getFontStyle(fontData.getStyle()));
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

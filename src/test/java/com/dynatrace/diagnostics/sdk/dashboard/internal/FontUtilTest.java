package com.dynatrace.diagnostics.sdk.dashboard.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.junit.jupiter.api.Test;

/**
 * A saved font reads back, and SWT font data turn into descriptors and back.
 */
class FontUtilTest {

	@Test
	void fontReadsBackFromItsMementoAndSwtData() {
		FontDescriptor font = new FontDescriptor("Tahoma", 12, FontStyle.BOLD_ITALIC);
		FontDescriptor restored = new FontDescriptor();
		restored.restoreState(MementoBuilder.saveState(font), null);
		assertEquals(font, restored);

		FontData data = FontUtil.getFontData(restored);
		assertEquals(SWT.BOLD | SWT.ITALIC, data.getStyle());
		assertEquals(FontStyle.BOLD_ITALIC, FontUtil.getFontStyle(data.getStyle()));
		assertEquals(FontStyle.ITALIC, FontUtil.getFontStyle(SWT.ITALIC));
		assertEquals(FontStyle.NORMAL, FontUtil.getFontStyle(SWT.NORMAL));
	}
}

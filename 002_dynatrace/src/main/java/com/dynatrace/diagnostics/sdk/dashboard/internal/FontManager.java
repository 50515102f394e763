package com.dynatrace.diagnostics.sdk.dashboard.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Makes each font once and shares it; the fonts live as long as the display and are disposed
 * with it.
 */
public final class FontManager {

	private static FontManager instance;

	private final Map<FontData, Font> fonts = new HashMap<FontData, Font>();

	private FontManager() {
	}

	public static synchronized FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	/** The font of the data, made on the current display when first asked for. Call in the UI thread. */
	public synchronized Font getFont(FontData fontData) {
		Font font = fonts.get(fontData);
		if (font == null || font.isDisposed()) {
			final Display display = Display.getCurrent();
			font = new Font(display, fontData);
			fonts.put(fontData, font);
			final Font made = font;
			display.disposeExec(new Runnable() {
				@Override
				public void run() {
					made.dispose();
				}
			});
		}
		return font;
	}
}

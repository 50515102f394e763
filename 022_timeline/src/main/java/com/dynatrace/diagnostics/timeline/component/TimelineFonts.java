/*
 * Holds the shared fonts for the timeline, filled by init on its first call: DEFAULT is the
 * display's system font and BOLD is a bold font with the same name and height. Later calls return
 * at once.
 */
package com.dynatrace.diagnostics.timeline.component;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class TimelineFonts {
	private static boolean isInitialized = false;

	public static Font DEFAULT;
	public static Font BOLD;
	
	public static void init(Display display) {
		if (isInitialized) {
			return;
		}

		DEFAULT = display.getSystemFont();
		FontData defaultData = DEFAULT.getFontData()[0];
		int defaultSize = defaultData.getHeight();
		String defaultName = defaultData.getName();

		BOLD = new Font(null, defaultName, defaultSize, SWT.BOLD);
		isInitialized = true;
	}
}

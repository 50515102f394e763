package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Values all dashboards and dashlets share: the name and height (in points) of the system font
 * that texts drawn by dashlets use. The client sets them from the display's system font; without a
 * display the defaults stay.
 */
public final class DashboardConstants {

	public static final String DEFAULT_SYSTEM_FONT = "Sans"; //$NON-NLS-1$
	public static final int DEFAULT_SYSTEM_FONT_SIZE = 9;

	private static final DashboardConstants INSTANCE = new DashboardConstants();

	private volatile String systemFont = DEFAULT_SYSTEM_FONT;
	private volatile int systemFontSize = DEFAULT_SYSTEM_FONT_SIZE;

	private DashboardConstants() {
	}

	public static DashboardConstants getInstance() {
		return INSTANCE;
	}

	public String getSystemFont() {
		return systemFont;
	}

	/** A null or empty name keeps the current font. */
	public void setSystemFont(String systemFont) {
		if (systemFont != null && !systemFont.isEmpty()) {
			this.systemFont = systemFont;
		}
	}

	public int getSystemFontSize() {
		return systemFontSize;
	}

	/** Sizes below 1 keep the current size. */
	public void setSystemFontSize(int systemFontSize) {
		if (systemFontSize > 0) {
			this.systemFontSize = systemFontSize;
		}
	}
}

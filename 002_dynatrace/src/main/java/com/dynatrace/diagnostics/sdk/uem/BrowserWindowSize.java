package com.dynatrace.diagnostics.sdk.uem;

/**
 * The size of a browser window, as it is booked: {@code WIDTHxHEIGHT}.
 */
public final class BrowserWindowSize {

	private BrowserWindowSize() {
	}

	public static String createWindowSizeString(int width, int height) {
		return width + "x" + height;
	}
}

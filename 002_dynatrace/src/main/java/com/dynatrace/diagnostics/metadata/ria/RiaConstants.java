package com.dynatrace.diagnostics.metadata.ria;

/**
 * Constants of the rich internet application (browser) data.
 */
public final class RiaConstants {

	private RiaConstants() {
	}

	/**
	 * The name of a built-in generic event, which the browser agent sends as a number. The code
	 * holds no table of names for these numbers, so the event is named by its number.
	 */
	public static String getGenericEventName(int eventId) {
		return String.valueOf(eventId);
	}
}

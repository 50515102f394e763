package com.dynatrace.diagnostics.util.modern.logging;

/**
 * Builds multi-line log messages.
 */
public final class LogHelper {

	private LogHelper() {
	}

	/**
	 * Appends one line "key: value" per pair, each begun with a line break.
	 *
	 * @param keyAndValues pairs of key and value
	 */
	public static void appendLines(StringBuilder builder, Object[]... keyAndValues) {
		for (Object[] keyAndValue : keyAndValues) {
			builder.append('\n').append(keyAndValue[0]).append(": ").append(keyAndValue[1]);
		}
	}
}

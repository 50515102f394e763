package com.dynatrace.diagnostics.sdk.ui.utils.format;

/**
 * Date formats with a fixed pattern, whatever the locale.
 */
public enum PredefinedDateFormat {

	/** e.g. 2014-03-01 13:05:09 CET */
	yyyyMMddHHmmsszz("yyyy-MM-dd HH:mm:ss zz"); //$NON-NLS-1$

	private final String pattern;

	private PredefinedDateFormat(String pattern) {
		this.pattern = pattern;
	}

	/** The pattern for {@link java.text.SimpleDateFormat}. */
	public String getPattern() {
		return pattern;
	}
}

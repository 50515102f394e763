package com.dynatrace.diagnostics.sdk.dashboard.reporting;

/**
 * The output formats of reports. The report renderers register the format they write; a format
 * registered as hidden is not offered to the user.
 */
public enum ReportType {
	PDF, HTML, XML, CSV;

	private volatile boolean hidden;

	/**
	 * The format of the name (ignoring case), marked hidden or not as registered.
	 *
	 * @throws IllegalArgumentException if there is no format of the name
	 */
	public static ReportType registerType(String name, boolean hidden) {
		ReportType type = valueOf(name.toUpperCase());
		type.hidden = hidden;
		return type;
	}

	public boolean isHidden() {
		return hidden;
	}
}

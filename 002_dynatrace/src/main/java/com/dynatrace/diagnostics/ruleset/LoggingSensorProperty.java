/*
 * Plain state with no checks or derived values: new entries start enabled, and every pattern
 * starts as an empty string compared by equals until set; getType is the only behavior, tagging
 * the entry as a logging sensor property.
 */
package com.dynatrace.diagnostics.ruleset;

/**
 * An entry of the logging sensor: the log messages it takes in or leaves out, by logger name,
 * message and severity. Each pattern comes with the way it is compared; the entry can be switched
 * off.
 */
public class LoggingSensorProperty extends SensorProperty {

	/**
	 * Starts true, so a newly created entry is in force until it is switched off.
	 */
	private boolean enabled = true;
	private String loggerNamePattern = "";
	/**
	 * Each match field pairs with the pattern field just above it and tells how that pattern is
	 * compared.
	 */
	private Sensor.MatchType loggerNamePatternMatch = Sensor.MatchType.equals;
	private String messagePattern = "";
	private Sensor.MatchType messagePatternMatch = Sensor.MatchType.equals;
	private String severityPattern = "";
	private Sensor.MatchType severityPatternMatch = Sensor.MatchType.equals;

	@Override
	public SensorPropertyType getType() {
		// A constant, so every instance reports the same type whatever its patterns hold.
		return SensorPropertyType.LoggingSensorProperty;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getLoggerNamePattern() {
		return loggerNamePattern;
	}

	/**
	 * Setters store the value as given, without null or format checks, so null can replace the
	 * empty default.
	 */
	public void setLoggerNamePattern(String loggerNamePattern) {
		this.loggerNamePattern = loggerNamePattern;
	}

	public Sensor.MatchType getLoggerNamePatternMatch() {
		return loggerNamePatternMatch;
	}

	public void setLoggerNamePatternMatch(Sensor.MatchType loggerNamePatternMatch) {
		this.loggerNamePatternMatch = loggerNamePatternMatch;
	}

	public String getMessagePattern() {
		return messagePattern;
	}

	public void setMessagePattern(String messagePattern) {
		this.messagePattern = messagePattern;
	}

	public Sensor.MatchType getMessagePatternMatch() {
		return messagePatternMatch;
	}

	public void setMessagePatternMatch(Sensor.MatchType messagePatternMatch) {
		this.messagePatternMatch = messagePatternMatch;
	}

	public String getSeverityPattern() {
		return severityPattern;
	}

	public void setSeverityPattern(String severityPattern) {
		this.severityPattern = severityPattern;
	}

	public Sensor.MatchType getSeverityPatternMatch() {
		return severityPatternMatch;
	}

	public void setSeverityPatternMatch(Sensor.MatchType severityPatternMatch) {
		this.severityPatternMatch = severityPatternMatch;
	}
}

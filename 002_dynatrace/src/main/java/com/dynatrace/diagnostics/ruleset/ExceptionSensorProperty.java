package com.dynatrace.diagnostics.ruleset;

/**
 * An entry of the exception sensor: the exceptions it takes in or leaves out, by class and
 * message. Each pattern comes with the way it is compared; the entry can be switched off.
 */
public class ExceptionSensorProperty extends SensorProperty {

	private boolean enabled = true;
	private String throwableClassPattern = "";
	private Sensor.MatchType throwableClassPatternMatch = Sensor.MatchType.equals;
	private String messagePattern = "";
	private Sensor.MatchType messagePatternMatch = Sensor.MatchType.equals;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.ExceptionSensorProperty;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getThrowableClassPattern() {
		return throwableClassPattern;
	}

	public void setThrowableClassPattern(String throwableClassPattern) {
		this.throwableClassPattern = throwableClassPattern;
	}

	public Sensor.MatchType getThrowableClassPatternMatch() {
		return throwableClassPatternMatch;
	}

	public void setThrowableClassPatternMatch(Sensor.MatchType throwableClassPatternMatch) {
		this.throwableClassPatternMatch = throwableClassPatternMatch;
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
}

package com.dynatrace.diagnostics.ruleset;

/**
 * An entry of the memory sensor: the classes whose instance sizes it takes. Each pattern comes
 * with the way it is compared; the entry can be switched off.
 */
public class HeapSensorSizeProperty {

	private boolean enabled = true;
	private String sizeClassPattern = "";
	private Sensor.MatchType sizeClassPatternMatch = Sensor.MatchType.equals;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSizeClassPattern() {
		return sizeClassPattern;
	}

	public void setSizeClassPattern(String sizeClassPattern) {
		this.sizeClassPattern = sizeClassPattern;
	}

	public Sensor.MatchType getSizeClassPatternMatch() {
		return sizeClassPatternMatch;
	}

	public void setSizeClassPatternMatch(Sensor.MatchType sizeClassPatternMatch) {
		this.sizeClassPatternMatch = sizeClassPatternMatch;
	}
}

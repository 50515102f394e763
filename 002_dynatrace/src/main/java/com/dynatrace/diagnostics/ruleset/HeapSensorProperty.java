package com.dynatrace.diagnostics.ruleset;

/**
 * An entry of the memory sensor: the allocations it counts, by the allocated class and the
 * allocating class. Each pattern comes with the way it is compared; the entry can be switched
 * off.
 */
public class HeapSensorProperty {

	private boolean enabled = true;
	private String allocatedClassPattern = "";
	private Sensor.MatchType allocatedClassPatternMatch = Sensor.MatchType.equals;
	private String allocatingClassPattern = "";
	private Sensor.MatchType allocatingClassPatternMatch = Sensor.MatchType.equals;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getAllocatedClassPattern() {
		return allocatedClassPattern;
	}

	public void setAllocatedClassPattern(String allocatedClassPattern) {
		this.allocatedClassPattern = allocatedClassPattern;
	}

	public Sensor.MatchType getAllocatedClassPatternMatch() {
		return allocatedClassPatternMatch;
	}

	public void setAllocatedClassPatternMatch(Sensor.MatchType allocatedClassPatternMatch) {
		this.allocatedClassPatternMatch = allocatedClassPatternMatch;
	}

	public String getAllocatingClassPattern() {
		return allocatingClassPattern;
	}

	public void setAllocatingClassPattern(String allocatingClassPattern) {
		this.allocatingClassPattern = allocatingClassPattern;
	}

	public Sensor.MatchType getAllocatingClassPatternMatch() {
		return allocatingClassPatternMatch;
	}

	public void setAllocatingClassPatternMatch(Sensor.MatchType allocatingClassPatternMatch) {
		this.allocatingClassPatternMatch = allocatingClassPatternMatch;
	}
}

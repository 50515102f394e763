package com.dynatrace.diagnostics.ruleset;

/**
 * Base of the instrumentation rules: a name pattern, how the pattern is matched, and whether what
 * it matches is included.
 */
public abstract class Rule {

	/**
	 * Whether what a rule matches is instrumented: yes, no, or no for all sensors.
	 */
	public enum IncludeType {
		yes, no, globalno
	}

	private String pattern = "";
	private Sensor.MatchType match = Sensor.MatchType.equals;
	private IncludeType includeType = IncludeType.yes;
	private boolean active = true;

	protected Rule() {
	}

	protected Rule(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public Sensor.MatchType getMatch() {
		return match;
	}

	public void setMatch(Sensor.MatchType match) {
		this.match = match;
	}

	public IncludeType getIncludeType() {
		return includeType;
	}

	public void setIncludeType(IncludeType includeType) {
		this.includeType = includeType;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}

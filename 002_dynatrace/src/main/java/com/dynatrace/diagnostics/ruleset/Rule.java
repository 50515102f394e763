package com.dynatrace.diagnostics.ruleset;

import java.io.Serializable;

/**
 * Base of the instrumentation rules: a name pattern, how the pattern is matched, and whether what
 * it matches is included.
 */
public abstract class Rule implements Serializable {

	private static final long serialVersionUID = 1L;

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
	private String comment;
	/** what a system profile migration recommends for the rule; null if it recommends nothing */
	private MigrationRecommendation recommendation;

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

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setRecommendation(MigrationRecommendation recommendation) {
		this.recommendation = recommendation;
	}

	/**
	 * @return whether the other rule has the same pattern, matched the same way
	 */
	protected boolean samePattern(Rule other) {
		return other != null && match == other.match && (pattern == null ? other.pattern == null : pattern.equals(other.pattern));
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}

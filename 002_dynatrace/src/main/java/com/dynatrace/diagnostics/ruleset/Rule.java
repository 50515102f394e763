package com.dynatrace.diagnostics.ruleset;

import java.io.Serializable;

/**
 * Base of the instrumentation rules: a name pattern, how the pattern is matched, and whether what
 * it matches is included.
 */
public abstract class Rule implements Serializable, Cloneable {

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

	/** A copy of the rule; subclasses copy what they hold in lists. */
	@Override
	public Rule clone() {
		try {
			return (Rule) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies of the annotation rules, with the list's active flag. */
	static AnnotationRuleList copyAnnotationRules(AnnotationRuleList annotationRules) {
		AnnotationRuleList copy = new AnnotationRuleList();
		copy.setActive(annotationRules.isActive());
		for (AnnotationRule annotationRule : annotationRules) {
			copy.add((AnnotationRule) annotationRule.clone());
		}
		return copy;
	}
}

package com.dynatrace.diagnostics.ruleset;

/**
 * A rule on an annotation of a class or method: the annotation type as pattern, and optionally
 * an attribute of it with the value it must have.
 */
public class AnnotationRule extends Rule {

	private String attributeName;
	private String value;

	public AnnotationRule() {
	}

	public AnnotationRule(String pattern) {
		super(pattern);
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

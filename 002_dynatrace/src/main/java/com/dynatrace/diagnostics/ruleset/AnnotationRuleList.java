package com.dynatrace.diagnostics.ruleset;

import java.util.ArrayList;

/**
 * The annotation rules of a class or method rule, and whether they are in force as a whole.
 */
public class AnnotationRuleList extends ArrayList<AnnotationRule> {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}

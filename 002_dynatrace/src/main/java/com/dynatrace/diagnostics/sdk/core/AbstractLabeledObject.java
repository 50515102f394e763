package com.dynatrace.diagnostics.sdk.core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An object that carries text labels (for instance {@code Version:5.0}), each once, in the order
 * they were added.
 */
public abstract class AbstractLabeledObject {

	private final Set<String> labels = new LinkedHashSet<String>();

	/** the live set of labels */
	public Set<String> getLabels() {
		return labels;
	}

	public void addLabel(String label) {
		labels.add(label);
	}

	public void clearLabels() {
		labels.clear();
	}

	/** replaces the labels by the given ones */
	public void setLabels(Set<String> labels) {
		this.labels.clear();
		if (labels != null) {
			this.labels.addAll(labels);
		}
	}
}

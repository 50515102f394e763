/*
 * Tag of the DbRelated category with four immutable thresholds set once in the constructor: two
 * execution counts held as ints, total and single, and two times held as doubles, single and
 * total.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.tags;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;

public class PersistentDbRelatedTag extends PersistentBaseTag {

	private final int totalExecCountTreshold;
	private final int singleExecCountTreshold;
	private final double singleTimeTreshold;
	private final double totalTimeTreshold;

	/**
	 * The counts come total then single, but the times come single then total; because each pair
	 * shares a type, swapping two arguments of a pair still compiles and silently exchanges the
	 * thresholds.
	 */
	public PersistentDbRelatedTag(PathTagPosition bitPosition, String name, int totalExecCountTreshold, int singleExecCountTreshold, double singleTimeTreshold, double totalTimeTreshold) {
		super(bitPosition, name);
		this.totalExecCountTreshold = totalExecCountTreshold;
		this.singleExecCountTreshold = singleExecCountTreshold;
		this.singleTimeTreshold = singleTimeTreshold;
		this.totalTimeTreshold = totalTimeTreshold;
	}

	public int getTotalExecCountTreshold() {
		return totalExecCountTreshold;
	}

	public int getSingleExecCountTreshold() {
		return singleExecCountTreshold;
	}

	public double getSingleTimeTreshold() {
		return singleTimeTreshold;
	}

	public double getTotalTimeTreshold() {
		return totalTimeTreshold;
	}
}

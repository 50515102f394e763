/*
 * Tag of the WebService category holding six immutable thresholds that only the constructor sets:
 * a total request and response size, two call counts (all calls, and calls to the same service)
 * and three times (single call, high overall, slow trigger).
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.tags;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;

public class PersistentWebServiceTag extends PersistentBaseTag {

	private final double totalRequestResponseSize;
	private final int totalWebServiceCallCount;
	private final double singleWebServiceTimeThreshold;
	private final int totalSameWebServiceCallCount;
	private final double highWebServiceTimeThreshold;
	private final double slowTriggerTimeThreshold;

	/**
	 * The arguments come in a fixed order of double, int, double, int, double, double; because
	 * four of them are doubles and two are ints, swapping two values of the same type compiles and
	 * silently exchanges those thresholds.
	 */
	public PersistentWebServiceTag(PathTagPosition bitPosition, String name, double totalRequestResponseSize, int totalWebServiceCallCount, double singleWebServiceTimeThreshold, int totalSameWebServiceCallCount, double highWebServiceTimeThreshold, double slowTriggerTimeThreshold) {
		super(bitPosition, name);
		this.totalRequestResponseSize = totalRequestResponseSize;
		this.totalWebServiceCallCount = totalWebServiceCallCount;
		this.singleWebServiceTimeThreshold = singleWebServiceTimeThreshold;
		this.totalSameWebServiceCallCount = totalSameWebServiceCallCount;
		this.highWebServiceTimeThreshold = highWebServiceTimeThreshold;
		this.slowTriggerTimeThreshold = slowTriggerTimeThreshold;
	}

	public double getTotalRequestResponseSize() {
		return totalRequestResponseSize;
	}

	public int getTotalWebServiceCallCount() {
		return totalWebServiceCallCount;
	}

	public double getSingleWebServiceTimeThreshold() {
		return singleWebServiceTimeThreshold;
	}

	public int getTotalSameWebServiceCallCount() {
		return totalSameWebServiceCallCount;
	}

	public double getHighWebServiceTimeThreshold() {
		return highWebServiceTimeThreshold;
	}

	public double getSlowTriggerTimeThreshold() {
		return slowTriggerTimeThreshold;
	}
}

/*
 * Path tag for web service behavior, holding one threshold per check. Its bit position decides
 * which single threshold, or which pair for the slow check, matches tests against the values
 * WebServiceCategoryDetector computed for a path. All comparisons are strict, so a value equal to
 * its threshold does not match.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.webservice;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;

public class WebServiceTag extends PathTag {

	private final double totalRequestResponseSize;
	private final int totalWebServiceCallCount;
	private final double singleWebServiceTimeThreshold;
	private final double slowTriggerTimeThreshold;
	private final int totalSameWebServiceCallCount;
	private final double highWebServiceTimeThreshold;

	/**
	 * The slow-trigger threshold comes last in the parameter list, after the high-time threshold,
	 * unlike the field order.
	 */
	public WebServiceTag(PathTagPosition tagPosition, String name, double totalRequestResponseSize, int totalWebServiceCallCount, double singleWebServiceTimeThreshold, int totalSameWebServiceCallCount, double highWebServiceTimeThreshold, double slowTriggerTimeThreshold) {
		super(tagPosition, name);
		this.totalRequestResponseSize = totalRequestResponseSize;
		this.totalWebServiceCallCount = totalWebServiceCallCount;
		this.singleWebServiceTimeThreshold = singleWebServiceTimeThreshold;
		this.totalSameWebServiceCallCount = totalSameWebServiceCallCount;
		this.highWebServiceTimeThreshold = highWebServiceTimeThreshold;
		this.slowTriggerTimeThreshold	  = slowTriggerTimeThreshold;
	}

	public boolean matches(Values values) {
		final boolean check;
		// Each bit position reads only its own fields of values; the other thresholds stored in
		// the tag are ignored for that tag.
		switch (getBitPosition()) {
			case WebService_Payload:
				check = values.payloadKilobytes > getTotalRequestResponseSize();
				break;
			case WebService_Chatty:
				check = values.callCount > getTotalWebServiceCallCount();
				break;
			case WebService_Slow:
				// Both must hold: a single call has to exceed the absolute time and also take more
				// than the given share of all web service time.
				check = values.maxTime > getSlowTriggerTimeThreshold() && values.maxTimeShare > getSingleWebServiceTimeThreshold();
				break;
			case WebService_NPlusOneCalls:
				check = values.maxSameCallCount > getTotalSameWebServiceCallCount();
				break;
			case WebService_HighTime:
				check = values.execTimeShare > getHighWebServiceTimeThreshold();
				break;
			default:
				// Any bit position other than the five web service positions cannot be evaluated
				// here and fails loudly.
				throw new UnsupportedOperationException();
		}
		return check;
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

	public double getHighWebServiceTimeThreshold() {
		return highWebServiceTimeThreshold;
	}

	public int getTotalSameWebServiceCallCount() {
		return totalSameWebServiceCallCount;
	}

	public double getSlowTriggerTimeThreshold() {
		return slowTriggerTimeThreshold;
	}

	/**
	 * Per-path numbers filled in by WebServiceCategoryDetector: payload in kilobytes, number of
	 * calls, largest call's share of web time, largest call time, most repeated endpoint+operation
	 * count, and web time's share of the path duration.
	 */
	static class Values {

		double payloadKilobytes;
		int callCount;
		double maxTimeShare;
		double maxTime;
		int maxSameCallCount;
		double execTimeShare;
	}
}

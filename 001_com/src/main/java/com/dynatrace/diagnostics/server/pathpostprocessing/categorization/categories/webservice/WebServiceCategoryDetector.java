/*
 * Decides which web service tags apply to a root execution path. Each traversal callback is
 * forwarded to a WebServiceUsageDetector, which collects the calls. At path end the collected
 * calls are reduced to totals and maxima, and every tag whose own rule accepts them is set. State
 * is cleared at start and after end, so one instance can be reused path after path.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.webservice;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategoryDetector;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceCategoryDetector extends AbstractPathCategoryDetector<WebServiceTag> {

	/**
	 * Owned by this detector and reset together with callCounts, so its usage list only ever holds
	 * the current path's calls.
	 */
	private final WebServiceUsageDetector usageDetector = new WebServiceUsageDetector();

	/**
	 * One reusable holder: evaluateUsages overwrites every field before the tags read it.
	 */
	private final WebServiceTag.Values values = new WebServiceTag.Values();
	/**
	 * Number of calls per endpoint+operation key in the current path, used to find the most
	 * repeated call.
	 */
	private final Map<String, IntegerWrapper> callCounts = new HashMap<>();

	public WebServiceCategoryDetector(PathCategory<WebServiceTag> category) {
		super(category);
	}

	@Override
	public boolean analyzeExecPathStart(final ProcessibleRootExecPath execPath) {
		// Clears the previous path's data before any callback for the new one arrives.
		resetState();

		usageDetector.analyzeExecPathStart(execPath);
		return true;
	}

	@Override
	public void analyzeSubPathStart(final ProcessibleExecPath subPath, final ProcessibleExecPathNode placeholder) {
		super.analyzeSubPathStart(subPath, placeholder);

		usageDetector.analyzeSubPathStart(subPath, placeholder);
	}

	@Override
	public void analyzeExecPathNode(final ProcessibleExecPathNode node) {
		usageDetector.analyzeExecPathNode(node);
	}

	@Override
	public void analyzeSubPathEnd(final ProcessibleExecPath subPath, final ProcessibleExecPathNode placeholder) {
		super.analyzeSubPathEnd(subPath, placeholder);

		usageDetector.analyzeSubPathEnd(subPath, placeholder);
	}

	@Override
	public void analyzeExecPathEnd(final ProcessibleRootExecPath execPath) {
		usageDetector.analyzeExecPathEnd(execPath);
		// Must run before resetState, because the returned list is the usage detector's own list
		// and reset empties it.
		evaluateUsages(execPath, usageDetector.getDetectedWebServiceUsages());
		resetState();
	}

	private void evaluateUsages(final ProcessibleRootExecPath execPath, final List<WebServiceUsageDetector.WebServiceUsage> usages) {
		double execWebTime = 0;
		double execBytes = 0;
		double execMaxTime = 0;
		int execMaxSameCalls = 0;

		for (WebServiceUsageDetector.WebServiceUsage usage : usages) {
			execWebTime += usage.getTotalTime();
			execBytes += usage.getPayloadBytes();
			if(usage.getTotalTime() > execMaxTime) {
				execMaxTime = usage.getTotalTime();
			}
			// Key is plain concatenation, so endpoint "/svc" with operation "get" becomes
			// "/svcget"; three such usages give a count of 3.
			String wsUri = usage.getEndPoint() + usage.getOperation();
			IntegerWrapper callCount = callCounts.get(wsUri);
			if (callCount == null) {
				callCounts.put(wsUri, callCount = new IntegerWrapper(0));
			}
			callCount.inc();
			if (callCount.getValue() > execMaxSameCalls) {
				execMaxSameCalls = callCount.getValue();
			}
		}

		// Share of the path's duration spent in web service calls: 300 ms of calls in a 1000 ms
		// path gives 0.3; a zero or negative duration gives 0.
		final double execTimeShare_ratio = execPath.getExecDuration() > 0? execWebTime / execPath.getExecDuration() : 0;

		final int execCallCount = usages.size();

		values.payloadKilobytes = execBytes / 1024d;
		values.callCount = execCallCount;
		// Largest single call as a share of all web service time, for example 200 out of 300 ms
		// gives about 0.67.
		values.maxTimeShare = execMaxTime / execWebTime;
		values.maxTime = execMaxTime;
		values.maxSameCallCount = execMaxSameCalls;
		values.execTimeShare = execTimeShare_ratio;
		// Unlike the single-choice categories there is no break, so several tags can be set on the
		// same path.
		for (WebServiceTag tag : getCategory().getTags()) {
			if (tag.matches(values)) {
				tag.setOn(execPath);
			}
		}
	}

	private void resetState() {
		usageDetector.reset();
		callCounts.clear();
	}

}

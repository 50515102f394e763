package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

import java.util.Date;
import java.util.logging.Logger;

/**
 * a wrapper class that contains all parameters for the beloved method to 
 * preprocess primary paths to determine samples etc.
 */
public class PreAnalysisRequest {

	private static Logger logger = Logger.getLogger(PreAnalysisRequest.class.getName());

	/**
	 * This flag only turns on info logging of the start and first-match times.
	 */
	private static final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugPreAnalysis", false);

	// the filter that defines which kind of paths that the analyzer is looking
	// for
	private DefaultExecPathSelector filter;
	// timestamp of the first path that matches the filter,
	private long timeOfFirstMatch = -1L;
	// the limit in ms after the first match after which the preanalysis shall stop
	private int timeLimit;

	public PreAnalysisRequest(DefaultExecPathSelector filter, int timeLimit) {
		this.filter = filter;
		this.timeLimit = timeLimit;

		if (debugFlag.getValue()) {
			long now = System.currentTimeMillis();
			logger.info("Starting preAnalysis at " + new Date(now) + " (" + now + ")");
		}
	}

	public DefaultExecPathSelector getFilter() {
		return filter;
	}

	public void setTimeOfFirstMatch() {
		// -1 means no match yet. Only the first call records the time, so the limit counts from
		// the first match.
		if (timeOfFirstMatch == -1L) {
			timeOfFirstMatch = System.currentTimeMillis();

			if (debugFlag.getValue()) {
				logger.info("Found first matching path at " + new Date(timeOfFirstMatch) + " (" + timeOfFirstMatch + ")");
			}
		}
	}

	public boolean timeLimitReached() {
		// Before any match the limit never triggers. First match at 10,000 ms with timeLimit 500
		// is reached once the clock passes 10,500.
		if (timeOfFirstMatch > 0) {
			return (timeOfFirstMatch + timeLimit) < System.currentTimeMillis();
		} else {
			return false;
		}
	}
}

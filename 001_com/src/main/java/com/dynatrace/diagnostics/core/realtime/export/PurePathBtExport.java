/*
 * Holds one PurePath transaction for export: the base transaction fields plus tag id, agent id,
 * session id, a flag for including the session reference, and the response time, all set once in
 * the constructor.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction;
import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction.Type;

/**
 * Adds the PurePath identity and response time to the base fields. It is reported as PUREPATH
 * unless a subclass overrides getType.
 */
class PurePathBtExport extends BaseBtExport {

	final int tagId;
	final int agentId;
	final String sessionId;
	final boolean includeSessionReference;
	/** negative when unknown */
	final double responseTime;

	/**
	 * Parameters run from the base fields through failed, then the PurePath identity and
	 * responseTime, with visitId and performance last.
	 */
	public PurePathBtExport(String btName, String systemProfile, String applicationName, long startTime, String[] measureNames,
		double[] measureValues, int numMeasures, String[] dimensionNames, String[] dimensionValues, boolean failed, int tagId,
		int agentId, String sessionId, boolean includeSessionReference, double responseTime, long visitId, PerformanceMetrics performance) {
		// Only visitId and performance go to the base; the five PurePath values stay in this
		// class.
		super(btName, systemProfile, applicationName, startTime, measureNames, measureValues, numMeasures, dimensionNames, dimensionValues,
			failed, visitId, performance);
		this.tagId = tagId;
		this.agentId = agentId;
		this.sessionId = sessionId;
		this.includeSessionReference = includeSessionReference;
		this.responseTime = responseTime;
	}

	@Override
	BusinessTransaction.Type getType() {
		return Type.PUREPATH;
	}
}

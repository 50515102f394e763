package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction;
import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction.Type;

/**
 * A PurePath of a user action: adds the action name, its URL and the action's timing.
 */
class UserActionBtExport extends PurePathBtExport {

	final String actionName;
	final String url;
	final NodeTimingSnapshot timing;

	public UserActionBtExport(String btName, String systemProfile, String applicationName, long startTime, String[] measureNames,
		double[] measureValues, int numMeasures, String[] dimensionNames, String[] dimensionValues, boolean failed, int tagId,
		int agentId, String sessionId, boolean includeSessionReference, long visitId, String actionName, String url,
		double responseTime, PerformanceMetrics performance, NodeTimingSnapshot timing) {
		// The super constructor takes responseTime before visitId, the reverse of this one.
		super(btName, systemProfile, applicationName, startTime, measureNames, measureValues, numMeasures, dimensionNames,
			dimensionValues, failed, tagId, agentId, sessionId, includeSessionReference, responseTime, visitId, performance);
		this.actionName = actionName;
		this.url = url;
		this.timing = timing;
	}

	@Override
	BusinessTransaction.Type getType() {
		return Type.USER_ACTION;
	}
}

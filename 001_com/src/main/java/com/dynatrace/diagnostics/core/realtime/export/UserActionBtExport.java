package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction;
import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction.Type;

/**
 * A PurePath export for a user action, adding the action name, description and node timing.
 */
class UserActionBtExport extends PurePathBtExport {
	
	final String actionName;
	final String actionDescription;
	final NodeTimingSnapshot timing;

	public UserActionBtExport(String applicationId, String applicationName, String sessionId, long startTime, String[] tags, double[] values, int statusCode, String[] names,
		String[] paths, boolean isComplete, int actionCount, int errorCount, String purePathName, boolean hasSubPaths, long endTime, String actionName, String actionDescription,
		double totalDuration, PerformanceMetrics metaInfo, NodeTimingSnapshot timing) {
		// The super constructor takes totalDuration before endTime, which is the reverse of this
		// constructor. A long fits a double parameter, so a swap here can compile and still be
		// wrong.
		super(applicationId, applicationName, sessionId, startTime, tags, values, statusCode, names, paths, isComplete, actionCount, errorCount, purePathName, hasSubPaths, 
				totalDuration, endTime, metaInfo);
		this.actionName = actionName;
		this.actionDescription = actionDescription;
		this.timing = timing;
	}

	@Override
	BusinessTransaction.Type getType() {
		return Type.USER_ACTION;
	}

}

package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction;
import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction.Type;

/**
 * A visit export. It adds duration, outcome, apdex and visit meta data to the shared fields.
 */
class VisitBtExport extends BaseBtExport {
	/**
	 * This is passed in separately and is not derived from startTime and endTime.
	 */
	final long visitDuration;
	final boolean isSuccessful;
	
	final String userActionName;
	final double apdex;
	final VisitMetaSnapshot visitInfo;
	
	public VisitBtExport(String applicationId, String applicationName, String sessionId, long startTime, long visitDuration, String[] tags,
		double[] values, int statusCode, String[] names, String[] paths, boolean isComplete, long endTime, boolean isSuccessful, 
		String userActionName, double apdex, VisitMetaSnapshot visitInfo) {
		
		// Visits carry no PerformanceMetrics, so metaInfo in the base is always null for this
		// type.
		super(applicationId, applicationName, sessionId, startTime, tags, values, statusCode, names, paths, isComplete, endTime, null);
		this.visitDuration = visitDuration;
		this.isSuccessful = isSuccessful;
		this.userActionName = userActionName;
		this.apdex = apdex;
		this.visitInfo = visitInfo;
	}

	@Override
	BusinessTransaction.Type getType() {
		return Type.VISIT;
	}
}

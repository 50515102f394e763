package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction;
import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction.Type;

/**
 * Adds PurePath counts, name and total duration to the base fields. It is reported as PUREPATH
 * unless a subclass overrides getType.
 */
class PurePathBtExport extends BaseBtExport {
	
	final int actionCount;
	final int errorCount;
	final String purePathName;
	final boolean hasSubPaths;
	final double totalDuration;

	public PurePathBtExport(String applicationId, String applicationName, String sessionId, long startTime,
		String[] tags, double[] values, int statusCode, String[] names, String[] paths, boolean isComplete, int actionCount, int errorCount, String purePathName,
		boolean hasSubPaths, double totalDuration, long endTime, PerformanceMetrics metaInfo) {
		// This passes only the shared fields up. totalDuration and endTime are not adjacent in the
		// base signature.
		super(applicationId, applicationName, sessionId, startTime, tags, values, statusCode, names, paths, isComplete, endTime, metaInfo);
		this.actionCount = actionCount;
		this.errorCount = errorCount;
		this.purePathName = purePathName;
		this.hasSubPaths = hasSubPaths;
		this.totalDuration = totalDuration;
	}

	@Override
	BusinessTransaction.Type getType() {
		return Type.PUREPATH;
	}
	
	
}

package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction.Type;

/**
 * Fields shared by every exported transaction. The arrays are stored as given, not copied, so
 * later changes by the caller show through.
 */
abstract class BaseBtExport {

	final String applicationId;
	final String applicationName;
	final String sessionId;
	final long startTime;
	final String[] tags;
	final double[] values;
	final int statusCode;
	final String[] names;
	final String[] paths;
	final boolean isComplete;
	final long endTime;
	final PerformanceMetrics metaInfo;

	public BaseBtExport(String applicationId, String applicationName, String sessionId, long startTime, String[] tags,
		double[] values, int statusCode, String[] names, String[] paths, boolean isComplete, long endTime, PerformanceMetrics metaInfo) {

		this.applicationId = applicationId;
		this.applicationName = applicationName;
		this.sessionId = sessionId;
		this.startTime = startTime;
		this.tags = tags;
		this.values = values;
		this.statusCode = statusCode;
		this.names = names;
		this.paths = paths;
		this.isComplete = isComplete;
		this.metaInfo = metaInfo;
		this.endTime = endTime;
	}

	/**
	 * Each subclass reports its BusinessTransaction type, which decides how the fields are read on
	 * export.
	 */
	abstract Type getType();
}

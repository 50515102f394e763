package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction.Type;

/**
 * Fields shared by every exported transaction. The arrays are stored as given, not copied, so
 * later changes by the caller show through. Only the first numMeasures entries of measureNames and
 * measureValues are filled.
 */
abstract class BaseBtExport {

	final String btName;
	final String systemProfile;
	final String applicationName;
	final long startTime;
	final String[] measureNames;
	final double[] measureValues;
	final int numMeasures;
	final String[] dimensionNames;
	final String[] dimensionValues;
	final boolean failed;
	/** -1 when the transaction belongs to no visit */
	final long visitId;
	/** null when the export leaves out performance data */
	final PerformanceMetrics performance;

	BaseBtExport(String btName, String systemProfile, String applicationName, long startTime, String[] measureNames,
		double[] measureValues, int numMeasures, String[] dimensionNames, String[] dimensionValues, boolean failed, long visitId,
		PerformanceMetrics performance) {

		this.btName = btName;
		this.systemProfile = systemProfile;
		this.applicationName = applicationName;
		this.startTime = startTime;
		this.measureNames = measureNames;
		this.measureValues = measureValues;
		this.numMeasures = numMeasures;
		this.dimensionNames = dimensionNames;
		this.dimensionValues = dimensionValues;
		this.failed = failed;
		this.visitId = visitId;
		this.performance = performance;
	}

	/**
	 * Each subclass reports its BusinessTransaction type, which decides how the fields are read on
	 * export.
	 */
	abstract Type getType();
}

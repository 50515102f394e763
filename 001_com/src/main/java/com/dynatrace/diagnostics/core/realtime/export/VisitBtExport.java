package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction;
import com.dynatrace.diagnostics.core.realtime.export.BtExport.BusinessTransaction.Type;

/**
 * A visit: adds its end, conversion, user, apdex and the visit's meta data.
 */
class VisitBtExport extends BaseBtExport {

	final long endTime;
	final boolean converted;
	final String user;
	final double apdex;
	final VisitMetaSnapshot visitMeta;

	public VisitBtExport(String btName, String systemProfile, String applicationName, long startTime, long endTime,
		String[] measureNames, double[] measureValues, int numMeasures, String[] dimensionNames, String[] dimensionValues,
		boolean failed, long visitId, boolean converted, String user, double apdex, VisitMetaSnapshot visitMeta) {
		// Visits carry no PerformanceMetrics, so performance in the base is always null for this
		// type.
		super(btName, systemProfile, applicationName, startTime, measureNames, measureValues, numMeasures, dimensionNames, dimensionValues,
			failed, visitId, null);
		this.endTime = endTime;
		this.converted = converted;
		this.user = user;
		this.apdex = apdex;
		this.visitMeta = visitMeta;
	}

	@Override
	BusinessTransaction.Type getType() {
		return Type.VISIT;
	}
}

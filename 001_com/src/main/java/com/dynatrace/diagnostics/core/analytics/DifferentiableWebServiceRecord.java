/*
 * Pairs two web service records into one whose seven counters are differential counters built from
 * the matching counters of both inputs, and keeps the inputs as base and source.
 * createDifferential takes endpoint, operation name and side from the first record if present,
 * else from the second. Execution time and CPU total time use DifferentialExtendedStatCounter,
 * which stores a-minus-b values and their ratios to b's values; the other counters use
 * DifferentialStatCounter. getObjectKey joins tech type, endpoint, operation name and side into
 * one identity string.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableWebServiceRecord extends WebServiceRecord implements DifferentialErrorwareRecord<WebServiceRecord> {
	private static final long serialVersionUID = 1L;
	/**
	 * First argument of createDifferential; null when only the second record existed.
	 */
	private WebServiceRecord baseRecord = null;
	/**
	 * Second argument of createDifferential; null when only the first record existed.
	 */
	private WebServiceRecord sourceRecord = null;

	/**
	 * Leaves base and source records null.
	 */
	public DifferentiableWebServiceRecord() {
	}

	private DifferentiableWebServiceRecord(String iEndpoint, String iOperationName, byte iSide, DifferentialStatCounter iCounter,
	                                       DifferentialStatCounter iTotalTimeCounter, DifferentialExtendedStatCounter iExecTimeCounter,
	                                       DifferentialExtendedStatCounter iCpuTotalTimeCounter, DifferentialStatCounter iResponseCounter, DifferentialStatCounter iRequestCounter,
	                                       DifferentialStatCounter iLatencyCounter) {
		super(iEndpoint, iOperationName, iSide, iCounter, iTotalTimeCounter, iExecTimeCounter,
				iCpuTotalTimeCounter, iResponseCounter, iRequestCounter, iLatencyCounter);
	}

	@Override
	public WebServiceRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public WebServiceRecord getSourceRecord() {
		return sourceRecord;
	}

	/**
	 * @param baseRecord
	 * 		the base record to set
	 */
	public void setBaseRecord(final WebServiceRecord baseRecord) {
		this.baseRecord = baseRecord;
	}

	/**
	 * @param sourceRecord
	 * 		the source record to set
	 */
	public void setSourceRecord(final WebServiceRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	/**
	 * Create the object key, unique identifier, for the specified record.
	 *
	 * @param record
	 * 		A non null reference of a {@link WebServiceRecord}.
	 * @return the object key as string instance, or null if specified record was null.
	 */
	public static Object getObjectKey(final WebServiceRecord record) {
		// A null record gives a null key rather than an exception.
		if (record == null)
			return null;
		// For example, tech type T, endpoint "svc", operation "get" and side 1 give "T.svc.get,1";
		// the byte side is printed as a decimal number.
		return record.getTechType() + "." + record.getEndpoint() + "." + record.getOperationName() + ","
				+ record.getSide();
	}

	public static DifferentiableWebServiceRecord createDifferential(final WebServiceRecord a, final WebServiceRecord b) {
		// After this check at least one input is non-null.
		if ((a == null) && (b == null)) {
			return null;
		}
		String endpoint = null;
		String operationName = null;
		// Placeholder that is always overwritten below, because one of a and b is non-null here.
		byte side = -1;

		// Identity fields prefer a; b is used only when a is null.
		if (a != null) {
			endpoint = a.getEndpoint();
			operationName = a.getOperationName();
			side = a.getSide();
		} else if (b != null) {
			endpoint = b.getEndpoint();
			operationName = b.getOperationName();
			side = b.getSide();
		}

		DifferentialStatCounter counter = new DifferentialStatCounter((a != null ? a.getCounter() : null), (b != null ? b.getCounter() : null));
		DifferentialStatCounter totalTimeCounter = new DifferentialStatCounter((a != null ? a.getTotalTimeCounter() : null), (b != null ? b.getTotalTimeCounter() : null));
		// Each value is a minus b, where a missing side counts as -1, which computeDifference
		// turns into 0; the ratio is NaN whenever either side is negative. For example, a null and
		// b's average 20 give avg 0 - 20 = -20 and avgPct NaN, while a's average 30 and b's
		// average 20 give avg 10 and avgPct 10 / 20 = 0.5.
		DifferentialExtendedStatCounter execTimeCounter = new DifferentialExtendedStatCounter((a != null ? a.getExecTimeCounter() : null), (b != null ? b.getExecTimeCounter() : null));
		DifferentialExtendedStatCounter cpuTotalTimeCounter = new DifferentialExtendedStatCounter((a != null ? a.getCpuTotalTimeCounter() : null), (b != null ? b.getCpuTotalTimeCounter() : null));
		DifferentialStatCounter responseCounter = new DifferentialStatCounter((a != null ? a.getResponseCounter() : null), (b != null ? b.getResponseCounter() : null));
		DifferentialStatCounter requestCounter = new DifferentialStatCounter((a != null ? a.getRequestCounter() : null), (b != null ? b.getRequestCounter() : null));
		DifferentialStatCounter latencyCounter = new DifferentialStatCounter((a != null ? a.getLatencyCounter() : null), (b != null ? b.getLatencyCounter() : null));

		DifferentiableWebServiceRecord record = new DifferentiableWebServiceRecord(endpoint, operationName, side, counter,
				totalTimeCounter, execTimeCounter, cpuTotalTimeCounter, responseCounter, requestCounter, latencyCounter);
		// These become the values returned by getBaseRecord and getSourceRecord.
		record.setBaseRecord(a);
		record.setSourceRecord(b);
		return record;
	}
}

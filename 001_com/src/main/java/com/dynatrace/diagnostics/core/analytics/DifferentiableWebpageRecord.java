package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * This class represents a differential webpage record, i.e., a
 * {@link WebpageRecord} instance that contains a reference to the first and
 * second record, the initial and the subsequent, its differential aggregates
 * are parted of.
 *
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableWebpageRecord extends WebpageRecord
		implements DifferentiableRecord<WebpageRecord>, DifferentialErrorwareRecord<WebpageRecord> {
	private static final long serialVersionUID = 1L;
	private WebpageRecord baseRecord;
	private WebpageRecord sourceRecord;

	private DifferentiableWebpageRecord(String iTimerName, String iVirtualUser, String iPageContext,
			DifferentialStatCounter iTimeCounter, DifferentialStatCounter iCpuTimeCounter,
			DifferentialStatCounter iRequestByteCounter, DifferentialStatCounter iResponseByteCounter) {
		super(iTimerName, iVirtualUser, iPageContext, iTimeCounter, iCpuTimeCounter, iRequestByteCounter,
				iResponseByteCounter);
	}

	/**
	 * @return the baseRecord
	 */
	@Override
	public WebpageRecord getBaseRecord() {
		return baseRecord;
	}

	/**
	 * @param baseRecord
	 *            the first source record where this DifferentialRecords
	 *            aggregates are computed from
	 */
	private void setBaseRecord(final WebpageRecord baseRecord) {
		this.baseRecord = baseRecord;
	}

	/**
	 * @return the second source record where this DifferentialRecords
	 *         aggregates are computed from
	 */
	@Override
	public WebpageRecord getSourceRecord() {
		return sourceRecord;
	}

	/**
	 * @param sourceRecord
	 *            the source record to set
	 */
	private void setSourceRecord(final WebpageRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	/**
	 * Create the object key, unique identifier, for the specified record.
	 *
	 * @param record
	 *            A non null reference of a {@link WebpageRecord} or a subclass
	 *            (currently {@link DifferentiableWebpageRecord}).
	 * @return the object key as string instance, or null if specified record
	 *         was null.
	 */
	public static Object getObjectKey(final WebpageRecord record) {
		if (record == null)
			return null;
		// The key is tech type, timer name and page context. For example, T, timer "load" and
		// context "home" give "T.load-home".
		return record.getTechType() + "." + record.getTimerName() + "-" + record.getPageContext();
	}

	/**
	 *
	 * @param a
	 *            the first record element of the differential computation
	 * @param b
	 *            the second record element of the differential computation
	 *
	 * @return the differential record computed from the two given records
	 */
	public static DifferentiableWebpageRecord createDifferential(final WebpageRecord a, final WebpageRecord b) {
		// Returns null only when both records are null.
		if (a == null && b == null) {
			return null;
		}
		String timerName = null;
		String virtualUser = null;
		String pageContext = null;

		if (a != null) {
			timerName = a.getTimerName();
			virtualUser = a.getVirtualUser();
			pageContext = a.getPageContext();
		}
		// This block runs after a's, so when both records are given the timer name, virtual user
		// and page context come from b.
		if (b != null) {
			timerName = b.getTimerName();
			virtualUser = b.getVirtualUser();
			pageContext = b.getPageContext();
		}

		// Each counter pairs a's value with b's. A missing record contributes null.
		DifferentialStatCounter timeCounter = new DifferentialStatCounter(a != null ? a.getTimeCounter() : null,
				b != null ? b.getTimeCounter() : null);
		DifferentialStatCounter cpuTimeCounter = new DifferentialStatCounter(a != null ? a.getCpuTimeCounter() : null,
				b != null ? b.getCpuTimeCounter() : null);
		DifferentialStatCounter requestByteCounter = new DifferentialStatCounter(
				a != null ? a.getRequestByteCounter() : null, b != null ? b.getRequestByteCounter() : null);
		DifferentialStatCounter responseByteCounter = new DifferentialStatCounter(
				a != null ? a.getResponseByteCounter() : null, b != null ? b.getResponseByteCounter() : null);

		DifferentiableWebpageRecord differentialWebpageRecord = new DifferentiableWebpageRecord(timerName, virtualUser,
				pageContext, timeCounter, cpuTimeCounter, requestByteCounter, responseByteCounter);
		// a becomes the base and b the source; either may be null.
		differentialWebpageRecord.setBaseRecord(a);
		differentialWebpageRecord.setSourceRecord(b);
		return differentialWebpageRecord;
	}

}

package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * This class represents a differential Webrequest record, i.e., a
 * {@link WebrequestRecord} instance that contains a reference to the first and
 * second record, the initial and the subsequent, its differential aggregates
 * are parted of.
 *
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableWebrequestRecord extends WebrequestRecord implements DifferentialErrorwareRecord<WebrequestRecord> {

	/**
	 * The base and source records stay null when the no-argument constructor is used.
	 */
	private static final long serialVersionUID = 1L;
	private WebrequestRecord baseRecord = null;
	private WebrequestRecord sourceRecord = null;

	/**
	 * Creates a new instance.
	 */
	public DifferentiableWebrequestRecord() {
	}

	/**
	 * Creates a new instance.
	 *
	 * @param iUri
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iQueryString
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iHttpTag
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iServletName
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iApplicationId
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iApplicationName
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iAgentGroup
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iCommunicationSide
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iTotalTimeCounter
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iExecTimeCounter
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iCpuTotalTimeCounter
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iRequestByteCounter
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 * @param iResponseByteCounter
	 * 		see {@link WebrequestRecord#WebrequestRecord(String, String, String, String, String, String, String, byte, StatCounter, StatCounter, StatCounter, StatCounter, StatCounter)}
	 */
	private DifferentiableWebrequestRecord(String iUri, String iQueryString, String iHttpTag, String iServletName,
	                                       String iApplicationId, String iApplicationName, String iAgentGroup, byte iCommunicationSide,
	                                       DifferentialStatCounter iTotalTimeCounter, DifferentialStatCounter iExecTimeCounter,
	                                       DifferentialStatCounter iCpuTotalTimeCounter, DifferentialStatCounter iRequestByteCounter,
	                                       DifferentialStatCounter iResponseByteCounter) {
		// Every argument is passed unchanged to the WebrequestRecord constructor. The differential
		// counters act as the record's ordinary counters.
		super(iUri, iQueryString, iHttpTag, iServletName, iApplicationId, iApplicationName, iAgentGroup,
				iCommunicationSide, iTotalTimeCounter, iExecTimeCounter, iCpuTotalTimeCounter,
				iRequestByteCounter, iResponseByteCounter);
	}

	@Override
	public WebrequestRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public WebrequestRecord getSourceRecord() {
		return sourceRecord;
	}

	/**
	 * Sets the first record element of this differential record
	 *
	 * @param baseRecord
	 *            the base record to set
	 */
	public void setBaseRecord(final WebrequestRecord baseRecord) {
		// This setter is public, so the base record can be replaced after createDifferential has
		// set it. The counters are not recomputed when that happens.
		this.baseRecord = baseRecord;
	}

	/**
	 * Sets the second record element of this differential record
	 *
	 * @param sourceRecord
	 */
	public void setSourceRecord(final WebrequestRecord sourceRecord) {
		// Replacing the source record here likewise leaves the already computed counters
		// unchanged.
		this.sourceRecord = sourceRecord;
	}

	/**
	 * Create the object key, unique identifier, for the specified record.
	 *
	 * @param record
	 * 		A non null reference of a {@link WebrequestRecord} or a subclass (currently {@link DifferentiableWebrequestRecord}).
	 * @return the object key as string instance, or null if specified record was null.
	 */
	public static Object getObjectKey(final WebrequestRecord record) {
		if (record == null)
			return null;

		// The key is built by the same helper WebrequestRecord uses. It includes getGrouping(),
		// which createDifferential never copies from a or b, and it leaves out the HTTP tag.
		return WebrequestRecord.createObjectKey(record.getUri(), record.getQueryString(), record.getServletName(), record.getApplication(),
				record.getApplicationId(), record.getAgentGroup(), record.getCommunicationSide(), record.getGrouping());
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
	public static DifferentiableWebrequestRecord createDifferential(final WebrequestRecord a, final WebrequestRecord b) {
		// Returns null only when both records are null.
		if (a == null && b == null) {
			return null;
		}
		String uri = null;
		String queryString = null;
		String httpTag = null;
		String servletName = null;
		String applicationId = null;
		String application = null;
		String agentGroup = null;
		// This default is always overwritten, because the branch below runs for whichever record
		// is non-null.
		byte communicationSide = -1;

		// When both records are present, every identity field comes from a. b's identity fields
		// are ignored even if they differ.
		if (a != null) {
			uri = a.getUri();
			queryString = a.getQueryString();
			httpTag = a.getHttpTag();
			servletName = a.getServletName();
			applicationId = a.getApplicationId();
			application = a.getApplication();
			agentGroup = a.getAgentGroup();
			communicationSide = a.getCommunicationSide();
		} else if (b != null) {
			uri = b.getUri();
			queryString = b.getQueryString();
			httpTag = b.getHttpTag();
			servletName = b.getServletName();
			applicationId = b.getApplicationId();
			application = b.getApplication();
			agentGroup = b.getAgentGroup();
			communicationSide = b.getCommunicationSide();
		}

		// Each counter pairs a's value with b's. A missing record contributes null, which the
		// counter treats as absent.
		DifferentialStatCounter totalTimeCounter = new DifferentialStatCounter((a != null ? a.getTotalTimeCounter() : null),
				(b != null ? b.getTotalTimeCounter() : null));
		DifferentialStatCounter execTimeCounter = new DifferentialStatCounter((a != null ? a.getExecTimeCounter() : null),
				(b != null ? b.getExecTimeCounter() : null));
		DifferentialStatCounter cpuTotalTimeCounter = new DifferentialStatCounter((a != null ? a.getCpuTotalTimeCounter() : null),
				(b != null ? b.getCpuTotalTimeCounter() : null));
		DifferentialStatCounter requestByteCounter = new DifferentialStatCounter((a != null ? a.getRequestByteCounter() : null),
				(b != null ? b.getRequestByteCounter() : null));
		DifferentialStatCounter responseByteCounter = new DifferentialStatCounter((a != null ? a.getResponseByteCounter() : null),
				(b != null ? b.getResponseByteCounter() : null));

		DifferentiableWebrequestRecord record = new DifferentiableWebrequestRecord(uri, queryString, httpTag, servletName, applicationId, application, agentGroup, communicationSide,
				totalTimeCounter, execTimeCounter, cpuTotalTimeCounter, requestByteCounter, responseByteCounter);
		// a becomes the base and b the source, matching the argument order; either may be null.
		record.setBaseRecord(a);
		record.setSourceRecord(b);
		return record;
	}

}

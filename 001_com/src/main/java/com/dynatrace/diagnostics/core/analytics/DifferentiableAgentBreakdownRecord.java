/*
 * Builds a comparison record for one agent from a base and a source AgentBreakdownRecord, either
 * of which may be missing. createDifferential picks the identifying strings and wraps each of the
 * seven timing counters in a DifferentialStatCounter that pairs the base and source values. It
 * also stores both original records for later lookup. getObjectKey gives the agent instance name
 * used to match base and source records before they are paired.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableAgentBreakdownRecord extends AgentBreakdownRecord implements
		DifferentiableRecord<AgentBreakdownRecord>, DifferentialErrorwareRecord<AgentBreakdownRecord> {
	/** {@value} */
	private static final long VERSION_ID = 1L;

	private AgentBreakdownRecord baseRecord = null;
	private AgentBreakdownRecord sourceRecord = null;

	/**
	 * Private, so createDifferential is the only way to build one; the counters passed here
	 * already hold both sides.
	 */
	private DifferentiableAgentBreakdownRecord(String name, String hostname, String agentGroup,
			DifferentialStatCounter exeTime, DifferentialStatCounter exeCpuTime, DifferentialStatCounter syncTime,
			DifferentialStatCounter waitTime, DifferentialStatCounter databaseTime,
			DifferentialStatCounter acquisitionTime, DifferentialStatCounter suspensionTime) {
		super(name, hostname, agentGroup, exeTime, exeCpuTime, syncTime, waitTime, databaseTime, acquisitionTime,
				suspensionTime);
	}

	@Override
	public AgentBreakdownRecord getBaseRecord() {
		return this.baseRecord;
	}

	@Override
	public AgentBreakdownRecord getSourceRecord() {
		return this.sourceRecord;
	}

	/**
	 * Sets the base record for this differential.
	 * 
	 * Sole purpose is internal use for serialization.
	 * 
	 * @param baseRecord
	 */
	public void setBaseRecord(AgentBreakdownRecord baseRecord) {
		this.baseRecord = baseRecord;
	}

	/**
	 * Sets the source record for this differential.
	 * 
	 * Sole purpose is internal use for serialization.
	 * 
	 * @param sourceRecord
	 */
	public void setSourceRecord(AgentBreakdownRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	/**
	 * A null record yields a null key rather than an exception.
	 */
	public static Object getObjectKey(AgentBreakdownRecord record) {
		if (record == null) {
			return null;
		} else {
			return record.getAgentInstanceName();
		}
	}

	public static DifferentiableAgentBreakdownRecord createDifferential(AgentBreakdownRecord baseRecord,
			AgentBreakdownRecord sourceRecord) {
		// With both sides absent there is nothing to compare, so null is returned. With one side
		// absent, the record is still built from the other.
		if (baseRecord == null && sourceRecord == null)
			return null;

		// Source is read after base, so the source value wins whenever a source exists. For
		// example, base host a and source host b give b, while a null source keeps a.
		String name = null;
		if (baseRecord != null) {
			name = baseRecord.getName();
		}
		if (sourceRecord != null) {
			name = sourceRecord.getName();
		}

		String host = null;
		if (baseRecord != null) {
			host = baseRecord.getHost();
		}
		if (sourceRecord != null) {
			host = sourceRecord.getHost();
		}

		String agentGroup = null;
		if (baseRecord != null) {
			agentGroup = baseRecord.getAgentGroup();
		}
		if (sourceRecord != null) {
			agentGroup = sourceRecord.getAgentGroup();
		}

		// A missing side is passed as null, leaving DifferentialStatCounter to handle the
		// one-sided case for each of the seven counters.
		DifferentialStatCounter exeTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getExeTime()
				: null, sourceRecord != null ? sourceRecord.getExeTime() : null);
		DifferentialStatCounter exeCpuTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getExeCpuTime()
				: null, sourceRecord != null ? sourceRecord.getExeCpuTime() : null);
		DifferentialStatCounter syncTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getSyncTime()
				: null, sourceRecord != null ? sourceRecord.getSyncTime() : null);
		DifferentialStatCounter waitTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getWaitTime()
				: null, sourceRecord != null ? sourceRecord.getWaitTime() : null);
		DifferentialStatCounter databaseTime = new DifferentialStatCounter(
				baseRecord != null ? baseRecord.getDatabaseTime() : null,
				sourceRecord != null ? sourceRecord.getDatabaseTime() : null);
		DifferentialStatCounter acquisitionTime = new DifferentialStatCounter(baseRecord != null ? baseRecord
				.getAcquisitionTime() : null, sourceRecord != null ? sourceRecord.getAcquisitionTime() : null);
		DifferentialStatCounter suspensionTime = new DifferentialStatCounter(baseRecord != null ? baseRecord
				.getSuspensionTime() : null, sourceRecord != null ? sourceRecord.getSuspensionTime() : null);

		DifferentiableAgentBreakdownRecord result = new DifferentiableAgentBreakdownRecord(name, host, agentGroup,
				exeTime, exeCpuTime, syncTime, waitTime, databaseTime, acquisitionTime, suspensionTime);
		// The originals are kept as given, so getBaseRecord or getSourceRecord returns null for
		// the missing side.
		result.setBaseRecord(baseRecord);
		result.setSourceRecord(sourceRecord);

		return result;
	}

}

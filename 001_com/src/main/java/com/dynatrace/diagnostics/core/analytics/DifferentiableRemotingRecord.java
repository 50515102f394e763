/*
 * Builds a remoting call record that compares a base run with a source run. createDifferential
 * takes method, client method, protocol, side and type from the base when present. It computes the
 * call-count difference and its percentage with DifferentialStatCounter's static helpers. It also
 * wraps five time and latency counter pairs in DifferentialStatCounters. Unlike the other
 * counters, the call count is stored as a plain int, with its percentage kept separately in
 * counterPct. getExecPathInfos prefers the base record's execution paths, and getObjectKey gives
 * the string used to pair records of the two runs.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Collection;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableRemotingRecord extends RemotingRecord implements DifferentiableRecord<RemotingRecord>, DifferentialErrorwareRecord<RemotingRecord> {
	private static final long serialVersionUID = 1L;

	/**
	 * Either may be null when the call occurs in only one run; getExecPathInfos depends on whether
	 * baseRecord is set.
	 */
	private RemotingRecord baseRecord = null;
	private RemotingRecord sourceRecord = null;

	/**
	 * Percentage change of the call count. The private constructor sets it from computePercentage,
	 * and setCounterPct can replace it; it starts at 0 for records made by the no-argument
	 * constructor.
	 */
	private double counterPct = 0;

	/**
	 * Constructor used for afterit serialization only 
	 */
	public DifferentiableRemotingRecord() {
		
	}

	/**
	 * Constructor for dummy differential record
	 * 
	 * @param aMethod
	 * @param aClientMethod
	 * @param aProtocol
	 * @param aSide
	 * @param aType
	 */
	private DifferentiableRemotingRecord(MetaMethod aMethod, MetaMethod aClientMethod, RemotingRecord.Protocol aProtocol, RemotingRecord.Side aSide, RemotingRecord.Type aType, DifferentialStatCounter totalTimeCounter, DifferentialStatCounter execTimeCounter, DifferentialStatCounter cpuTotalTimeCounter, DifferentialStatCounter cpuExecTimeCounter, DifferentialStatCounter latencyCounter, int counter, double counterPct) {
		// The superclass constructor takes no call count, so it is applied through setCounter
		// afterward; the percentage is kept in this class only.
		super(aMethod, aClientMethod, aProtocol, aSide, aType, totalTimeCounter, execTimeCounter, cpuTotalTimeCounter, cpuExecTimeCounter, latencyCounter);
		
		setCounter(counter);
		
		this.counterPct = counterPct;
	}

	@Override
	public RemotingRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public RemotingRecord getSourceRecord() {
		return sourceRecord;
	}
	
	/**
	 * sets the base record
	 * @param baseRecord
	 */
	public void setBaseRecord(RemotingRecord baseRecord) {
		this.baseRecord = baseRecord;
	}
	
	/**
	 * sets the source record
	 * @param sourceRecord
	 */
	public void setSourceRecord(RemotingRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	public double getCounterPct() {
		return counterPct;
	}

	@Override
	public Collection<ExtendedPathIdentifier> getExecPathInfos() {
		// Execution paths come from the base run whenever it exists; only a record missing from
		// the base run uses its own inherited paths.
		if(baseRecord != null) {
			return baseRecord.getExecPathInfos();
		}
		
		return super.getExecPathInfos();
	}
	
	/**
	 * computes a differential record key for given record
	 */
	public static Object getObjectKey(RemotingRecord record) {
		
		if(record == null) {
			return null;
		}
		
		// Key is "techType.side:type,protocol:className.methodName", built from the toString of
		// side, type and protocol. The client method is not part of it, so records that differ
		// only there share a key.
		return record.getTechType() + "." + record.getSide().toString() + ":" + record.getType().toString() + "," + record.getProtocol().toString() + ":" + record.getClassName() + "." + record.getMethodName();
	}
	
	/**
	 * creates a differential record for the two given records
	 */
	public static DifferentiableRemotingRecord createDifferential(RemotingRecord baseRecord, RemotingRecord sourceRecord) {
		
		if(baseRecord == null && sourceRecord == null) {
			return null;
		}
		
		MetaMethod aMethod = null;
		MetaMethod aClientMethod = null;
		Protocol aProtocol = null;
		Side aSide = null;
		Type aType = null;
		
		// These defaults are replaced in every branch below, since the guard above leaves at least
		// one record.
		int counter = 0;
		double counterPct = 0;
		
		// Three cases: both records present, only source present, or only base present. Identity
		// comes from the base in every case except the source-only one.
		if(baseRecord != null && sourceRecord != null) {
			aMethod = baseRecord.getMetaMethod();
			aClientMethod = baseRecord.getClientMetaMethod();
			aProtocol = baseRecord.getProtocol();
			aSide = baseRecord.getSide();
			aType = baseRecord.getType();
			// The result of computeDifference is narrowed to int before it is stored. That
			// narrowed count, not the raw difference, is what computePercentage receives.
			counter = (int) DifferentialStatCounter.computeDifference(baseRecord.getCounter(), sourceRecord.getCounter());
			counterPct = DifferentialStatCounter.computePercentage(counter, baseRecord.getCounter(), sourceRecord.getCounter());
		} else if(baseRecord == null) {
			aMethod = sourceRecord.getMetaMethod();
			aClientMethod = sourceRecord.getClientMetaMethod();
			aProtocol = sourceRecord.getProtocol();
			aSide = sourceRecord.getSide();
			aType = sourceRecord.getType();
			// With no base, -1.0 is passed as the base count to both helpers; how a negative count
			// is treated is decided inside DifferentialStatCounter.
			counter = (int) DifferentialStatCounter.computeDifference(-1.0, sourceRecord.getCounter());
			counterPct = DifferentialStatCounter.computePercentage(counter, -1.0, sourceRecord.getCounter());
		} else {
			aMethod = baseRecord.getMetaMethod();
			aClientMethod = baseRecord.getClientMetaMethod();
			aProtocol = baseRecord.getProtocol();
			aSide = baseRecord.getSide();
			aType = baseRecord.getType();
			// With no source, -1.0 is passed as the source count, mirroring the source-only
			// branch.
			counter = (int) DifferentialStatCounter.computeDifference(baseRecord.getCounter(), -1.0);
			counterPct = DifferentialStatCounter.computePercentage(counter, baseRecord.getCounter(), -1.0);
		}

		// Each time counter combines the same measurement of both runs, base first, with null for
		// a missing side.
		DifferentialStatCounter totalTimeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterTotalTime() : null,
				  							   					   			   sourceRecord != null ? sourceRecord.getCounterTotalTime() : null);
		
		DifferentialStatCounter execTimeCounter = new DifferentialStatCounter (baseRecord != null ? baseRecord.getCounterExecTime() : null,
				  							   					   			   	   sourceRecord != null ? sourceRecord.getCounterExecTime() : null);
		
		DifferentialStatCounter cpuTotalTimeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterCpuTotalTime() : null,
									   							   				  sourceRecord != null ? sourceRecord.getCounterCpuTotalTime() : null);
		
		DifferentialStatCounter cpuExecTimeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterCpuExecTime() : null,
				  							   				  					  sourceRecord != null ? sourceRecord.getCounterCpuExecTime() : null);

		DifferentialStatCounter latencyCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterLatency() : null,
												   							 sourceRecord != null ? sourceRecord.getCounterLatency() : null);
		
		// The arguments must follow the private constructor's order: identity fields, then total,
		// exec, CPU total, CPU exec and latency counters, then count and percentage.
		DifferentiableRemotingRecord remotingRecord = new DifferentiableRemotingRecord(aMethod,
																					   aClientMethod,
																					   aProtocol,
																					   aSide,
																					   aType,
																					   totalTimeCounter,
																					   execTimeCounter,
																					   cpuTotalTimeCounter,
																					   cpuExecTimeCounter,
																					   latencyCounter,
																					   counter,
																					   counterPct);

		// The links are set after construction; getExecPathInfos reads the base link, so it must
		// be set before execution paths are queried.
		remotingRecord.setBaseRecord(baseRecord);
		remotingRecord.setSourceRecord(sourceRecord);
		
		return remotingRecord;
	}

	/**
	 * Replaces the percentage computed in createDifferential; nothing here recomputes it from the
	 * counter.
	 */
	public void setCounterPct(double pct) {
		this.counterPct = pct;
	}	
}

/*
 * Builds a JNDI lookup record that compares a base run with a source run. createDifferential
 * copies meta method, agent name and lookup name from the base when present, otherwise from the
 * source. It wraps five counter pairs, total time, total CPU time, call count, exec time and exec
 * CPU time, in DifferentialStatCounters. The result links back to both inputs, and getObjectKey
 * forms the string by which lookups of the two runs are matched.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableJNDIRecord extends JNDIRecord implements DifferentiableRecord<JNDIRecord> {
	private static final long serialVersionUID = 1L;

	/**
	 * Either may be null when the lookup occurs in only one run.
	 */
	private JNDIRecord baseRecord = null;
	private JNDIRecord sourceRecord = null;

	/**
	 * Constructor used for afterit serialization only 
	 */
	public DifferentiableJNDIRecord() {
	}
	
	/**
	 * Constructor for differential record
	 * 
	 * @param metaMethod
	 * @param agentName
	 * @param lookupName
	 * @param counterTotalTime
	 * @param counterTotalCpuTime
	 * @param counter
	 * @param counterExecTime
	 * @param counterExecCpuTime
	 */
	private DifferentiableJNDIRecord(MetaMethod metaMethod, String agentName, String lookupName, DifferentialStatCounter counterTotalTime, DifferentialStatCounter counterTotalCpuTime, DifferentialStatCounter counter, DifferentialStatCounter counterExecTime, DifferentialStatCounter counterExecCpuTime) {
		// The constructor is private, so apart from the no-argument constructor, instances are
		// made only by createDifferential. The counters go to the superclass in the order total
		// time, total CPU time, count, exec time, exec CPU time.
		super(metaMethod, 
			  agentName,
			  lookupName,
			  counterTotalTime,
			  counterTotalCpuTime,
			  counter,
			  counterExecTime, 
			  counterExecCpuTime);
	}

	@Override
	public JNDIRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public JNDIRecord getSourceRecord() {
		return sourceRecord;
	}
	
	/**
	 * sets the base record
	 * @param baseRecord
	 */
	public void setBaseRecord(JNDIRecord baseRecord) {
		this.baseRecord = baseRecord;
	}
	
	/**
	 * sets the source record
	 * @param sourceRecord
	 */
	public void setSourceRecord(JNDIRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	/**
	 * returns the object key of the given record
	 */
	public static Object getObjectKey(JNDIRecord record) {
		
		if(record == null) {
			return null;
		}
		
		// Key is "techType.className.<MetaMethod.toString()>,agentName,lookupName", so the same
		// method and lookup name on two agents gives two different keys. Null agent or lookup
		// names appear as "null".
		return record.getTechType() + "." + record.getMetaMethod().getClassName() + "." + record.getMetaMethod().toString() + "," + record.getAgentName() + "," + record.getLookupName(); 
	}
	
	/**
	 * creates a DifferentiableJNDIRecord from the two given records
	 * @param baseRecord
	 * @param sourceRecord
	 */
	public static DifferentiableJNDIRecord createDifferential(JNDIRecord baseRecord, JNDIRecord sourceRecord) {
		
		if(baseRecord == null && sourceRecord == null) {
			return null;
		}
		
		// These stay null only if both inputs are null, which the guard above rules out.
		MetaMethod metaMethod = null;
		String agentName = null;
		String lookupName = null;
		
		// Base identity is preferred; source fields are used only for a lookup missing from the
		// base run.
		if(baseRecord != null) {
			metaMethod = baseRecord.getMetaMethod();
			agentName = baseRecord.getAgentName();
			lookupName = baseRecord.getLookupName();
		} else if(sourceRecord != null) {
			metaMethod = sourceRecord.getMetaMethod();
			agentName = sourceRecord.getAgentName();
			lookupName = sourceRecord.getLookupName();
		}
		
		// Each counter combines the same measurement of both runs, base first, with null for a
		// missing side. The five are passed to the constructor in exactly this order.
		DifferentialStatCounter counterTotalTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterTotalTime() : null, sourceRecord != null ? sourceRecord.getCounterTotalTime() : null);
		DifferentialStatCounter counterTotalCpuTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterTotalCpuTime() : null, sourceRecord != null ? sourceRecord.getCounterTotalCpuTime() : null);
		DifferentialStatCounter counter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounter() : null, sourceRecord != null ? sourceRecord.getCounter() : null);
		DifferentialStatCounter counterExecTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterExecTime() : null, sourceRecord != null ? sourceRecord.getCounterExecTime() : null);
		DifferentialStatCounter counterExecCpuTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterExecCpuTime() : null, sourceRecord != null ? sourceRecord.getCounterExecCpuTime() : null);

		DifferentiableJNDIRecord differentialRecord = new DifferentiableJNDIRecord(metaMethod, 
																				   agentName, 
																				   lookupName,
											 							   	  		   counterTotalTime, 
											 							   	  		   counterTotalCpuTime,
											 							   	  		   counter, 
											 							   	  		   counterExecTime, 
											 							   	  		   counterExecCpuTime);
		
		// The links are attached after construction because the private constructor has no
		// parameters for them.
		differentialRecord.setBaseRecord(baseRecord);
		differentialRecord.setSourceRecord(sourceRecord);
		
		return differentialRecord;
	}
}

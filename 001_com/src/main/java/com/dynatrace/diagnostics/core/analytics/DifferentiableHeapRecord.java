/*
 * Builds a heap allocation record that compares a base run with a source run. createDifferential
 * copies the identifying allocation-site fields and stores the instance count as base minus
 * source. It combines both counters into a DifferentialStatCounter and keeps references to both
 * inputs. getObjectKey yields the string that identifies the same allocation site in both runs, so
 * matching records can be paired before createDifferential is called.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableHeapRecord extends HeapRecord implements DifferentiableRecord<HeapRecord> {
	private static final long serialVersionUID = 1L;

	/**
	 * Both inputs stay reachable after creation, so users of the differential record can read each
	 * run's raw values; either may be null when the site appears in only one run.
	 */
	private HeapRecord baseRecord = null;
	private HeapRecord sourceRecord = null;

	public DifferentiableHeapRecord(String className, String methodName, boolean deserialize, String allocClassName, String allocMethodName, String fileName, int lineNumber, String agentName, int diffNumberOfInstances, DifferentialStatCounter diffCounter) {
		super(className,
			  methodName,
			  deserialize, 
			  allocClassName, 
			  allocMethodName, 
			  fileName, 
			  lineNumber, 
			  agentName, 
			  diffNumberOfInstances, 
			  diffCounter);
	}

	@Override
	public HeapRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public HeapRecord getSourceRecord() {
		return sourceRecord;
	}
	
	public void setBaseRecord(HeapRecord baseRecord) {
		this.baseRecord = baseRecord;
	}

	public void setSourceRecord(HeapRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	/**
	 * creates an key for the given object
	 */
	public static Object getObjectKey(HeapRecord record) {
		
		if(record == null) {
			return null;
		}
		
		// Format is "(deserialize)techType.className:allocClass.allocMethod,file#line@agent", for
		// example "(false)1.Foo:Bar.make,Bar.java#42@agent1". methodName is not included. Null
		// fields turn into the text "null" through string concatenation.
		return "(" + record.isDeserialize() + ")" + record.getTechType() + "." + record.getClassName() + ":" + record.getAllocClassName() + "." + record.getAllocMethodName() + "," + record.getFileName() + "#" + record.getLineNumber() + "@" + record.getAgentName(); 
	}
	
	/**
	 * creates a differential record from the two given records
	 */
	public static DifferentiableHeapRecord createDifferential(HeapRecord baseRecord, HeapRecord sourceRecord) {
		
		if(baseRecord == null && sourceRecord == null) {
			return null;
		}
		
		// These defaults apply only to a missing side; the guard above ensures at least one record
		// exists, so every value is overwritten below.
		String className = null;
		String methodName = null;
		boolean deserialize = false;
		String allocClassName = null;
		String allocMethodName = null;
		String fileName = null;
		int lineNumber = -1;
		String agentName = null;
		
		if(baseRecord != null) {
			className = baseRecord.getClassName();
			methodName = baseRecord.getMethodName();
			deserialize = baseRecord.isDeserialize();
			allocClassName = baseRecord.getAllocClassName();
			allocMethodName = baseRecord.getAllocMethodName();
			fileName = baseRecord.getFileName();
			lineNumber = baseRecord.getLineNumber();
			agentName = baseRecord.getAgentName();
		}
		
		// This block runs after the base block, so when both records exist the source's
		// identifying fields win; the base supplies them only when the source is missing.
		if(sourceRecord != null) {
			className = sourceRecord.getClassName();
			methodName = sourceRecord.getMethodName();
			deserialize = sourceRecord.isDeserialize();
			allocClassName = sourceRecord.getAllocClassName();
			allocMethodName = sourceRecord.getAllocMethodName();
			fileName = sourceRecord.getFileName();
			lineNumber = sourceRecord.getLineNumber();
			agentName = sourceRecord.getAgentName();
		}
			
		DifferentialStatCounter diffCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounter() : null,
										  								 sourceRecord != null ? sourceRecord.getCounter() : null);
		
		// A missing side counts as zero instances. Example: base 10 and source 4 gives 6; no base
		// and source 4 gives -4; base 10 and no source gives 10.
		int baseNumberOfInstances = baseRecord != null ? baseRecord.getNumberOfInstances() : 0;
		int sourceNumberOfInstances = sourceRecord != null ? sourceRecord.getNumberOfInstances() : 0;

		DifferentiableHeapRecord heapRecord = new DifferentiableHeapRecord(className,
																		   methodName,
																		   deserialize,
																		   allocClassName,
																		   allocMethodName, 
																		   fileName, 
																		   lineNumber, 
																		   agentName, 
																		   baseNumberOfInstances - sourceNumberOfInstances, 
																		   diffCounter);
		
		// The links are set after construction because the constructor has no parameters for them;
		// either may be null.
		heapRecord.setBaseRecord(baseRecord);
		heapRecord.setSourceRecord(sourceRecord);
		
		return heapRecord;
	}
}

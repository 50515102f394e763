/*
 * Builds an exception record that pairs an entry from a base run with the matching entry from a
 * compared source run. createDifferential accepts either input or both. It copies throwable class,
 * message, stack trace and agent info from the base when present, otherwise from the source. It
 * then attaches both originals and a DifferentialStatCounter built from their counters.
 * getObjectKey yields the value used to line up exception records of the two runs before they are
 * combined.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableExceptionRecord extends ExceptionRecord implements DifferentiableRecord<ExceptionRecord> {
	private static final long serialVersionUID = 1L;

	/**
	 * The side the difference is measured from; null when the exception only occurs in the source
	 * run, and sourceRecord is null when it only occurs in the base run.
	 */
	private ExceptionRecord baseRecord = null;
	private ExceptionRecord sourceRecord = null;

	/**
	 * Constructor used for afterit serialization only 
	 */
	public DifferentiableExceptionRecord() {
	}
	
	/**
	 * Dummy record constructor for differential record
	 * 
	 * @param throwableClass
	 * @param message
	 * @param stackTrace
	 * @param agentInfo
	 */
	public DifferentiableExceptionRecord(String throwableClass, String message, StackTraceInfo[] stackTrace, AgentInfo agentInfo) {
		super(throwableClass, message, stackTrace, agentInfo);
	}

	@Override
	public ExceptionRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public ExceptionRecord getSourceRecord() {
		return sourceRecord;
	}
	
	/**
	 * sets the base record
	 * @param baseRecord
	 */
	public void setBaseRecord(ExceptionRecord baseRecord) {
		this.baseRecord = baseRecord;
	}
	
	/**
	 * sets the source record
	 * @param sourceRecord
	 */
	public void setSourceRecord(ExceptionRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}
	
	/**
	 * creates a differential exception record from the two given records
	 * @param baseRecord
	 * @param sourceRecord
	 */
	public static DifferentiableExceptionRecord createDifferential(ExceptionRecord baseRecord, ExceptionRecord sourceRecord) {
		
		// With neither input there is nothing to compare, so callers get null rather than an empty
		// record.
		if(baseRecord == null && sourceRecord == null) {
			return null;
		}
		
		// A missing side is passed to the counter as null, so a record present in only one run
		// still gets a combined counter.
		DifferentialStatCounter counter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounter() : null,
																	  sourceRecord != null ? sourceRecord.getCounter() : null);
		
		DifferentiableExceptionRecord exceptionRecord = null;
		
		if(baseRecord != null)
			exceptionRecord = new DifferentiableExceptionRecord(baseRecord.getThrowableClass(), 
																baseRecord.getMessage(), 
																baseRecord.getStackTrace(), 
																baseRecord.getAgentInfo());
		else if(sourceRecord != null) 
			exceptionRecord = new DifferentiableExceptionRecord(sourceRecord.getThrowableClass(), 
																sourceRecord.getMessage(), 
																sourceRecord.getStackTrace(), 
																sourceRecord.getAgentInfo());
		
		// The guard above ensures one branch built a record here. The links and the combined
		// counter are set after construction because the constructor takes neither.
		if(exceptionRecord != null) {
			exceptionRecord.setBaseRecord(baseRecord);
			exceptionRecord.setSourceRecord(sourceRecord);
			exceptionRecord.setCounter(counter);
		}
		
		return exceptionRecord;
	}
	
	/**
	 * computes an object key for given exception record
	 */
	public static Object getObjectKey(ExceptionRecord record) {
		
		if(record == null) {
			return null;
		}
		
		// The key combines throwable class, message, and the throwing class and method that
		// ExceptionUtils takes from the stack trace. Agent info is not part of it, so the same
		// exception reported by different agents gives identical key inputs.
		return new GenericKeyProvider.GenericKey().with(record.getThrowableClass(), 
									 record.getMessage(), 
									 ExceptionUtils.getThrowingClass(record.getStackTrace()), 
									 ExceptionUtils.getThrowingMethod(record.getStackTrace()));
	}
}

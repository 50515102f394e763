/*
 * Builds a logging record that compares a base run with a source run. createDifferential copies
 * method, class, message, severity and logger name from the base when present, otherwise from the
 * source. It then attaches both originals and a DifferentialStatCounter built from their counters.
 * getObjectKey builds the text key that identifies the same log entry in both runs so the pair can
 * be combined.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableLoggingRecord extends LoggingRecord implements DifferentiableRecord<LoggingRecord> {
	private static final long serialVersionUID = 1L;

	/**
	 * Either may be null when the log entry occurs in only one run.
	 */
	private LoggingRecord baseRecord = null;
	private LoggingRecord sourceRecord = null;

	/**
	* Constructor used for afterit serialization only 
	 */
	public DifferentiableLoggingRecord() {
	}
	
	/**
	 * Constructor for differential record
	 * 
	 * @param methodName
	 * @param className
	 * @param message
	 * @param severity
	 * @param loggerName
	 */
	public DifferentiableLoggingRecord(String methodName, String className, String message, int severity, String loggerName) {
		super(methodName, className, message, severity, loggerName);
	}

	@Override
	public LoggingRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public LoggingRecord getSourceRecord() {
		return sourceRecord;
	}
	
	/**
	 * sets the base record
	 * @param baseRecord
	 */
	public void setBaseRecord(LoggingRecord baseRecord) {
		this.baseRecord = baseRecord;
	}
	
	/**
	 * sets the source record
	 * @param sourceRecord
	 */
	public void setSourceRecord(LoggingRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}
	
	/**
	 * creates a differential record from the two given records
	 * @param baseRecord
	 * @param sourceRecord
	 */
	public static DifferentiableLoggingRecord createDifferential(LoggingRecord baseRecord, LoggingRecord sourceRecord) {
		
		if(baseRecord == null && sourceRecord == null) {
			return null;
		}

		// The counter is built before the record exists; a missing side is passed as null.
		DifferentialStatCounter counter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounter() : null, sourceRecord != null ? sourceRecord.getCounter() : null);
		
		DifferentiableLoggingRecord loggingRecord = null;
		
		if(baseRecord != null) {
			loggingRecord = new DifferentiableLoggingRecord(baseRecord.getMethodName(),
														    baseRecord.getClassName(),
														    baseRecord.getMessage(),
														    baseRecord.getSeverity(),
														    baseRecord.getLoggerName());
		} else if(sourceRecord != null) {
			loggingRecord = new DifferentiableLoggingRecord(sourceRecord.getMethodName(),
														    sourceRecord.getClassName(),
														    sourceRecord.getMessage(),
														    sourceRecord.getSeverity(),
														    sourceRecord.getLoggerName());
		}
		
		// The guard ensures one branch built a record. The links and counter are set after
		// construction because the constructor accepts none of them.
		if(loggingRecord != null) {
			loggingRecord.setBaseRecord(baseRecord);
			loggingRecord.setSourceRecord(sourceRecord);
			loggingRecord.setCounter(counter);
		}
		
		return loggingRecord;
	}
	
	/**
	 * creates an object key from given record
	 */
	public static Object getObjectKey(LoggingRecord record) {
		if(record == null) {
			return null;
		}
		
		// Key joins class, logger, message, method and severity with ";", for example
		// "Foo;app;failed;run;3". Null text fields become "null".
		return record.getClassName() + ";" +
			   record.getLoggerName() + ";" +
			   record.getMessage() + ";" + 
			   record.getMethodName() + ";" +
			   record.getSeverity();
	}
}

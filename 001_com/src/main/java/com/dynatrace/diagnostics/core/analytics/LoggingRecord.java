/*
 * Holds one grouped log message and counts its calls in a StatCounter. After the no-argument
 * constructor all fields are null or 0, so init or setCounter must run before update, getCount or
 * compareTo read the counter. The agent name is set only through setAgentName, never by init.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * One log message as the logging analyzer groups them: logging method and class, message,
 * severity and logger name, and a counter of its calls.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class LoggingRecord extends BaseRecord implements Serializable {

	/**
	 * Java serialization compares this value when reading; changing it makes instances written
	 * before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String methodName;
	private String className;
	private String message;
	private int severity;
	private String loggerName;
	private String agentName;
	private StatCounter counter;

	public LoggingRecord() {
	}

	public LoggingRecord(String methodName, String className, String message, int severity, String loggerName) {
		init(methodName, className, message, severity, loggerName, new StatCounter());
	}

	public void init(String methodName, String className, String message, int severity, String loggerName, StatCounter counter) {
		this.methodName = methodName;
		this.className = className;
		this.message = message;
		this.severity = severity;
		this.loggerName = loggerName;
		this.counter = counter;
	}

	/**
	 * Counts one call.
	 */
	public void update() {
		counter.add(1.0);
	}

	public String getMethodName() {
		return methodName;
	}

	public String getClassName() {
		return className;
	}

	public String getMessage() {
		return message;
	}

	public int getSeverity() {
		return severity;
	}

	public String getSeverityAsString() {
		// The text also depends on the tech type from the base record and on the logging class
		// name, so the same severity number can give different labels.
		return LoggingSeverityHelper.getLoggingLevelAsString(getTechType(), className, severity);
	}

	public String getLoggerName() {
		return loggerName;
	}

	/** The agent of the path that first logged the message; null if not known. */
	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public StatCounter getCounter() {
		return counter;
	}

	public void setCounter(StatCounter counter) {
		this.counter = counter;
	}

	public int getCount() {
		return counter.getCount();
	}

	@Override
	public int compareTo(Record other) {
		// Orders by call count, lowest first; other must be a LoggingRecord, or the cast throws a
		// ClassCastException.
		return Integer.compare(getCount(), ((LoggingRecord) other).getCount());
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.LoggingRecord;
	}
}

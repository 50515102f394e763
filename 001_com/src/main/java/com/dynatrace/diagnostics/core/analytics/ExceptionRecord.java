/*
 * Holds one grouped exception and counts its occurrences in a StatCounter. The no-argument
 * constructor leaves every field null, so init or setCounter must run before update, getCount or
 * compareTo, which read the counter. The throwing class and method are not stored; ExceptionUtils
 * works them out from the stored stack trace on each call, and it also decides whether the record
 * matches a node.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommonExceptionInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * One exception as the exception analyzer groups them: throwable class, message (null when grouped
 * by class only), the stack trace and agent of its first occurrence, and a counter of occurrences.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ExceptionRecord extends BaseRecord implements CommonExceptionInfoInterface, Serializable {

	/**
	 * Java serialization compares this value when reading; changing it makes instances written
	 * before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String throwableClass;
	private String message;
	private StackTraceInfo[] stackTrace;
	private AgentInfo agentInfo;
	private StatCounter counter;

	public ExceptionRecord() {
	}

	public ExceptionRecord(String throwableClass, String message, StackTraceInfo[] stackTrace, AgentInfo agentInfo) {
		// Each record made this way gets its own new, empty counter.
		init(throwableClass, message, stackTrace, agentInfo, new StatCounter());
	}

	public void init(String throwableClass, String message, StackTraceInfo[] stackTrace, AgentInfo agentInfo, StatCounter counter) {
		this.throwableClass = throwableClass;
		this.message = message;
		this.stackTrace = stackTrace;
		this.agentInfo = agentInfo;
		this.counter = counter;
	}

	/**
	 * Adds count occurrences of the exception.
	 */
	public void update(int count) {
		counter.addWithCount(count, count);
	}

	@Override
	public String getThrowableClass() {
		return throwableClass;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public StackTraceInfo[] getStackTrace() {
		return stackTrace;
	}

	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	public String getAgentName() {
		// Null when the record has no agent info, for example after the no-argument constructor.
		return agentInfo != null ? agentInfo.getName() : null;
	}

	/**
	 * Class of the throwing stack frame.
	 */
	public String getClassName() {
		return ExceptionUtils.getThrowingClass(stackTrace);
	}

	/**
	 * Method of the throwing stack frame.
	 */
	public String getMethodName() {
		return ExceptionUtils.getThrowingMethod(stackTrace);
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
		// Orders by occurrence count, lowest first; other must also be an ExceptionRecord, or the
		// cast throws a ClassCastException.
		return Integer.compare(getCount(), ((ExceptionRecord) other).getCount());
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.ExceptionRecord;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nodeInfo) {
		return ExceptionUtils.exceptionMatchesNode(this, nodeInfo);
	}
}

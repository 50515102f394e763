/*
 * Node attachment holding aggregated JDBC connection data. It stores a counter type byte, a
 * connection id, and two duration counters, one for executions and one for exceptions. It is
 * registered under id 55, the same value getId returns.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.global.counter.CounterUtil;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class JDBCConnectionAggregateNodeAttachment extends AbstractNodeAttachment {
	private static final long serialVersionUID = 1L;
	private byte counterType;
	private int connectionId;
	private AggregateDurationCounter executeCounter, exceptionCounter;

	/**
	 * Creates empty counters, so both counter getters return non-null objects after this
	 * constructor.
	 */
	public JDBCConnectionAggregateNodeAttachment() {
		super();
		executeCounter = new AggregateDurationCounter();
		exceptionCounter = new AggregateDurationCounter();
	}

	/**
	 * The counters are stored as the given references, without copying.
	 */
	public JDBCConnectionAggregateNodeAttachment(byte counterType,
			int connectionId, AggregateDurationCounter executeCounter,
			AggregateDurationCounter exceptionCounter) {
		this.counterType = counterType;
		this.connectionId = connectionId;
		this.executeCounter = executeCounter;
		this.exceptionCounter = exceptionCounter;
	}

	@Override
	public byte getId() {
		return 55;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public AggregateDurationCounter getExecuteCounter() {
		return executeCounter;
	}

	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	public void setExecuteCounter(AggregateDurationCounter executeCounter) {
		this.executeCounter = executeCounter;
	}

	static {
		// The id 55 passed here must equal the value getId returns.
		AbstractNodeAttachment.registerAttachement(JDBCConnectionAggregateNodeAttachment.class, 55);
	}

	public AggregateDurationCounter getExceptionCounter() {
		return exceptionCounter;
	}

	public void setExceptionCounter(AggregateDurationCounter exceptionCounter) {
		this.exceptionCounter = exceptionCounter;
	}

	/**
	 * Sets the counter type of the node attachment.
	 *
	 * @param counterType
	 *            the counterType to set.
	 */
	public void setCounterType(byte counterType) {
		this.counterType = counterType;
	}

	/**
	 * Gets the counter type of the node attachment.
	 *
	 * @return the counterType.
	 */
	public byte getCounterType() {
		return counterType;
	}
	
	public int getExceptions() {
		// The exception count is read from exceptionCounter through CounterUtil.
		return CounterUtil.getCount(exceptionCounter);
	}
	
	public boolean hasExceptions() {
		// True only when that count is positive.
		return getExceptions() > 0;
	}
}

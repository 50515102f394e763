/*
 * Node attachment holding the aggregated calls of one kind on one database connection: a counter
 * type, flags, a connection id, and two AggregateDurationCounter instances, one for executions and
 * one for executions that threw. Neither counter can be null: the field initializers, the full
 * constructor and both setters substitute a fresh counter for null. That lets getExecutions,
 * getExceptions and hasExceptions read the counters without null checks, and those getters report
 * negative counts as zero.
 */
package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Attachment of an aggregate node that stands for all calls of one kind on one database
 * connection, e.g. getting a connection from its pool (counter type 7) or running on it
 * (counter type 8): a counter of the calls and one of the calls that threw.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class DBConnectionAggregateNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	public static final byte ID = 55;
	/**
	 * Built from ID 55; both constructors pass this TYPE to the superclass, which ties every
	 * instance to that attachment id.
	 */
	public static final AttachmentType<DBConnectionAggregateNodeAttachment> TYPE = AttachmentType.create(ID);

	/** Counter type of connection acquisitions. */
	public static final byte COUNTER_TYPE_ACQUISITION = 7;
	/** Counter type of executions on the connection. */
	public static final byte COUNTER_TYPE_EXECUTION = 8;

	private byte counterType;
	private byte flags;
	private int connectionId;
	private AggregateDurationCounter executeCounter = new AggregateDurationCounter();
	private AggregateDurationCounter exceptionCounter = new AggregateDurationCounter();

	/**
	 * Leaves counterType, flags and connectionId at 0, so counterType matches neither
	 * COUNTER_TYPE_ACQUISITION nor COUNTER_TYPE_EXECUTION until a setter is called.
	 */
	public DBConnectionAggregateNodeAttachment() {
		super(TYPE);
	}

	public DBConnectionAggregateNodeAttachment(byte counterType, byte flags, int connectionId, AggregateDurationCounter executeCounter,
			AggregateDurationCounter exceptionCounter) {
		super(TYPE);
		this.counterType = counterType;
		this.flags = flags;
		this.connectionId = connectionId;
		// Goes through the setters instead of assigning the fields, so a null counter argument
		// becomes an empty counter rather than a null field.
		setExecuteCounter(executeCounter);
		setExceptionCounter(exceptionCounter);
	}

	public byte getCounterType() {
		return counterType;
	}

	public void setCounterType(byte counterType) {
		this.counterType = counterType;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	public AggregateDurationCounter getExecuteCounter() {
		return executeCounter;
	}

	public void setExecuteCounter(AggregateDurationCounter executeCounter) {
		this.executeCounter = executeCounter != null ? executeCounter : new AggregateDurationCounter();
	}

	public AggregateDurationCounter getExceptionCounter() {
		return exceptionCounter;
	}

	public void setExceptionCounter(AggregateDurationCounter exceptionCounter) {
		this.exceptionCounter = exceptionCounter != null ? exceptionCounter : new AggregateDurationCounter();
	}

	public int getExecutions() {
		// Clamps at zero: a counter count of -3 gives 0 and a count of 5 gives 5, which also keeps
		// hasExceptions false for negative counts.
		return Math.max(0, executeCounter.getCount());
	}

	public int getExceptions() {
		return Math.max(0, exceptionCounter.getCount());
	}

	public boolean hasExceptions() {
		return getExceptions() > 0;
	}

	@Override
	public String toString() {
		return "DBConnectionAggregateNodeAttachment [counterType=" + counterType + ", flags=" + flags + ", connectionId=" + connectionId
				+ ", executions=" + getExecutions() + ", exceptions=" + getExceptions() + "]";
	}
}

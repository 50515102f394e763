/*
 * Carries aggregated JDBC connection counters for one tagged path and turns them into a chain of
 * node attachments. The constructor fixes all values and the event type. generateAttachment builds
 * a connection-aggregate attachment, links a connection-pool attachment looked up from the agent
 * record by connection ID, and links pool statistics only when either pool counter holds data. The
 * agent record must be set before generateAttachment is called, or the lookup throws a
 * NullPointerException.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.global.counter.StatTupleCounter;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnectionAggregateEventRecord extends EventRecord implements ExecPathIdentifyable {
	
	// ----- caches -----
	private static final Logger logger = ThrottledLogger.builder(DBConnectionAggregateEventRecord.class.getName() + "_ConnectionPool")
			.throttle(Level.WARNING).logInterval(10, TimeUnit.MINUTES).build();
	/**
	 * The logger above emits at most one warning per 10 minutes, so a repeatedly missing pool does
	 * not flood the log. This suffix states the same interval, so change both together.
	 */
	private static final String warningSuffix = ". Suppressing this warning for another 10 minutes.";
	
	// ----- variables -----
	
	private final int tagId;		
	private final int entryTagHopCount;	
	private final byte counterType;
	private final int connectionId;			
	private final AggregateDurationCounter executeCounter;	
	private final AggregateDurationCounter exceptionCounter;	
	private final StatTupleCounter poolStatCounterA;
	private final StatTupleCounter poolStatCounterB;

	
	// ----- constructor -----
	
	public DBConnectionAggregateEventRecord( int tagId, int entryTagHopCount, byte counterType, int connectionId, AggregateDurationCounter executeCounter, AggregateDurationCounter exceptionCounter, 
			StatTupleCounter poolStatCounterA,StatTupleCounter poolStatCounterB) {
		super();
		this.tagId = tagId;
		this.entryTagHopCount = entryTagHopCount;
		this.counterType = counterType;
		this.connectionId = connectionId;
		this.executeCounter = executeCounter;
		this.exceptionCounter = exceptionCounter;
		this.poolStatCounterA = poolStatCounterA;
		this.poolStatCounterB = poolStatCounterB;
		// Sets the event type code, which is not one of the codes EventRecord.isTaggingEvent
		// accepts.
		eventType = 85;
	}


	
	
	// ----- public methods -----
	
	
	public JDBCConnectionAggregateNodeAttachment generateAttachment() {
		
		// Head of the returned chain. Each call builds new attachment objects, and nothing is
		// stored back on this record.
		JDBCConnectionAggregateNodeAttachment ncassignment = new JDBCConnectionAggregateNodeAttachment(counterType, connectionId, executeCounter, exceptionCounter);
		
		// ConnectionPoolInfo
		final ConnectionPoolData connData = getAgentRecord().getConnectionPoolData(connectionId);
		// A missing entry is only logged. A pool attachment is still created with null data, so
		// the chain shape stays the same.
		if (connData == null) {
			logger.warning("Missing ConnectionPoolData for id: " + connectionId + ", agent: " + getAgentRecord() + warningSuffix);
		}
		ConnectionPoolNodeAttachment cpnassignment = new ConnectionPoolNodeAttachment(connData); 
		// The pool attachment is always second in the chain. Pool statistics, when either counter
		// is non-empty, become a third node behind it.
		ncassignment.next = cpnassignment;
		
		// PoolStatistics
		if (!poolStatCounterA.isEmpty() || !poolStatCounterB.isEmpty())
			cpnassignment.next = new ConnectionPoolStatNodeAttachment(connectionId, poolStatCounterA, poolStatCounterB);
		
		return ncassignment;
	}

	
	// ----- getters/setters
	
	/**
	 * @return the tagId
	 */
	@Override
	public int getTagId() {
		return tagId;
	}

	/**
	 * @return the hopCount
	 */
	public int getEntryTagHopCount() {
		return entryTagHopCount;
	}

	/**
	 * @return the connectionId
	 */
	public int getConnectionId() {
		return connectionId;
	}

	/**
	 * @return the executeCounter
	 */
	public AggregateDurationCounter getExecuteCounter() {
		return executeCounter;
	}

	/**
	 * @return the exceptionCounter
	 */
	public AggregateDurationCounter getExcpetionCounter() {
		return exceptionCounter;
	}

	/**
	 * @return the counterType
	 */
	public byte getCounterType() {
		return counterType;
	}

}

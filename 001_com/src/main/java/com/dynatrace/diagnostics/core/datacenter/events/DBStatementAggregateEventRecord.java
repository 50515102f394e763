/*
 * Carries aggregated JDBC statement counters for one SQL text and tagged path, and turns them into
 * a chain of node attachments. All values and the event type are fixed in the constructor.
 * generateAttachment builds a statement-aggregate attachment from the SQL, the connection ID and
 * four duration counters. It then links a connection-pool attachment looked up in the agent record
 * by connection ID, and links pool statistics only when either pool counter is non-empty. The
 * agent record must be set first, or the lookup throws a NullPointerException.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.global.counter.StatTupleCounter;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBStatementAggregateEventRecord extends EventRecord implements ExecPathIdentifyable {
	
	// ----- caches -----
	private static final Logger logger = ThrottledLogger.builder(DBStatementAggregateEventRecord.class.getName() + "_ConnectionPool")
			.throttle(Level.WARNING).logInterval(10, TimeUnit.MINUTES).build();
	/**
	 * Warnings about missing pool data appear at most once per 10 minutes through the throttled
	 * logger above. This text repeats that interval, so keep the two in step.
	 */
	private static final String warningSuffix = ". Suppressing this warning for another 10 minutes.";

	
	// ----- variables -----
	
	final private int tagId;		
	final private int entryTagHopCount;	
	final private String sql;
	final private int connectionId;			
	final private AggregateDurationCounter prepareCounter;	
	final private AggregateDurationCounter executeCounter;	
	final private AggregateDurationCounter executeBatchCounter;
	final private AggregateDurationCounter exceptionCounter;
	final private StatTupleCounter poolStatCounterA;
	final private StatTupleCounter poolStatCounterB;

	
	// ----- constructor -----
	
	public DBStatementAggregateEventRecord( int tagId, int entryTagHopCount, String sql, int connectionId, AggregateDurationCounter prepareCounter, AggregateDurationCounter executeCounter, AggregateDurationCounter executeBatchCounter, AggregateDurationCounter exceptionCounter,
			StatTupleCounter poolStatCounterA,StatTupleCounter poolStatCounterB) {
		super();
		this.tagId = tagId;
		this.entryTagHopCount = entryTagHopCount;
		this.sql = sql;
		this.connectionId = connectionId;
		this.prepareCounter = prepareCounter;
		this.executeCounter = executeCounter;
		this.executeBatchCounter = executeBatchCounter;
		this.exceptionCounter = exceptionCounter;
		this.poolStatCounterA = poolStatCounterA;
		this.poolStatCounterB = poolStatCounterB;
		// Sets the event type code, which is not among the codes EventRecord.isTaggingEvent
		// accepts.
		eventType = 82;
	}
	
	
	// ----- public methods -----
	
	
	public JDBCStatementAggregateNodeAttachment generateAttachment() {
		
		// New objects are built on every call and nothing is stored back on this record, so
		// repeated calls yield separate chains.
		JDBCStatementAggregateNodeAttachment ncassignment = new JDBCStatementAggregateNodeAttachment(sql, connectionId, prepareCounter, executeCounter, executeBatchCounter, exceptionCounter);
		
		// ConnectionPoolInfo
		final ConnectionPoolData connData = getAgentRecord().getConnectionPoolData(connectionId);
		// Missing pool data is only logged. The pool attachment is still created with null, so the
		// statement node always has a pool node behind it.
		if (connData == null) {
			logger.warning("Missing ConnectionPoolData for id: " + connectionId + ", agent: " + getAgentRecord() + warningSuffix);
		}
		ConnectionPoolNodeAttachment cpnassignment = new ConnectionPoolNodeAttachment(connData); 
		// With both pool counters empty, the chain is statement then pool. If either counter holds
		// data, a statistics node follows the pool node.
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
	 * @return the sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @return the connectionId
	 */
	public int getConnectionId() {
		return connectionId;
	}

	/**
	 * @return the prepareCounter
	 */
	public AggregateDurationCounter getPrepareCounter() {
		return prepareCounter;
	}

	/**
	 * @return the executeCounter
	 */
	public AggregateDurationCounter getExecuteCounter() {
		return executeCounter;
	}

	/**
	 * @return the executeBatchCounter
	 */
	public AggregateDurationCounter getExecuteBatchCounter() {
		return executeBatchCounter;
	}
	
	/**
	 * @return the exception counter.
	 */
	public AggregateDurationCounter getExceptionCounter() {
		return exceptionCounter;
	}

}

/*
 * Holds one SQL statement text, a connection id and four duration counters for preparations, plain
 * executions, batch executions and exceptions, and answers the SQL equivalent interface from them.
 * Counts and time sums are not stored but derived from these counters through CounterUtil each
 * time they are asked for. The no-arg constructor starts with four new counters, while the full
 * constructor and the setters store whatever counter objects they are given.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.global.counter.CounterUtil;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Aggregate node attachment for one SQL statement. Only aggregated values are stored: counters for
 * preparations, regular executions, batch executions and exceptions.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class JDBCStatementAggregateNodeAttachment extends AbstractNodeAttachment implements SqlEquivalentNodeAttachmentInterface {

	private static final long serialVersionUID = 1L;

	static {
		// Registers the class under 51, the same id that getId returns.
		registerAttachement(JDBCStatementAggregateNodeAttachment.class, 51);
	}

	private String sql;
	private int connectionId;

	private AggregateDurationCounter prepareCounter;
	private AggregateDurationCounter executeCounter;
	private AggregateDurationCounter executeBatchCounter;
	private AggregateDurationCounter exceptionCounter;

	public JDBCStatementAggregateNodeAttachment() {
		this.prepareCounter = new AggregateDurationCounter();
		this.executeCounter = new AggregateDurationCounter();
		this.executeBatchCounter = new AggregateDurationCounter();
		this.exceptionCounter = new AggregateDurationCounter();
	}

	/**
	 * The counters are kept by reference, so later updates the caller makes to these objects show
	 * through this attachment.
	 */
	public JDBCStatementAggregateNodeAttachment(String sql, int connectionId, AggregateDurationCounter prepareCounter, AggregateDurationCounter executeCounter,
			AggregateDurationCounter executeBatchCounter, AggregateDurationCounter exceptionCounter) {
		super();
		this.sql = sql;
		this.connectionId = connectionId;
		this.prepareCounter = prepareCounter;
		this.executeCounter = executeCounter;
		this.executeBatchCounter = executeBatchCounter;
		this.exceptionCounter = exceptionCounter;
	}

	@Override
	public byte getId() {
		return 51;
	}

	/**
	 * Gets the raw SQL statement
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @return the connection ID
	 */
	public int getConnectionId() {
		return connectionId;
	}

	/**
	 * @return the aggregated counter for the preparations of the given SQL.
	 */
	public AggregateDurationCounter getPrepareCounter() {
		return prepareCounter;
	}

	/**
	 * @return the aggregated counter for the regular executions of the given SQL.
	 */
	public AggregateDurationCounter getExecuteCounter() {
		return executeCounter;
	}

	/**
	 * @return the aggregated counter for the batch executions of the given SQL.
	 */
	public AggregateDurationCounter getExecuteBatchCounter() {
		return executeBatchCounter;
	}

	/**
	 * @return the aggregated counter for the failed calls with the given SQL.
	 */
	public AggregateDurationCounter getExceptionCounter() {
		return exceptionCounter;
	}

	/**
	 * @return always null, this attachment has no status info.
	 */
	@Override
	public String getStatusInfo() {
		return null;
	}

	/**
	 * No per-row or round-trip data is aggregated, so both getRowCount and getRoundTrips report
	 * -1.
	 */
	@Override
	public int getRowCount() {
		return -1;
	}

	@Override
	public int getRoundTrips() {
		return -1;
	}

	@Override
	public String getDatabaseStatement(final StatementViewType type, final String databaseVersion, final String sql) {
		// Ignores all three arguments, including the passed sql, and returns the stored statement
		// text for every view type.
		return getSql();
	}

	@Override
	public String[] getBindKeys() {
		// Returns an empty array instead of null because bind keys and bind values are not kept in
		// the aggregate.
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

	@Override
	public String[] getBindValues() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

	@Override
	public int getExecutions() {
		// Derived from both the plain and the batch execution counters, so batch runs are included
		// in the execution count.
		return CounterUtil.getCount(executeCounter, executeBatchCounter);
	}

	public int getPreparations() {
		return CounterUtil.getCount(prepareCounter);
	}

	public int getExceptions() {
		return CounterUtil.getCount(exceptionCounter);
	}

	/**
	 * Like the execution count, the execution time is taken from both execute counters, while
	 * getPreparationTime uses only the prepare counter.
	 */
	public double getExcecutionTime() {
		return CounterUtil.getSum(executeCounter, executeBatchCounter);
	}

	public double getPreparationTime() {
		return CounterUtil.getSum(prepareCounter);
	}

	@Override
	public boolean isTraditionalJDBC() {
		return true;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	public void setPrepareCounter(AggregateDurationCounter prepareCounter) {
		this.prepareCounter = prepareCounter;
	}

	public void setExecuteCounter(AggregateDurationCounter executeCounter) {
		this.executeCounter = executeCounter;
	}

	public void setExecuteBatchCounter(AggregateDurationCounter executeBatchCounter) {
		this.executeBatchCounter = executeBatchCounter;
	}

	public void setExceptionCounter(AggregateDurationCounter exceptionCounter) {
		this.exceptionCounter = exceptionCounter;
	}

	/**
	 * These checks read the derived counts at call time, so their result changes whenever a
	 * counter is updated or replaced through a setter.
	 */
	public boolean hasPreparations() {
		return getPreparations() > 0;
	}

	public boolean hasExecutions() {
		return getExecutions() > 0;
	}

	public boolean hasExceptions() {
		return getExceptions() > 0;
	}

	@Override
	public boolean isCountInDatabaseDashlet() {
		// Only statements with at least one plain or batch execution are counted in the database
		// dashlet, so a statement that was only prepared is left out.
		return getExecutions() > 0;
	}
}

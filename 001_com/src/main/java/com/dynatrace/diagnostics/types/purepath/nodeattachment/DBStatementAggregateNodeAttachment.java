package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;

/**
 * Attachment of an aggregate node that stands for all calls of one SQL statement on one
 * connection: four duration counters instead of one node per call. What the counters mean
 * depends on the type: {@link Default} (execute, prepare, exception, execute batch) or
 * {@link ZOS} (tick clock, cpu, exception, error tick clock). The serializers read the plain
 * class and call {@link #replaceResolve()} to get the typed one.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DBStatementAggregateNodeAttachment extends AbstractNodeAttachment implements SqlEquivalentNodeAttachmentInterface {

	private static final long serialVersionUID = 1L;

	public static final byte ID = 51;
	public static final AttachmentType<DBStatementAggregateNodeAttachment> TYPE = AttachmentType.create(ID);

	/** Type of statements run through a JDBC (or ADO.NET) driver. */
	public static final byte TYPE_DEFAULT = 0;
	/** Type of statements run on z/OS (DB2 through CICS or IMS). */
	public static final byte TYPE_ZOS = 1;

	/** Flag: the statement text was not kept because the agent's statement limit was reached. */
	public static final byte FLAG_THRESHOLDED = 0x01;
	/** Flag: the statement text was not kept because the connection pool's limit was reached. */
	public static final byte FLAG_POOL_THRESHOLDED = 0x02;

	/** Number of counters every aggregate holds. */
	public static final int COUNTER_COUNT = 4;

	static final int COUNTER_0 = 0;
	static final int COUNTER_1 = 1;
	static final int COUNTER_EXCEPTION = 2;
	static final int COUNTER_3 = 3;

	private String sql;
	private int connectionId;
	private byte type;
	private byte flags;
	private AggregateDurationCounter[] counters = newCounters();

	public DBStatementAggregateNodeAttachment() {
		super(TYPE);
	}

	public DBStatementAggregateNodeAttachment(String sql, int connectionId, byte type, byte flags, AggregateDurationCounter[] counters) {
		super(TYPE);
		this.sql = sql;
		this.connectionId = connectionId;
		this.type = type;
		this.flags = flags;
		setCounters(counters);
	}

	private static AggregateDurationCounter[] newCounters() {
		AggregateDurationCounter[] counters = new AggregateDurationCounter[COUNTER_COUNT];
		for (int i = 0; i < counters.length; i++) {
			counters[i] = new AggregateDurationCounter();
		}
		return counters;
	}

	/**
	 * @return an attachment of the class that fits the type ({@link ZOS} or {@link Default}) with
	 *         the data of this one; this one if it already is of that class
	 */
	public DBStatementAggregateNodeAttachment replaceResolve() {
		if (isZos()) {
			return this instanceof ZOS ? this : new ZOS(sql, connectionId, type, flags, counters);
		}
		return this instanceof Default ? this : new Default(sql, connectionId, type, flags, counters);
	}

	public boolean isZos() {
		return type == TYPE_ZOS;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public boolean isThresholded() {
		return (flags & FLAG_THRESHOLDED) != 0;
	}

	public boolean isPoolThresholded() {
		return (flags & FLAG_POOL_THRESHOLDED) != 0;
	}

	/**
	 * @return the four counters; older files hold three, the missing ones stay empty
	 */
	public AggregateDurationCounter[] getCounters() {
		return counters;
	}

	public void setCounters(AggregateDurationCounter[] counters) {
		AggregateDurationCounter[] all = newCounters();
		if (counters != null) {
			for (int i = 0; i < Math.min(counters.length, COUNTER_COUNT); i++) {
				if (counters[i] != null) {
					all[i] = counters[i];
				}
			}
		}
		this.counters = all;
	}

	AggregateDurationCounter counter(int index) {
		return counters[index];
	}

	/** Counters of executions: execute and execute batch, or tick clock and error tick clock. */
	AggregateDurationCounter[] executionCounters() {
		return new AggregateDurationCounter[] { counters[COUNTER_0], counters[COUNTER_3] };
	}

	/** Counter of preparations, null for a type without preparations. */
	AggregateDurationCounter preparationCounter() {
		return isZos() ? null : counters[COUNTER_1];
	}

	public int getExecutions() {
		int executions = 0;
		for (AggregateDurationCounter counter : executionCounters()) {
			executions += Math.max(0, counter.getCount());
		}
		return executions;
	}

	public boolean hasExecutions() {
		return getExecutions() > 0;
	}

	/**
	 * @return the total time of all executions in ms
	 */
	public double getExecutionTime() {
		double time = 0;
		for (AggregateDurationCounter counter : executionCounters()) {
			if (counter.getCount() > 0) {
				time += counter.getDurationTotalMs();
			}
		}
		return time;
	}

	/**
	 * @return the longest single execution in ms, 0 without executions
	 */
	public double getMaxExecutionTime() {
		double max = 0;
		for (AggregateDurationCounter counter : executionCounters()) {
			if (counter.getCount() > 0) {
				max = Math.max(max, counter.getDurationMaxMs());
			}
		}
		return max;
	}

	public int getPreparations() {
		AggregateDurationCounter counter = preparationCounter();
		return counter == null ? 0 : Math.max(0, counter.getCount());
	}

	public boolean hasPreparations() {
		return getPreparations() > 0;
	}

	/**
	 * @return the total time of all preparations in ms
	 */
	public double getPreparationTime() {
		AggregateDurationCounter counter = preparationCounter();
		return (counter == null || counter.getCount() <= 0) ? 0 : counter.getDurationTotalMs();
	}

	public int getExceptions() {
		return Math.max(0, counters[COUNTER_EXCEPTION].getCount());
	}

	public boolean hasExceptions() {
		return getExceptions() > 0;
	}

	/**
	 * @return the counters whose time is time spent in the database: executions and preparations
	 */
	public CounterInterface[] getDBTimeCounters() {
		AggregateDurationCounter[] executions = executionCounters();
		AggregateDurationCounter preparation = preparationCounter();
		CounterInterface[] result = new CounterInterface[executions.length + (preparation == null ? 0 : 1)];
		for (int i = 0; i < executions.length; i++) {
			result[i] = toStatCounter(executions[i]);
		}
		if (preparation != null) {
			result[executions.length] = toStatCounter(preparation);
		}
		return result;
	}

	private static StatCounter toStatCounter(AggregateDurationCounter counter) {
		StatCounter statCounter = new StatCounter();
		if (counter.getCount() > 0) {
			statCounter.add(counter.getDurationMaxMs(), counter.getDurationTotalMs(), counter.getDurationMinMs(), counter.getDurationMaxMs(),
					counter.getCount());
		}
		return statCounter;
	}

	@Override
	public int getRowCount() {
		return -1;
	}

	@Override
	public int getRoundTrips() {
		return getExecutions() + getPreparations();
	}

	@Override
	public String getDatabaseStatement(StatementViewType statementViewType, String dbServerServer, String cutUrl) {
		return sql;
	}

	@Override
	public String[] getBindKeys() {
		return null;
	}

	@Override
	public String[] getBindValues() {
		return null;
	}

	@Override
	public boolean isCountInDatabaseDashlet() {
		return true;
	}

	@Override
	public String getStatusInfo() {
		return null;
	}

	@Override
	public boolean isTraditionalJDBC() {
		return false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [sql=" + sql + ", connectionId=" + connectionId + ", type=" + type + ", flags=" + flags
				+ ", executions=" + getExecutions() + ", preparations=" + getPreparations() + ", exceptions=" + getExceptions() + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DBStatementAggregateNodeAttachment other = (DBStatementAggregateNodeAttachment) obj;
		if (connectionId != other.connectionId || type != other.type || flags != other.flags
				|| (sql == null ? other.sql != null : !sql.equals(other.sql))) {
			return false;
		}
		for (int i = 0; i < COUNTER_COUNT; i++) {
			AggregateDurationCounter a = counters[i];
			AggregateDurationCounter b = other.counters[i];
			if (a.getCount() != b.getCount() || a.getDurationTotalMs() != b.getDurationTotalMs() || a.getDurationMinMs() != b.getDurationMinMs()
					|| a.getDurationMaxMs() != b.getDurationMaxMs()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { sql, connectionId, type, flags, getExecutions() });
	}

	/**
	 * Statements run through a driver: execute, prepare, exception and execute batch counters.
	 */
	public static final class Default extends DBStatementAggregateNodeAttachment {

		private static final long serialVersionUID = 1L;

		public Default(String sql, int connectionId, byte type, byte flags, AggregateDurationCounter[] counters) {
			super(sql, connectionId, type, flags, counters);
		}

		public AggregateDurationCounter getExecuteCounter() {
			return counter(COUNTER_0);
		}

		public AggregateDurationCounter getPrepareCounter() {
			return counter(COUNTER_1);
		}

		public AggregateDurationCounter getExceptionCounter() {
			return counter(COUNTER_EXCEPTION);
		}

		public AggregateDurationCounter getExecuteBatchCounter() {
			return counter(COUNTER_3);
		}
	}

	/**
	 * Statements run on z/OS: tick clock (elapsed), cpu, exception and error tick clock (elapsed
	 * of failed calls) counters.
	 */
	public static final class ZOS extends DBStatementAggregateNodeAttachment {

		private static final long serialVersionUID = 1L;

		public ZOS(String sql, int connectionId, byte type, byte flags, AggregateDurationCounter[] counters) {
			super(sql, connectionId, type, flags, counters);
		}

		public AggregateDurationCounter getTickClockCounter() {
			return counter(COUNTER_0);
		}

		public AggregateDurationCounter getCpuCounter() {
			return counter(COUNTER_1);
		}

		public AggregateDurationCounter getExceptionCounter() {
			return counter(COUNTER_EXCEPTION);
		}

		public AggregateDurationCounter getErrorTickClockCounter() {
			return counter(COUNTER_3);
		}
	}
}

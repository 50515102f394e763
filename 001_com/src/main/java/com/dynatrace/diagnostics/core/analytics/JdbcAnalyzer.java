/*
 * Collects database statistics from PurePath nodes into a record per connection pool, a sub-record
 * per agent within it, and a DatabaseRecord per statement key within each pool. Each overriding
 * handler resolves or creates those records and feeds their counters through three static helper
 * groups, while summing per-PurePath executions and time into poolStats and poolStatementStats.
 * analyzeExecPathStart counts transactions, skipping paths already listed as links of a counted
 * root, and flushes those sums into the records before each new counted path; getRecords flushes
 * the last window. Block depth scopes generic-counter lookups, and Cassandra attachments are
 * deferred to path end.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentZosUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.WhitespaceNormalizer;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.counter.StatTupleCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.GenericCounterInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Analyzer for JDBC pools
 * <p>
 * The "PerPP" values (executions and response time per PurePath) are accumulated
 * per connection pool, per agent and per statement. They are flushed into the
 * {@link ConnectionPoolRecord} and {@link DatabaseRecord} instances whenever a new
 * counted path starts and when the records are requested.
 */
public class JdbcAnalyzer extends AbstractDatabaseAnalyzer {

    /**
     * Gates the info-level logging of counting, skipping and flushing decisions; as a static
     * non-final flag it applies to every analyzer instance at once.
     */
    private static boolean debugEnabled = false;

    /**
     * Shared by the instance code and the static helpers; FINE-level output reports the grouping
     * parameters and unresolved counter records, info-level output only appears when debugEnabled
     * is set.
     */
    private static final Logger logger = Logger.getLogger(JdbcAnalyzer.class.getName());

    /**
     * The connection pool records, mapped so that each of those matching a recurring
     * connection pool instance occurring in a PP is represented as the very same Java instance.
     */
    private final Map<ConnectionPoolNodeAttachment, ConnectionPoolRecord> connectionPoolRecords = new HashMap<ConnectionPoolNodeAttachment, ConnectionPoolRecord>();

    /** Total of response time over all PPs */
    private final StatCounter totalResponseTimeCounter = new StatCounter();

    /**
     * Incremented once for each counted root path in analyzeExecPathStart and never for skipped
     * linked paths; getRecords stamps this value onto every pool and agent record, and
     * getResultDescription passes it on.
     */
    private long totalTransactionCount = 0;

    /**
     * The linked paths of already counted root paths; a path contained here is not counted again.
     */
    private HashSet<PathIdentifier> countedPathIdentifiers = new HashSet<PathIdentifier>();

    /**
     * Key of poolStats, pairing a pool attachment with an agent name; a null agent name marks the
     * system-wide entry of that pool, so each pool normally has one null-agent entry plus one
     * entry per agent.
     */
    private static class PoolKey {

        private final ConnectionPoolNodeAttachment poolAttachment;

        private final String agentName;

        private PoolKey(ConnectionPoolNodeAttachment poolAttachment, String agentName) {
            this.poolAttachment = poolAttachment;
            this.agentName = agentName;
        }

        /**
         * Two keys match when their agent names and their pool attachments are each equal or each
         * null; the exact-class check keeps subclasses from matching.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            PoolKey other = (PoolKey) o;

            if (agentName != null ? !agentName.equals(other.agentName) : other.agentName != null)
                return false;
            if (poolAttachment != null ? !poolAttachment.equals(other.poolAttachment) : other.poolAttachment != null)
                return false;

            return true;
        }

        /**
         * Consistent with equals: the pool hash is multiplied by 31 and the agent hash added, so a
         * key with both fields null hashes to 0.
         */
        @Override
        public int hashCode() {
            int result = (poolAttachment != null ? poolAttachment.hashCode() : 0);
            result = 31 * result + (agentName != null ? agentName.hashCode() : 0);
            return result;
        }
    }

    /**
     * Key of poolStatementStats; the statement object is the key produced by StatementKey.make,
     * the same object used in a pool record's database-record map, which lets
     * flushPendingPerPPStats look the matching DatabaseRecord up directly.
     */
    private static class PoolStatementKey {

        private final Object statement;

        private final String agentName;

        private final ConnectionPoolNodeAttachment poolAttachment;

        /**
         * Read by flushPendingPerPPStats to decide whether a statement entry belongs to the pool
         * entry being flushed.
         */
        private ConnectionPoolNodeAttachment getPoolAttachment() {
            return poolAttachment;
        }

        private PoolStatementKey(Object statement, ConnectionPoolNodeAttachment poolAttachment, String agentName) {
            this.agentName = agentName;
            this.statement = statement;
            this.poolAttachment = poolAttachment;
        }

        /**
         * All three fields must be equal or both null, so the same statement seen by two agents or
         * in two pools forms separate entries.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PoolStatementKey that = (PoolStatementKey) o;

            if (statement != null ? !statement.equals(that.statement) : that.statement != null)
                return false;
            if (agentName != null ? !agentName.equals(that.agentName) : that.agentName != null)
                return false;
            if (poolAttachment != null ? !poolAttachment.equals(that.poolAttachment) : that.poolAttachment != null)
                return false;

            return true;
        }

        /**
         * Mixes statement, agent and pool hashes with the factor 31 in the same field order used
         * nowhere else; only consistency with equals matters here.
         */
        @Override
        public int hashCode() {
            int result = (statement != null ? statement.hashCode() : 0);
            result = 31 * result + (agentName != null ? agentName.hashCode() : 0);
            result = 31 * result + (poolAttachment != null ? poolAttachment.hashCode() : 0);
            return result;
        }
    }

    /**
     * Mutable accumulator for one counting window between counted root paths; instances are
     * discarded when the maps are cleared after a flush.
     */
    private static class PerPPStats {

        /**
         * Only grows by strictly positive times, because the accumulate methods skip zero or
         * negative durations.
         */
        double totalDurationMs = 0;

        /**
         * Stays 0 for entries fed only by connection nodes or preparations, which record time but
         * pass zero executions.
         */
        long executionCount = 0;
    }

    /**
     * Net duration of the most recent counted root path whose per-PurePath sums have not yet been
     * flushed; set in analyzeExecPathStart and reset to 0 after each flush.
     */
    private double pendingDurationMs = 0;

    /**
     * Clamps negative values to zero, for example -3.5 becomes 0 and 7.0 stays 7.0; used so odd
     * durations or suspensions never yield a negative window time.
     */
    private static double nonNegative(double value) {
        return value < 0 ? 0 : value;
    }

    /**
     * The per-PP execution and response time statistics for each connection pool.
     * Entries with a null agent name hold the system wide values, the others the per-agent values.
     */
    private Map<PoolKey, PerPPStats> poolStats = new HashMap<PoolKey, PerPPStats>();

    /**
     * The per-PP execution and response time statistics for each statement, per pool and agent.
     * These statistics are flushed together with the pool statistics.
     */
    private Map<PoolStatementKey, PerPPStats> poolStatementStats = new HashMap<PoolStatementKey, PerPPStats>();

    /**
     * Counts DatabaseRecord creations only; pool and agent records do not add to it, so the
     * reported number is the count of distinct statement records.
     */
    private int resultRecordCount = 0;

    /**
     * Holds the records resolved at a dashlet-counted node that carries a generic counter, so that
     * later nodes with the same counter id at the same block depth reuse exactly these records
     * instead of resolving their own.
     */
    private static class CounterStackElement {

        private CounterStackElement(ConnectionPoolRecord connectionPoolRecord,
                                    ConnectionPoolRecord agentConnectionPoolRecord,
                                    DatabaseRecord databaseRecord,
                                    ConnectionPoolNodeAttachment connectionPoolNodeAttachment,
                                    Object statementKey) {
            this.connectionPoolRecord = connectionPoolRecord;
            this.agentConnectionPoolRecord = agentConnectionPoolRecord;
            this.databaseRecord = databaseRecord;
            this.connectionPoolNodeAttachment = connectionPoolNodeAttachment;
            this.statementKey = statementKey;
        }

        private final ConnectionPoolRecord connectionPoolRecord;

        private final ConnectionPoolRecord agentConnectionPoolRecord;

        private final DatabaseRecord databaseRecord;

        /**
         * The pool attachment of the registering node; a borrowing node uses it in place of its
         * own so per-PurePath sums and pool sizes go to the same pool as the borrowed records.
         */
        private final ConnectionPoolNodeAttachment connectionPoolNodeAttachment;

        /**
         * The statement key of the registering node, reused so that borrowing nodes add their
         * per-PurePath figures to the same statement entry.
         */
        private final Object statementKey;

        @Override
        public String toString() {
            return "CounterStackElement" + " [connectionPoolRecord=" + connectionPoolRecord
                   + ", agentConnectionPoolRecord=" + agentConnectionPoolRecord
                   + ", databaseRecord=" + databaseRecord
                   + ", connectionPoolNodeAttachment=" + connectionPoolNodeAttachment + ", statementKey="
                   + statementKey + "]";
        }
    }

    /**
     * Maps a block depth to a map from counter id to CounterStackElement; created lazily, the
     * entry of a depth is removed when that sub-path ends and the whole structure is dropped when
     * the root path ends.
     */
    private IntHashMap<IntHashMap<CounterStackElement>> counterStacks;

    /**
     * Raised by analyzeSubPathStart and lowered by analyzeSubPathEnd, it picks which inner map
     * currentCounterStack returns.
     */
    private int blockDepth;

    /**
     * Every statement text passes through this before it becomes a statement key or record text,
     * so keys are built from the normalized form only.
     */
    private final WhitespaceNormalizer whitespaceNormalizer = new WhitespaceNormalizer();

    /**
     * Sees sub-path, node and path events alongside this analyzer; Cassandra attachments are
     * handed to it instead of being analyzed at once, and at path end it yields the states that
     * are then analyzed with their own database time.
     */
    private JdbcCassandraHelper.CassandraStateStack cassandraStateStack = new JdbcCassandraHelper.CassandraStateStack();

    /**
     * Null parameters mean disabled; any other parameters are cast to DatabaseAnalyzerParameters,
     * so a different parameter type would throw ClassCastException here.
     */
    @Override
    protected boolean isFixMissingPoolsEnabled(AnalyzerParameters parameters) {
        return parameters != null && ((DatabaseAnalyzerParameters) parameters).isFixMissingPools();
    }

    @Override
    protected boolean isFixInsignificantPoolsEnabled(AnalyzerParameters parameters) {
        return parameters != null && ((DatabaseAnalyzerParameters) parameters).isFixInsignificantPools();
    }

    /**
     * Placeholder pool attachment with type -1, created on first need and cached in a static
     * field, so every analyzer instance shares it for nodes that have no pool.
     */
    private static ConnectionPoolNodeAttachment defaultPoolAttachment;

    /**
     * Passes the result of the inherited resolution through withDefaultPoolAttachment, so this
     * override never returns null.
     */
    @Override
    protected ConnectionPoolNodeAttachment requirePoolAttachment(ConnectionPoolNodeAttachment poolAttachment,
                                                                 ExecPathNodeInterface epni) {
        return withDefaultPoolAttachment(super.requirePoolAttachment(poolAttachment, epni));
    }

    /**
     * Returns a non-null argument unchanged; for null it returns the cached placeholder, creating
     * and caching it the first time, so all pool-less nodes end up in one shared pool record.
     */
    private static ConnectionPoolNodeAttachment withDefaultPoolAttachment(ConnectionPoolNodeAttachment poolAttachment) {
        if (poolAttachment == null) {
            poolAttachment = defaultPoolAttachment;
            if (poolAttachment == null) {
                poolAttachment = new ConnectionPoolNodeAttachment();
                poolAttachment.setType(-1);
                defaultPoolAttachment = poolAttachment;
            }
        }
        return poolAttachment;
    }

    public JdbcAnalyzer(AnalyzerParameters param) {
        super(param);
    }

    /**
     * Only DatabaseRecord creations are counted, as done in getOrCreateDatabaseRecord.
     */
    @Override
    public int getCurrentNumberOfResultRecords() {
        return resultRecordCount;
    }

    public int getNumberOfResultRecords() {
        return getCurrentNumberOfResultRecords();
    }

    /**
     * Returns the live values view of connectionPoolRecords after finishing the last counting
     * window and copying the transaction total and total response-time counter onto every pool
     * record and each of its agent records.
     */
    @Override
    public Collection<ConnectionPoolRecord> getRecords() {

        // The last counted path is still pending because flushing normally happens only when the
        // next counted path starts; a pending value of 0 leaves any remaining sums unflushed.
        if (pendingDurationMs > 0) {
            flushPendingPerPPStats(pendingDurationMs);
            if (debugEnabled)
                logger.info("last fixup done");
            // Reset so a second call to getRecords does not add the same duration to
            // totalResponseTimeCounter again.
            pendingDurationMs = 0;
        }

        if (debugEnabled)
            logger.info("total count " + totalTransactionCount);

        if (debugEnabled) {
            logger.info("total records " + connectionPoolRecords.size());
        }

        // Agent records live inside their pool record, so they are reached through getAgentRecords
        // rather than the outer map.
        for (final ConnectionPoolRecord connectionPoolRecord : connectionPoolRecords.values()) {
            connectionPoolRecord.setTotalTransactionCount(totalTransactionCount);
            connectionPoolRecord.setTotalResponseTimeStatCounter(totalResponseTimeCounter);
            for (ConnectionPoolRecord record : connectionPoolRecord.getAgentRecords().values()) {
                record.setTotalTransactionCount(totalTransactionCount);
                record.setTotalResponseTimeStatCounter(totalResponseTimeCounter);
            }
        }
        return connectionPoolRecords.values();
    }

    /**
     * Does not flush pending sums itself; the last path's duration reaches
     * totalResponseTimeCounter only through getRecords or a later counted path start.
     */
    @Override
    public AnalyzerResultDescriptionInterface getResultDescription() {
        return new JdbcAnalyzerResultDescriptor(totalResponseTimeCounter, totalTransactionCount);
    }

    /**
     * Lazily creates the outer map and the inner map for the current blockDepth, both with
     * capacity 8 and load factor 1, and returns the inner map for registration and lookup.
     */
    private IntHashMap<CounterStackElement> currentCounterStack() {
        if (counterStacks == null) {
            counterStacks = new IntHashMap<IntHashMap<CounterStackElement>>(8, 1.f);
        }
        IntHashMap<CounterStackElement> stack = counterStacks.get(blockDepth);
        if (stack == null) {
            counterStacks.put(blockDepth, stack = new IntHashMap<CounterStackElement>(8, 1.f));
        }
        return stack;
    }

    /**
     * The Cassandra stack sees the sub-path before the depth rises; the depth increase gives nodes
     * inside the sub-path a fresh counter stack.
     */
    @Override
    public boolean analyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface parent,
                                       SessionBasedNodeDataProvider sessionDataProvider, boolean inPP) {
        cassandraStateStack.analyzeSubPathStart(epi, parent);
        blockDepth++;
        return false;
    }

    /**
     * Removes the counter stack of the depth being closed before lowering it, so counters
     * registered inside a sub-path are not visible to its parent; for example depth 1 entries
     * vanish when the depth returns to 0.
     */
    @Override
    public void analyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface parent,
                                  SessionBasedNodeDataProvider sessionDataProvider) {
        cassandraStateStack.analyzeSubPathEnd(epi);
        if (counterStacks != null)
            counterStacks.remove(blockDepth);
        blockDepth--;
    }

    /**
     * Every node passes through the Cassandra stack first, even those the inherited check then
     * rejects.
     */
    @Override
    protected boolean shouldAnalyze(ExecPathNodeInterface execPathNodeInterface) {
        cassandraStateStack.analyzeExecPathNode(execPathNodeInterface);
        return super.shouldAnalyze(execPathNodeInterface);
    }

    /**
     * True only when grouping is sqlstatementBindvalues; null parameters give false, and the FINE
     * logging has no effect on the result.
     */
    private static boolean usesBindValues(DatabaseAnalyzerParameters params) {
        if (logger.isLoggable(Level.FINE))
            logger.fine("params: " + params);
        if (logger.isLoggable(Level.FINE) && params != null)
            logger.fine(" Grouping: " + params.getGrouping());
        return params != null && params.getGrouping() == DatabaseAnalyzerParameters.GroupingType.sqlstatementBindvalues;
    }

    /**
     * Handles a connection-level node: acquisition nodes feed acquisition counters, other nodes
     * feed execution time without an execution count, pool sizes are sampled, and the node's time
     * is added to the per-PurePath pool sums.
     */
    @Override
    protected void handleConnectionPoolNodeAttachment(final ExecPathNodeInterface epni,
                                                      final AnalyzerParameters parameters,
                                                      final ConnectionPoolNodeAttachment connectionPoolNodeAttachment) {
        String agentName = epni.getExecPath().getTagAgent().getInstanceNameNoPid();
        ConnectionPoolRecord poolRecord = getOrCreateConnectionPoolRecord(connectionPoolNodeAttachment, epni);
        ConnectionPoolRecord agentRecord = getOrCreateAgentRecord(poolRecord, agentName);
        double executionTime = getNodeTimeForDatabase(epni);
        double cpuTime = epni.getTotalCPUTime();
        if (isConnectionAcquisitionNode(epni)) {
            LegacyPostProcess.recordConnectionAcquisition(executionTime, cpuTime, poolRecord, agentRecord);
        } else {
            LegacyPostProcess.recordExecution(executionTime, cpuTime, poolRecord, agentRecord);
        }
        LegacyPostProcess.recordPoolSizes(connectionPoolNodeAttachment, poolRecord, agentRecord);
        // No statement key and zero executions, so the time counts toward pool response time per
        // PurePath while execution counts and statement sums stay unchanged.
        SharedPostProcess.recordStatistics(connectionPoolNodeAttachment, agentName, null, executionTime, 0, poolStats, poolStatementStats);
        addDrilldownDataToTwo(epni.getExecPath().getRootPath(), poolRecord, agentRecord);
    }

    /**
     * Handles a pre-aggregated connection node; an unknown counter type returns after the pool and
     * agent records have already been created, leaving them present but without these counters.
     */
    @Override
    protected void handleDBConnectionAggregateNodeAttachment(final ExecPathNodeInterface epni,
                                                             final AnalyzerParameters parameters,
                                                             final DBConnectionAggregateNodeAttachment dbConnectionAggregateNodeAttachment,
                                                             final ConnectionPoolNodeAttachment connectionPoolNodeAttachment,
                                                             final ConnectionPoolStatNodeAttachment poolStatNodeAttachment) {
        String agentName = epni.getExecPath().getTagAgent().getInstanceNameNoPid();
        ConnectionPoolRecord connectionPoolRecord = getOrCreateConnectionPoolRecord(connectionPoolNodeAttachment, epni);
        ConnectionPoolRecord agentRecord = getOrCreateAgentRecord(connectionPoolRecord, agentName);
        // Read before the switch and used only for the per-PurePath pool sums after the counters
        // are recorded.
        double totalDurationMs = dbConnectionAggregateNodeAttachment.getExecuteCounter().getDurationTotalMs();
        switch (dbConnectionAggregateNodeAttachment.getCounterType()) {
            case DBConnectionAggregateNodeAttachment.COUNTER_TYPE_ACQUISITION: // connection acquisition
                AggregationPostProcess.recordConnectionAcquisitionAggregate(dbConnectionAggregateNodeAttachment.getExecuteCounter(), connectionPoolRecord, agentRecord);
                break;
            case DBConnectionAggregateNodeAttachment.COUNTER_TYPE_EXECUTION: // connection execution
                AggregationPostProcess.recordExecutionAggregate(dbConnectionAggregateNodeAttachment.getExecuteCounter(), connectionPoolRecord, agentRecord);
                break;
            default:
                return;
        }
        // Aggregated pool statistics only fill counters that are still empty, see
        // addCounterIfEmpty.
        AggregationPostProcess.recordPoolStatistics(poolStatNodeAttachment, connectionPoolRecord, agentRecord);
        SharedPostProcess.recordStatistics(connectionPoolNodeAttachment, agentName, null, totalDurationMs, 0, poolStats, poolStatementStats);
        addDrilldownDataToTwo(epni.getExecPath().getRootPath(), connectionPoolRecord, agentRecord);
    }

    /**
     * Handles a single SQL node: builds the statement text and key, decides whether it is a
     * preparation or an execution, and records timings, pool sizes, errors, per-PurePath sums and
     * drilldown; nodes that are neither still create the records but record nothing else.
     */
    @Override
    protected void handleSqlNodeAttachment(final ExecPathNodeInterface epni,
                                           final AnalyzerParameters parameters,
                                           final SQLNodeAttachment sqlNodeAttachment,
                                           final ConnectionPoolNodeAttachment connectionPoolNodeAttachment) {

        // Nodes without method metadata or SQL text are dropped before any record is created.
        if (epni.getMetaMethod() == null || sqlNodeAttachment.getSql() == null)
            return;

        final String agentName = epni.getExecPath().getTagAgent().getInstanceNameNoPid();
        final MetaMethod metaMethod = epni.getMetaMethod();
        final String className = metaMethod.getClassName();
        final String methodName = metaMethod.getName();

        final ConnectionPoolRecord poolRecord = getOrCreateConnectionPoolRecord(connectionPoolNodeAttachment, epni);
        final ConnectionPoolRecord agentRecord = getOrCreateAgentRecord(poolRecord, agentName);
        final DatabaseAnalyzerParameters params = (DatabaseAnalyzerParameters) parameters;
        final boolean keepBindValues = usesBindValues(params);
        final byte zosFlags = SqlEquivalentZosUtils.getZosFlags(epni);
        final boolean statementExecute;
        final boolean preparation;
        final String sql = whitespaceNormalizer.normalizeWhitespace(sqlNodeAttachment.getSql());
        final String statement;
        // For CICS DB2 nodes the statement text is extended with node data by
        // appendStatementString, so the key differs from the plain SQL text.
        if (SqlEquivalentZosUtils.isCicsDB2(zosFlags))
            statement = SqlEquivalentZosUtils.appendStatementString(sql, epni);
        else
            statement = sql;
        // Nodes flagged as z/OS always count as executions and never as preparations, whatever
        // their method name.
        if (SqlEquivalentZosUtils.isZos(zosFlags)) {
            preparation = false;
            statementExecute = true;
        } else {
            // Preparation wins: a method recognized as a prepare method is never also counted as
            // an execution.
            preparation = isPrepareMethod(methodName);
            statementExecute = !preparation && isExecuteMethod(methodName, className);
        }
        final Object statementKey;
        String[] keys = null;
        String[] values = null;
        // With bind-value grouping the key includes the preparation flag and bind keys and values,
        // so the same SQL prepared and executed, or run with other binds, lands in separate
        // records; otherwise the text alone decides.
        if (keepBindValues) {
            keys = sqlNodeAttachment.getBindKeys();
            values = sqlNodeAttachment.getBindValues();
            statementKey = StatementKey.make(statement, preparation, keys, values);
        } else {
            statementKey = StatementKey.make(statement);
        }
        final DatabaseRecord databaseRecord = getOrCreateDatabaseRecord(epni, poolRecord, statementKey, statement, keys, values, params);
        // The preparation flag is part of the key in bind-value mode, so each such record only
        // ever receives one value here.
        if (keepBindValues)
            databaseRecord.setPreparation(preparation);
        databaseRecord.setZosFlags(zosFlags);
        if (databaseRecord.isCicsDB2()) {
            SqlEquivalentZosUtils.setArguments(databaseRecord, epni.getArguments());
        }
        databaseRecord.setAgentTechType(epni.getAgentTechnologyType());
        double executionTime = getNodeTimeForDatabase(epni);
        double cpuTime = epni.getTotalCPUTime();
        // Neither preparation nor execution returns below without touching counters, errors or
        // drilldown.
        if (preparation) {
            LegacyPostProcess.recordPreparationAcrossThree(executionTime, cpuTime, databaseRecord, poolRecord, agentRecord);
            // Preparations pass no statement key and zero executions, so they add time to the pool
            // sums only.
            SharedPostProcess.recordStatistics(connectionPoolNodeAttachment, agentName, null, executionTime, 0, poolStats, poolStatementStats);
        } else if (statementExecute) {
            LegacyPostProcess.recordExecutionAcrossThree(executionTime, cpuTime, databaseRecord, poolRecord, agentRecord);
            // Each executed node adds one execution and its time to both the pool sums and the
            // statement sums.
            SharedPostProcess.recordStatistics(connectionPoolNodeAttachment, agentName, statementKey, executionTime, 1, poolStats, poolStatementStats);
        } else
            return;
        LegacyPostProcess.recordPoolSizesAcrossThree(connectionPoolNodeAttachment, databaseRecord, poolRecord, agentRecord);
        // Every recorded node raises the error base by 1, and the error count by 1 only when an
        // error is flagged.
        SharedPostProcess.recordErrors(epni, sqlNodeAttachment, 1, 1, databaseRecord, poolRecord, agentRecord);
        addDrilldownDataToThree(epni.getExecPath().getRootPath(), databaseRecord, poolRecord, agentRecord);
    }

    /**
     * Cassandra attachments are handed to the state stack and analyzed at path end with their
     * block's own time; all other attachments are analyzed immediately without a node state.
     */
    @Override
    protected void handleSqlEquivalentNodeAttachment(final ExecPathNodeInterface epni,
                                                     final AnalyzerParameters parameters,
                                                     final SqlEquivalentNodeAttachmentInterface attachment,
                                                     final ConnectionPoolNodeAttachment poolAttachment,
                                                     final ConnectionPoolStatNodeAttachment poolStatAttachment) {
        if (epni.getMetaMethod() == null)
            return;
        if (attachment instanceof CassandraNodeAttachment) {
            cassandraStateStack.handleSqlEquivalentNodeAttachment(epni, parameters, (CassandraNodeAttachment) attachment, poolAttachment,
                                                                  poolStatAttachment);
            return;
        }
        analyzeSqlEquivalentNode(epni, parameters, attachment, poolAttachment, poolStatAttachment, null);
    }

    /**
     * Two modes: dashlet-counted attachments resolve their own records and, when they carry a
     * generic counter, register them under its id at the current depth; non-dashlet generic
     * counters borrow the records registered earlier at the same depth. Any other node, or a
     * lookup that finds nothing, is skipped.
     */
    private void analyzeSqlEquivalentNode(ExecPathNodeInterface epni, AnalyzerParameters parameters,
                                          SqlEquivalentNodeAttachmentInterface attachment,
                                          ConnectionPoolNodeAttachment poolAttachment,
                                          ConnectionPoolStatNodeAttachment poolStatAttachment,
                                          JdbcCassandraHelper.CassandraNodeState nodeState) {
        if (epni.getMetaMethod() == null)
            return;
        String agentName = epni.getExecPath().getTagAgent().getInstanceNameNoPid();
        final String methodName = epni.getMetaMethod().getName();
        ConnectionPoolRecord poolRecord = null;
        ConnectionPoolRecord agentRecord = null;
        DatabaseRecord databaseRecord = null;
        Object statementKey = null;
        final DatabaseAnalyzerParameters params = (DatabaseAnalyzerParameters) parameters;
        final boolean keepBindValues = usesBindValues(params);
        // Used as the execution count for the counters and the per-PurePath sums, so one node can
        // stand for several executions.
        int statementExecutions = attachment.getExecutions();
        boolean isDatabaseDashlet = attachment.isCountInDatabaseDashlet();
        GenericCounterInterface genericCounter =
            attachment instanceof GenericCounterInterface ? (GenericCounterInterface) attachment : null;
        if (isDatabaseDashlet) {
            poolRecord = getOrCreateConnectionPoolRecord(poolAttachment, epni);
            agentRecord = getOrCreateAgentRecord(poolRecord, agentName);
            // The statement text comes from the attachment's database view, given the method name
            // and the pool record's database name.
            String statement = whitespaceNormalizer.normalizeWhitespace(attachment.getDatabaseStatement(SqlEquivalentNodeAttachmentInterface.StatementViewType.DatabaseView,
                                                                                                        methodName,
                                                                                                        poolRecord.dbName));
            String[] keys = null;
            String[] values = null;
            if (keepBindValues) {
                keys = attachment.getBindKeys();
                values = attachment.getBindValues();
                statementKey = StatementKey.make(statement, /* preparation= */false, keys, values);
            } else {
                statementKey = StatementKey.make(statement);
            }
            databaseRecord = getOrCreateDatabaseRecord(epni, poolRecord, statementKey, statement, keys, values, params);
            // Registration replaces any element stored earlier under the same counter id at this
            // depth.
            if (genericCounter != null)
                currentCounterStack().put(genericCounter.getCounterId(),
                                          new CounterStackElement(poolRecord, agentRecord, databaseRecord, poolAttachment, statementKey));
        } else if (genericCounter != null) {
            // Only the current depth is searched; an id registered in a parent or closed sub-path
            // is not found.
            CounterStackElement cse = currentCounterStack().get(genericCounter.getCounterId());
            if (cse != null) {
                if (logger.isLoggable(Level.FINE) && !poolAttachment.equals(cse.connectionPoolNodeAttachment))
                    logger.fine("Having distinct connectionPoolNodeAttachments on same counting object. This will not be analyzed correctly.");
                poolRecord = cse.connectionPoolRecord;
                agentRecord = cse.agentConnectionPoolRecord;
                databaseRecord = cse.databaseRecord;
                statementKey = cse.statementKey;
                // Overwriting the local attachment makes pool sizes and per-PurePath sums below
                // follow the borrowed records.
                poolAttachment = cse.connectionPoolNodeAttachment;
            }
        }

        // Reached by non-dashlet nodes without a generic counter and by lookups that found no
        // registered element.
        if (poolRecord == null || agentRecord == null || databaseRecord == null) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("One of the records was null: connectionPoolRecord=" + poolRecord + ", agentConnectionPoolRecord=" + agentRecord
                            + ", databaseRecord=" + databaseRecord);
            return;
        }

        databaseRecord.setAgentTechType(epni.getAgentTechnologyType());

        // Rows returned and round trips are added only by the registering node, never by nodes
        // that borrow its records.
        if (isDatabaseDashlet) {
            databaseRecord.addRowsReturned(attachment.getRowCount());
            databaseRecord.addRoundTrips(attachment.getRoundTrips());
        }

        // Cassandra blocks carry their own database time
        final double executionTime;
        if (nodeState != null)
            executionTime = nodeState.getDatabaseTime();
        else
            executionTime = getNodeTimeForDatabase(epni);
        final double cpuTime = epni.getTotalCPUTime();
        // Aggregated pool statistics are preferred; without them, pool sizes are sampled from the
        // pool attachment into all three records.
        if (poolStatAttachment != null)
            AggregationPostProcess.recordPoolStatistics(poolStatAttachment, poolRecord, agentRecord);
        else
            LegacyPostProcess.recordPoolSizesAcrossThree(poolAttachment, databaseRecord, poolRecord, agentRecord);
        SharedPostProcess.recordStatistics(poolAttachment, agentName, statementKey, executionTime, statementExecutions, poolStats, poolStatementStats);
        SharedPostProcess.recordErrors(epni, attachment, 1, 1, databaseRecord, poolRecord, agentRecord);
        // Adds the time and CPU with the attachment's execution count to the execution counters of
        // all three records.
        SharedPostProcess.recordExecutionWithCount(executionTime, cpuTime, statementExecutions, databaseRecord, poolRecord, agentRecord);

        addDrilldownDataToThree(epni.getExecPath().getRootPath(), databaseRecord, poolRecord, agentRecord);
    }

    /**
     * Handles a pre-aggregated statement node; the key is always built from the text alone, even
     * under bind-value grouping, and z/OS attachments take a separate branch from default ones.
     */
    @Override
    protected void handleDBStatementAggregateNodeAttachment(final ExecPathNodeInterface epni,
                                                            final AnalyzerParameters parameters,
                                                            final DBStatementAggregateNodeAttachment attachment,
                                                            final ConnectionPoolNodeAttachment poolAttachment,
                                                            final ConnectionPoolStatNodeAttachment poolStatAttachment) {
        String agentName = epni.getExecPath().getTagAgent().getInstanceNameNoPid();
        final ConnectionPoolRecord poolRecord = getOrCreateConnectionPoolRecord(poolAttachment, epni);
        final ConnectionPoolRecord agentRecord = getOrCreateAgentRecord(poolRecord, agentName);
        String statementString = whitespaceNormalizer.normalizeWhitespace(attachment.getSql());
        final Object statementKey = StatementKey.make(statementString);
        final DatabaseRecord databaseRecord =
            getOrCreateDatabaseRecord(epni, poolRecord, statementKey, statementString, null, null, (DatabaseAnalyzerParameters) parameters);
        databaseRecord.setAgentTechType(epni.getAgentTechnologyType());
        databaseRecord.setZosFlags(SqlEquivalentZosUtils.getZosFlags(epni));
        if (attachment.isZos()) {
            // The cast relies on isZos to identify the attachment's concrete type; a mismatch
            // would throw ClassCastException.
            DBStatementAggregateNodeAttachment.ZOS zosAttachment = (DBStatementAggregateNodeAttachment.ZOS) attachment;
            if (attachment.hasExecutions()) {
                final int executions = attachment.getExecutions();
                // The error tick-clock counter is also merged into the execution counters, so
                // failed executions add to execution time.
                AggregationPostProcess.recordExecutionCounters(zosAttachment.getTickClockCounter(), zosAttachment.getErrorTickClockCounter(),
                                                               databaseRecord, poolRecord, agentRecord);
                SharedPostProcess.recordStatistics(poolAttachment, agentName, statementKey, attachment.getExecutionTime(), executions,
                                                   poolStats, poolStatementStats);
            }
        } else {
            DBStatementAggregateNodeAttachment.Default defaultAttachment = (DBStatementAggregateNodeAttachment.Default) attachment;
            if (attachment.hasPreparations()) {
                final double tickClockCounterDurationMs = attachment.getPreparationTime();
                AggregationPostProcess.recordPreparationAggregate(defaultAttachment.getPrepareCounter(), databaseRecord, poolRecord, agentRecord);
                // Preparations add their time to the pool sums only, with no statement key and
                // zero executions.
                SharedPostProcess.recordStatistics(poolAttachment, agentName, null, tickClockCounterDurationMs, 0, poolStats, poolStatementStats);
            }
            if (attachment.hasExecutions()) {
                final int executions = attachment.getExecutions();
                AggregationPostProcess.recordExecutionCounters(defaultAttachment.getExecuteCounter(), defaultAttachment.getExecuteBatchCounter(),
                                                               databaseRecord, poolRecord, agentRecord);
                SharedPostProcess.recordStatistics(poolAttachment, agentName, statementKey, attachment.getExecutionTime(), executions, poolStats,
                                                   poolStatementStats);
            }
        }
        // Returns at once when no pool statistics are attached.
        AggregationPostProcess.recordPoolStatistics(poolStatAttachment, poolRecord, agentRecord);
        // The base is executions plus preparations and the error count is the exception count; for
        // 5 executions, 2 preparations and 1 exception the base rises by 7, and errors by 1 only
        // if an error is flagged.
        SharedPostProcess.recordErrors(epni, attachment, attachment.getExecutions() + attachment.getPreparations(), attachment.getExceptions(),
                                       databaseRecord, poolRecord, agentRecord);
        addDrilldownDataToThree(epni.getExecPath().getRootPath(), databaseRecord, poolRecord, agentRecord);
    }

    /**
     * Helpers used by both single-node and aggregated paths: execution counts, error counts and
     * the per-PurePath sums.
     */
    private static class SharedPostProcess {

        /**
         * Adds time and CPU with an explicit execution count to the database, pool and agent
         * records; an execution count of 3 with 12 ms adds 12 ms for three executions.
         */
        static void recordExecutionWithCount(double executionTime, double cpuTime, int executions, ConnectionPoolRecordInterface databaseRecord,
                                             ConnectionPoolRecordInterface poolRecord, ConnectionPoolRecordInterface agentRecord) {
            databaseRecord.getExecCounter().addWithCount(executionTime, executions);

            poolRecord.getExecCounter().addWithCount(executionTime, executions);

            agentRecord.getExecCounter().addWithCount(executionTime, executions);

            databaseRecord.getExecCpuCounter().addWithCount(cpuTime, executions);

            poolRecord.getExecCpuCounter().addWithCount(cpuTime, executions);

            agentRecord.getExecCpuCounter().addWithCount(cpuTime, executions);
        }

        /**
         * The error base always grows; the error count only when the attachment reports a special
         * error or the node a deep error.
         */
        static void recordErrors(ExecPathNodeInterface epni, SqlEquivalentNodeAttachmentInterface attachment, int baseCount, int errorCount,
                                 ErrorAwareBaseRecord databaseRecord, ErrorAwareBaseRecord poolRecord, ErrorAwareBaseRecord agentRecord) {
            databaseRecord.incErrorBaseCount(baseCount);
            poolRecord.incErrorBaseCount(baseCount);
            agentRecord.incErrorBaseCount(baseCount);
            if (attachment.isSpecialErrorDetected() || epni.isDeepErrorDetected()) {
                databaseRecord.incErrorCount(errorCount);
                poolRecord.incErrorCount(errorCount);
                agentRecord.incErrorCount(errorCount);
            }
        }

        /**
         * Feeds up to four entries: the system-wide and per-agent pool sums always, and the
         * system-wide and per-agent statement sums only with a statement key; one call for agent
         * A, key K, 10 ms and 1 execution adds 1 and 10 ms to each of the four.
         */
        static void recordStatistics(ConnectionPoolNodeAttachment connectionPoolNodeAttachment, String agentName, Object statementKey,
                                     double totalTime, int totalStatementExecutions, Map<PoolKey, PerPPStats> poolStats,
                                     Map<PoolStatementKey, PerPPStats> poolStatementStats) {
            accumulatePoolStats(connectionPoolNodeAttachment, totalStatementExecutions, totalTime, null, poolStats);
            accumulatePoolStats(connectionPoolNodeAttachment, totalStatementExecutions, totalTime, agentName, poolStats);
            if (statementKey != null) {
                accumulateStatementStats(statementKey, connectionPoolNodeAttachment, totalStatementExecutions, totalTime, null, poolStatementStats);
                accumulateStatementStats(statementKey, connectionPoolNodeAttachment, totalStatementExecutions, totalTime, agentName,
                                         poolStatementStats);
            }
        }

        /**
         * Gets or creates the entry for the pool and agent; executions are always added, even 0,
         * but non-positive times are skipped, so an entry may exist with no time.
         */
        private static void accumulatePoolStats(ConnectionPoolNodeAttachment connectionPoolNodeAttachment, int statementExecutions, double totalTime,
                                                String agentName, Map<PoolKey, PerPPStats> poolStats) {
            final PoolKey poolKey = new PoolKey(connectionPoolNodeAttachment, agentName);
            PerPPStats stats = poolStats.get(poolKey);
            if (stats == null) {
                stats = new PerPPStats();
                poolStats.put(poolKey, stats);
            }
            stats.executionCount += statementExecutions;
            if (totalTime > 0)
                stats.totalDurationMs += totalTime;
        }

        /**
         * Same rule as accumulatePoolStats, applied per statement, pool and agent.
         */
        private static void accumulateStatementStats(Object statementKey, ConnectionPoolNodeAttachment connectionPoolNodeAttachment,
                                                     int statementExecutions, double totalTime, String agentName, Map<PoolStatementKey, PerPPStats> poolStatementStats) {
            final PoolStatementKey poolStatementKey = new PoolStatementKey(statementKey, connectionPoolNodeAttachment, agentName);
            PerPPStats stats = poolStatementStats.get(poolStatementKey);
            if (stats == null) {
                stats = new PerPPStats();
                poolStatementStats.put(poolStatementKey, stats);
            }
            stats.executionCount += statementExecutions;
            if (totalTime > 0)
                stats.totalDurationMs += totalTime;
        }
    }

    /**
     * Helpers for single nodes that carry one timing each; they add plain values to counters.
     */
    private static class LegacyPostProcess {

        /**
         * Acquisitions touch only the pool and agent records, never a database record.
         */
        static void recordConnectionAcquisition(double executionTime, double cpuTime, ConnectionPoolRecord connectionPoolRecord,
                                                ConnectionPoolRecord agentConnectionPoolRecord) {
            connectionPoolRecord.getConnectionAcquisitionCounter().add(executionTime);
            agentConnectionPoolRecord.getConnectionAcquisitionCounter().add(executionTime);

            connectionPoolRecord.getConnectionAcquisitionCpuCounter().add(cpuTime);
            agentConnectionPoolRecord.getConnectionAcquisitionCpuCounter().add(cpuTime);
        }

        /**
         * Adds the time with a count of 0, so the connection work appears in execution time
         * without raising the execution count; the connection counters record it separately.
         */
        static void recordExecution(double executionTime, double cpuTime, ConnectionPoolRecord connectionPoolRecord,
                                    ConnectionPoolRecord agentConnectionPoolRecord) {
            connectionPoolRecord.getExecCounter().addWithCount(executionTime, 0);
            agentConnectionPoolRecord.getExecCounter().addWithCount(executionTime, 0);

            connectionPoolRecord.getConnectionExecCounter().add(executionTime);
            agentConnectionPoolRecord.getConnectionExecCounter().add(executionTime);

            connectionPoolRecord.getExecCpuCounter().addWithCount(cpuTime, 0);
            agentConnectionPoolRecord.getExecCpuCounter().addWithCount(cpuTime, 0);

            connectionPoolRecord.getConnectionExecCpuCounter().add(cpuTime);
            agentConnectionPoolRecord.getConnectionExecCpuCounter().add(cpuTime);
        }

        /**
         * Each call counts as one execution in the database, pool and agent records.
         */
        static void recordExecutionAcrossThree(double executionTime, double cpuTime, ConnectionPoolRecordInterface databaseRecord,
                                               ConnectionPoolRecordInterface poolRecord, ConnectionPoolRecordInterface agentRecord) {
            databaseRecord.getExecCounter().add(executionTime);
            poolRecord.getExecCounter().add(executionTime);
            agentRecord.getExecCounter().add(executionTime);
            databaseRecord.getExecCpuCounter().add(cpuTime);
            poolRecord.getExecCpuCounter().add(cpuTime);
            agentRecord.getExecCpuCounter().add(cpuTime);
        }

        static void recordPreparationAcrossThree(double preparationTime, double cpuTime,
                                                 ConnectionPoolRecordInterface databaseRecord, ConnectionPoolRecordInterface poolRecord,
                                                 ConnectionPoolRecordInterface agentRecord) {
            databaseRecord.getPrepareCounter().add(preparationTime);
            poolRecord.getPrepareCounter().add(preparationTime);
            agentRecord.getPrepareCounter().add(preparationTime);
            databaseRecord.getPrepareCpuCounter().add(cpuTime);
            poolRecord.getPrepareCpuCounter().add(cpuTime);
            agentRecord.getPrepareCpuCounter().add(cpuTime);
        }

        /**
         * Samples the current pool size and occupied size once per node; a null attachment records
         * nothing.
         */
        static void recordPoolSizes(final ConnectionPoolNodeAttachment connectionPoolNodeAttachment,
                                    final ConnectionPoolRecordInterface record, final ConnectionPoolRecordInterface agentRecord) {
            if (connectionPoolNodeAttachment == null)
                return;
            final int poolSize = connectionPoolNodeAttachment.getPoolSize();
            record.getPoolSizeCounter().add(poolSize);
            agentRecord.getPoolSizeCounter().add(poolSize);
            final int poolOccupation = connectionPoolNodeAttachment.getOccupiedPoolSize();
            record.getPoolOccupationCounter().add(poolOccupation);
            agentRecord.getPoolOccupationCounter().add(poolOccupation);
        }

        /**
         * Same sampling as recordPoolSizes, also into the database record.
         */
        static void recordPoolSizesAcrossThree(final ConnectionPoolNodeAttachment connectionPoolNodeAttachment,
                                               final ConnectionPoolRecordInterface databaseRecord, final ConnectionPoolRecordInterface poolRecord,
                                               final ConnectionPoolRecordInterface agentRecord) {
            if (connectionPoolNodeAttachment == null)
                return;
            final int poolSize = connectionPoolNodeAttachment.getPoolSize();
            databaseRecord.getPoolSizeCounter().add(poolSize);
            poolRecord.getPoolSizeCounter().add(poolSize);
            agentRecord.getPoolSizeCounter().add(poolSize);
            final int poolOccupation = connectionPoolNodeAttachment.getOccupiedPoolSize();
            databaseRecord.getPoolOccupationCounter().add(poolOccupation);
            poolRecord.getPoolOccupationCounter().add(poolOccupation);
            agentRecord.getPoolOccupationCounter().add(poolOccupation);
        }
    }

    /**
     * Helpers for pre-aggregated counters; they merge whole counters and record no CPU times.
     */
    private static class AggregationPostProcess {

        /**
         * Only acquisition times are merged, into the pool and agent records.
         */
        static void recordConnectionAcquisitionAggregate(AggregateDurationCounter tickClockCounter,
                                                         ConnectionPoolRecord connectionPoolRecord, ConnectionPoolRecord agentConnectionPoolRecord) {
            connectionPoolRecord.getConnectionAcquisitionCounter().add(tickClockCounter);
            agentConnectionPoolRecord.getConnectionAcquisitionCounter().add(tickClockCounter);

        }

        /**
         * Merged with a count of 0 so aggregated connection work adds time but no executions.
         */
        static void recordExecutionAggregate(AggregateDurationCounter counter, ConnectionPoolRecord connectionPoolRecord,
                                             ConnectionPoolRecord agentConnectionPoolRecord) {
            connectionPoolRecord.getExecCounter().addWithCount(counter, 0);
            agentConnectionPoolRecord.getExecCounter().addWithCount(counter, 0);

            connectionPoolRecord.getConnectionExecCounter().add(counter);
            agentConnectionPoolRecord.getConnectionExecCounter().add(counter);

        }

        /**
         * Both the normal and the error counter are merged into the execution counter of each
         * record.
         */
        static void recordExecutionCounters(AggregateDurationCounter executionCounter, AggregateDurationCounter errorCounter,
                                            ConnectionPoolRecordInterface databaseRecord, ConnectionPoolRecordInterface poolRecord,
                                            ConnectionPoolRecordInterface agentRecord) {
            databaseRecord.getExecCounter().add(executionCounter);
            databaseRecord.getExecCounter().add(errorCounter);

            poolRecord.getExecCounter().add(executionCounter);
            poolRecord.getExecCounter().add(errorCounter);

            agentRecord.getExecCounter().add(executionCounter);
            agentRecord.getExecCounter().add(errorCounter);
        }

        static void recordPreparationAggregate(final AggregateDurationCounter preparationCounter, final ConnectionPoolRecordInterface databaseRecord,
                                               final ConnectionPoolRecordInterface poolRecord, final ConnectionPoolRecordInterface agentRecord) {
            databaseRecord.getPrepareCounter().add(preparationCounter);
            poolRecord.getPrepareCounter().add(preparationCounter);
            agentRecord.getPrepareCounter().add(preparationCounter);
        }

        /**
         * The first non-empty value wins; later pool statistics for the same record are ignored
         * once the counter holds data.
         */
        private static void addCounterIfEmpty(StatCounterInterface counter, CounterInterface value) {
            if (counter.isEmpty()) {
                counter.add(value);
            }
        }

        /**
         * No pool statistics means no change; otherwise size and occupation go to the pool and
         * agent records only.
         */
        static void recordPoolStatistics(final ConnectionPoolStatNodeAttachment poolStatNodeAttachment, final ConnectionPoolRecordInterface poolRecord,
                                         final ConnectionPoolRecordInterface agentRecord) {
            if (poolStatNodeAttachment == null)
                return;
            StatTupleCounter poolSize = poolStatNodeAttachment.getPoolSize();
            addCounterIfEmpty(poolRecord.getPoolSizeCounter(), poolSize);
            addCounterIfEmpty(agentRecord.getPoolSizeCounter(), poolSize);
            StatTupleCounter poolOccupation = poolStatNodeAttachment.getPoolOccupation();
            addCounterIfEmpty(poolRecord.getPoolOccupationCounter(), poolOccupation);
            addCounterIfEmpty(agentRecord.getPoolOccupationCounter(), poolOccupation);
        }
    }

    /**
     * Attaches the root path to both records so each can list the PurePaths behind it.
     */
    private void addDrilldownDataToTwo(RootExecPathInterface repi, BaseRecord connectionPoolRecord, BaseRecord record) {
        addDrilldownDataToRecord(connectionPoolRecord, repi);
        addDrilldownDataToRecord(record, repi);
    }

    /**
     * Same as addDrilldownDataToTwo, with the database record first.
     */
    private void addDrilldownDataToThree(RootExecPathInterface repi, BaseRecord databaseRecord,
                                         BaseRecord connectionPoolRecord, BaseRecord record) {
        addDrilldownDataToRecord(databaseRecord, repi);
        addDrilldownDataToRecord(connectionPoolRecord, repi);
        addDrilldownDataToRecord(record, repi);
    }

    /**
     * Database records are kept per pool record, so one statement used in two pools yields two
     * records; only the first call for a key initializes the record, counts it and applies agent
     * properties, and the SQL text, keys and values of later calls are ignored.
     */
    private DatabaseRecord getOrCreateDatabaseRecord(ExecPathNodeInterface epni, ConnectionPoolRecord connectionPoolRecord, Object statementKey, String sql,
                                                     final String[] keys, final String[] values, DatabaseAnalyzerParameters params) {
        final Map<Object, DatabaseRecord> databaseRecords = connectionPoolRecord.getDatabaseRecords();
        DatabaseRecord retVal = databaseRecords.get(statementKey);
        if (retVal == null) {
            resultRecordCount++;
            retVal = new DatabaseRecord();
            databaseRecords.put(statementKey, retVal);
            retVal.initSql(sql, keys, values);
            retVal.initCounters();
            retVal.setConnectionPoolValues(connectionPoolRecord);
            applyAgentProperties(retVal, epni.getExecPath(), params);
        }
        return retVal;
    }

    /**
     * Builds a map from each configured key name to the value of the agent property it names; keys
     * whose target property is absent are stored with a null value, and configured entries with a
     * null target are left out.
     */
    private static void applyAgentProperties(DatabaseRecord retVal, ExecPathInterface epi, final DatabaseAnalyzerParameters params) {
        if (epi == null) {
            return;
        }
        final AnalyzableAgentRecord agentRecord = epi.getTagAgent();
        if (agentRecord == null) {
            return;
        }
        final Properties props = agentRecord.getProperties();
        if (props == null || params == null) {
            return;
        }
        // map each configured key to the value of the agent property it refers to
        final Map<String, String> keys = params.getAgentPropertiesKeysMap();
        final Map<String, String> agentProps = New.HashMap();
        for (final Map.Entry<String, String> entry : keys.entrySet()) {
            final String srcProp = keys.get(entry.getKey());
            if (srcProp != null) {
                final String value = props.getProperty(srcProp);
                agentProps.put(entry.getKey(), value);
            }
        }
        retVal.setAgentPropertiesForExtensions(agentProps);
    }

    /**
     * Records are keyed by attachment equality, so equal attachments from different nodes share
     * one record; the agent technology type is taken from the node that created it. The assert
     * only runs with assertions enabled.
     */
    private ConnectionPoolRecord getOrCreateConnectionPoolRecord(final ConnectionPoolNodeAttachment connectionPoolNodeAttachment,
                                                                 ExecPathNodeInterface epni) {
        assert connectionPoolNodeAttachment != null;

        ConnectionPoolRecord retVal;

        retVal = connectionPoolRecords.get(connectionPoolNodeAttachment);

        if (retVal == null) {
            retVal = new ConnectionPoolRecord();
            retVal.initSubRecords();
            retVal.initCounters();
            retVal.setConnectionPoolValues(connectionPoolNodeAttachment);
            retVal.setAgentTechType(epni.getAgentTechnologyType());
            connectionPoolRecords.put(connectionPoolNodeAttachment, retVal);
        }

        return retVal;
    }

    /**
     * Agent records are keyed by agent name inside the pool record and take their pool values from
     * it; initSubRecords is not called for them, which flushPendingPerPPStats tolerates through
     * its null check.
     */
    private ConnectionPoolRecord getOrCreateAgentRecord(final ConnectionPoolRecord connectionPoolRecord, final String agentName) {
        ConnectionPoolRecord retVal = connectionPoolRecord.getAgentRecords().get(agentName);
        if (retVal == null) {
            retVal = new ConnectionPoolRecord();
            retVal.initCounters();
            retVal.setAgentName(agentName);
            connectionPoolRecord.getAgentRecords().put(agentName, retVal);
            retVal.setConnectionPoolValues(connectionPoolRecord);
        }
        return retVal;
    }

    /**
     * Drops the counter stacks before analyzing the deferred Cassandra states, so those states
     * only find counter entries registered by earlier states in this loop, at the current
     * blockDepth.
     */
    @Override
    public void analyzeExecPathEnd(final RootExecPathInterface rootPathInterface, final SessionBasedPurePathDataProvider session,
                                   final SessionBasedPurePathDataUpdater updater) {
        if (counterStacks != null) {
            counterStacks.clear();
            counterStacks = null;
        }
        for (final JdbcCassandraHelper.CassandraNodeState cassandraNodeState : cassandraStateStack.analyzeExecPathEnd()) {
            analyzeSqlEquivalentNode(cassandraNodeState.getDefiningNode(), cassandraNodeState.getParams(),
                                     cassandraNodeState.getCassandraNodeAttachment(),
                                     cassandraNodeState.getConnectionPoolNodeAttachment(),
                                     cassandraNodeState.getConnectionPoolStatNodeAttachment(), cassandraNodeState);
        }
    }

    /**
     * Adds the window's net duration to the total counter, then moves every pool entry into the
     * system-wide pool record or its agent record and the matching statement entries into that
     * record's database records, and empties both maps; two executions of 4 ms and 6 ms on pool P
     * add 2 executions and 10 ms to P.
     */
    private void flushPendingPerPPStats(double totalPendingDurationMs) {
        if (debugEnabled)
            logger.info("fixup " + totalPendingDurationMs);
        totalResponseTimeCounter.add(totalPendingDurationMs);
        for (Map.Entry<PoolKey, PerPPStats> poolStatEntry : poolStats.entrySet()) {
            PoolKey poolKey = poolStatEntry.getKey();
            ConnectionPoolNodeAttachment connectionPoolNodeAttachment = poolKey.poolAttachment;
            String agentName = poolKey.agentName;
            ConnectionPoolRecord poolRecord = connectionPoolRecords.get(connectionPoolNodeAttachment);
            // Entries for an agent go to that agent's sub-record; entries whose pool record is
            // missing are dropped.
            if (agentName != null && poolRecord != null) {
                poolRecord = poolRecord.getAgentRecords().get(agentName);
            }
            if (poolRecord == null)
                continue;
            PerPPStats poolStatValue = poolStatEntry.getValue();
            // Executions are added only when positive, while response time is added even when 0,
            // so pools with only connection or preparation time still get a response-time sample.
            if (poolStatValue.executionCount > 0)
                poolRecord.getExecutionsPerPPCounter().add(poolStatValue.executionCount);
            poolRecord.getResponseTimePerPPCounter().add(poolStatValue.totalDurationMs);
            Map<Object, DatabaseRecord> databaseRecords = poolRecord.getDatabaseRecords();
            // Agent records can lack a database-record map, in which case their statement entries
            // are not applied.
            if (databaseRecords == null)
                continue;
            // Every statement entry is checked against every pool entry, so the work grows with
            // the product of the two map sizes.
            for (Map.Entry<PoolStatementKey, PerPPStats> stmtStatEntry : poolStatementStats.entrySet()) {
                PoolStatementKey poolStatementKey = stmtStatEntry.getKey();
                ConnectionPoolNodeAttachment poolAttachment = poolStatementKey.getPoolAttachment();
                String stmtAgentName = poolStatementKey.agentName;
                boolean samePool =
                    (connectionPoolNodeAttachment == null && poolAttachment == null) ||
                    (connectionPoolNodeAttachment != null && connectionPoolNodeAttachment.equals(poolAttachment));
                // System-wide statement entries match records without an agent name; per-agent
                // entries match the agent record of the same name.
                boolean sameAgent =
                    (poolRecord.getAgentName() == null && stmtAgentName == null) ||
                    (stmtAgentName != null && stmtAgentName.equals(poolRecord.getAgentName()));
                if (!(samePool && sameAgent))
                    continue;

                // Statement entries without a record under this pool or agent record are skipped.
                DatabaseRecord dbRecord = databaseRecords.get(poolStatementKey.statement);
                if (dbRecord == null)
                    continue;
                PerPPStats dbStatValue = stmtStatEntry.getValue();
                dbRecord.getExecutionsPerPPCounter().add(dbStatValue.executionCount);
                dbRecord.getResponseTimePerPPCounter().add(dbStatValue.totalDurationMs);
            }
        }
        // Clearing starts an empty window for the next counted path.
        poolStats.clear();
        poolStatementStats.clear();
    }

    /**
     * A root with linked paths is always counted and remembers those links; a root without links
     * is counted unless an earlier root listed it. For example, a root linking X and Y is counted,
     * and a later root with identifier X is skipped.
     */
    @Override
    public boolean analyzeExecPathStart(RootExecPathInterface execPath, SessionBasedPurePathDataProvider pathDataProvider) {
        cassandraStateStack.analyzeExecPathStart(execPath);
        boolean foundLink = false;
        int linkedPathsCount = execPath.getLinkedPathsCount();
        if (linkedPathsCount > 0) {
            countedPathIdentifiers.addAll(execPath.getLinkedPaths());
            totalTransactionCount++;
            if (debugEnabled)
                logger.info("counted " + execPath);
            foundLink = true;
        } else if (!countedPathIdentifiers.contains(execPath.getPathIdentifier())) {
            if (debugEnabled)
                logger.info("counted " + execPath);
            totalTransactionCount++;
            foundLink = true;
        }
        if (debugEnabled && !foundLink)
            logger.info("skipped " + execPath);
        // Sums accumulated so far belong to the previous counted path, so they are flushed before
        // this path's duration becomes pending; sums from skipped paths join the window of the
        // last counted path.
        if (foundLink && pendingDurationMs > 0) {
            flushPendingPerPPStats(pendingDurationMs);
            pendingDurationMs = 0;
        }
        if (foundLink) {
            double durationMs = execPath.getDuration();
            double suspensionDurationMs = execPath.getSuspensionDuration();
            // Net time is duration minus suspension, each clamped; 120 ms with 30 ms suspended
            // gives 90 ms, and 20 ms with 50 ms suspended gives 0.
            pendingDurationMs += nonNegative(nonNegative(durationMs) - nonNegative(suspensionDurationMs));
        }
        return false;
    }

    /**
     * Exceptions are not read; arguments are read because CICS DB2 records take the node arguments
     * through setArguments.
     */
    @Override
    public SessionReadingOptions getDeserializationOptions() {
        final SessionReadingOptions result = new SessionReadingOptions();
        result.readExceptions = false;
        result.readArguments = true;
        return result;
    }
}

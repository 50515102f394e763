/*
 * Builds per-agent and per-agent-group time breakdowns from PurePaths, separating each agent's own
 * execution, CPU, sync, wait and suspension time from database time, connection acquisition time
 * and time spent in called sub paths. For each sub path, analyzeSubPathStart adds the sub path's
 * total times to the pending values of its agent and group record and pushes a stack element.
 * Database, pool and synchronous link nodes then add their totals to that element.
 * analyzeSubPathEnd pops the element and subtracts those totals, so only the agent's own share
 * remains. analyzeExecPathEnd records deferred Cassandra nodes and folds the pending values into
 * the records' counters. A subclass can also collect database targets per agent.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentInfo;
import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentParser;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.MultiplePurePathsStatistics;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.SingleValueCounter;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.collections.UnsynchronizedStack;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This analyzer generates a list showing execution times per agent.
 */
public class AgentBreakdownAnalyzer extends AbstractDatabaseAnalyzer {

	/**
	 * Identity token passed to isMarked in shouldAnalyze; a node marked with it is never analyzed.
	 */
	private static final Object MARKER = new Object();
	/**
	 * Tolerance for the assertion in addLatency, so a delta within one millionth of zero counts as
	 * zero on an untouched record.
	 */
	private static final double EPSILON = 1e-6;
	/**
	 * Fixed by the constructor and true only through the protected one; when false,
	 * addDatabaseTarget and the target part of flushPoolStats are never reached.
	 */
	private final boolean databaseTargetsEnabled;
	/**
	 * Identifier of the current root path, set in analyzeExecPathStart and passed as the uplink of
	 * every database target observation in that path.
	 */
	private ExtendedPathIdentifier rootIdentifier = null;
	/**
	 * Sees every path start, sub path start, node and sub path end before the other logic, so it
	 * can decide which Cassandra nodes to report at path end.
	 */
	private final JdbcCassandraHelper.CassandraStateStack cassandraStates = new JdbcCassandraHelper.CassandraStateStack();
	/**
	 * Reused counter for one plain database time per target observation; recordDatabaseNode resets
	 * it before each use.
	 */
	private final SingleValueCounter singleValueCounter = new SingleValueCounter();

	/**
	 * One level of error counting: a run of directly nested sub paths of the same agent shares one
	 * record, and depth counts how many nested levels are still open beyond the first.
	 */
	private static class ErrorStackRecord {
		boolean errorDetected = false;
		int depth = 0;
		ExecPathInterface epi = null;

		public ErrorStackRecord(ExecPathInterface epi) {
			this.epi = epi;
		}
	}

	/**
	 * Top element is always the error level of the innermost open sub path; start and end must
	 * pair so push and pop stay in balance.
	 */
	private final UnsynchronizedStack<ErrorStackRecord> errorStack = new UnsynchronizedStack<ErrorStackRecord>(10);

	/**
	 * Agent record that buffers the times of the current PurePath in plain fields and adds them to
	 * its counters only once per path, in aggregateValues.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class AggregateableAgentBreakdownRecord extends AgentBreakdownRecord {
		private static final Logger LOGGER = Logger.getLogger(AggregateableAgentBreakdownRecord.class.getName());
		private static final Formatter FORMATTER = new Formatter(new DecimalFormat("#.##"), false, "-");

		/**
		 * Set by analyzeSubPathStart; aggregateValues only folds and clears the buffered values
		 * while it is set, so an agent absent from a path adds no zero samples.
		 */
		protected boolean touched = false;
		protected double execTime = 0D;
		protected double exeCpuTime = 0D;
		protected double syncTime = 0D;
		protected double waitTime = 0D;
		protected double suspensionTime = 0D;
		protected double latency = 0D;

		public AggregateableAgentBreakdownRecord(String name, String hostName, String agentGroupName) {
			super(name, hostName, agentGroupName);
		}

		/**
		 * Creates a new record for the given agent.
		 *
		 * @param record
		 *            the agent this record is created for.
		 */
		public AggregateableAgentBreakdownRecord(AnalyzableAgentRecord record) {
			super(record);
		}

		/**
		 * This needs to be called once before adding a new value to the execution time. The previous value has to be
		 * aggregated , that's what this method does.
		 */
		public void aggregateValues() {
			// An untouched record keeps its counters unchanged, which makes calling this for every
			// record at path end harmless.
			if (touched) {
				// Example: execTime 120 and latency 20 add 100; execTime 120 with latency 150
				// takes the else branch and adds the full 120, discarding the latency.
				if(execTime >= latency) { // latency would break the whole thing, if it is greater than exec time
					getExeTime().add(execTime - latency);
				} else {
					if(LOGGER.isLoggable(Level.FINE)) {
						if(execTime < 0) {
							LOGGER.log(Level.FINE, "incorrect exec time: " + FORMATTER.format(execTime, true) + "ms"
								+ "\tlatency: " + FORMATTER.format(latency, true) + "ms for " + getAgentInstanceName());
						} else {
							LOGGER.log(Level.FINE, "discarding latency, as latency > exec time ("
								+ FORMATTER.format(latency, true) + "ms > " + FORMATTER.format(execTime, true) + "ms)"
								+ " is not possible for " + getAgentInstanceName());
						}
					}
					// A negative execTime, logged separately above, is still added as it stands.
					getExeTime().add(execTime);
				}
				getExeCpuTime().add(exeCpuTime);
				getSyncTime().add(syncTime);
				getWaitTime().add(waitTime);
				getSuspensionTime().add(suspensionTime);
				// Resetting all buffers lets the next PurePath start from zero; latency is cleared
				// too so it never carries over.
				touched = false;
				execTime = 0D;
				exeCpuTime = 0D;
				syncTime = 0D;
				waitTime = 0D;
				suspensionTime = 0D;
				latency = 0D;
			}
		}

		public void addLatency(double delta) {
			// Latency is allowed only on a touched record, because aggregateValues would discard
			// it otherwise; a zero delta passes either way.
			assert touched || Math.abs(0 - delta) < EPSILON : "changing latency of an untouched record has no effect";
			latency += delta;
		}

		public void setExeTime(double execTime) {
			// Same rule as addLatency: a value set on an untouched record would be lost, since
			// aggregateValues skips it.
			assert touched : "changing exec time of an untouched record has no effect";
			this.execTime = execTime;
		}
	}

	/**
	 * Group counterpart of the agent record, buffering the same times per PurePath but without
	 * latency correction.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class AggregateableAgentGroupBreakdownRecord extends AgentGroupBreakdownRecord {

		/**
		 * Set together with the agent record's flag in analyzeSubPathStart, so both buffers are
		 * folded at the same path end.
		 */
		protected boolean touched = false;
		protected double execTime = 0D;
		protected double exeCpuTime = 0D;
		protected double syncTime = 0D;
		protected double waitTime = 0D;
		protected double suspensionTime = 0D;

		public AggregateableAgentGroupBreakdownRecord(String name) {
			super(name);
		}

		/**
		 * This needs to be called once before adding a new value to the execution time. The previous value has to be
		 * aggregated , that's what this method does.
		 */
		public void aggregateValues() {
			if (touched) {
				getExeTime().add(execTime);
				getExeCpuTime().add(exeCpuTime);
				getSyncTime().add(syncTime);
				getWaitTime().add(waitTime);
				getSuspensionTime().add(suspensionTime);
				touched = false;
				execTime = 0D;
				exeCpuTime = 0D;
				syncTime = 0D;
				waitTime = 0D;
				suspensionTime = 0D;
			}
		}
	}

	/**
	 * Map key for a database target: name, host and type, each of which may be null.
	 */
	public static class DatabaseReference {
		private final String name;
		private final String host;
		private final String type;

		public DatabaseReference(String name, String host, String type) {
			this.name = name;
			this.host = host;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public String getHost() {
			return host;
		}

		public String getType() {
			return type;
		}

		/**
		 * Combines the three fields with the usual 31 multiplier, treating null as 0, so it stays
		 * consistent with equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((host == null) ? 0 : host.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return prime * result + ((type == null) ? 0 : type.hashCode());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			// Fields are compared pairwise with null equal only to null; getClass above means a
			// subclass instance never equals a base instance.
			DatabaseReference other = (DatabaseReference)obj;
			if (host == null) {
				if (other.host != null) {
					return false;
				}
			} else if (!host.equals(other.host)) {
				return false;
			}
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			if (type == null) {
				return other.type == null;
			} else {
				return type.equals(other.type);
			}
		}
	}

	/**
	 * Database targets reached from one source agent, keyed by DatabaseReference.
	 */
	public static class DatabaseTargetMapping {
		final private AgentReference source;
		final private HashMap<DatabaseReference, DatabaseTargetInstance> databaseTargets = new HashMap<>();

		public DatabaseTargetMapping(AgentReference source) {
			this.source = source;
		}

		/**
		 * Gets or creates the instance for the reference and records the observation on it; the
		 * returned instance lets flushPoolStats add pool times straight away.
		 */
		private DatabaseTargetInstance addTarget(DatabaseReference reference, ExtendedPathIdentifier path, ExtendedPathIdentifier uplink, int executions, int preparations, boolean errorDetected, boolean hasPaths, CounterInterface... dbTimes) {
			DatabaseTargetInstance instance = databaseTargets.get(reference);
			if (instance == null) {
				instance = new DatabaseTargetInstance(reference);
				databaseTargets.put(reference, instance);
			}
			instance.addObservation(path, uplink, executions, preparations, errorDetected, hasPaths, dbTimes);
			return instance;
		}

		public HashMap<DatabaseReference, DatabaseTargetInstance> getDatabaseTargets() {
			return databaseTargets;
		}

		public AgentReference getSource() {
			return source;
		}
	}

	/**
	 * Totals for one database as seen from one source agent: paths with execution and preparation
	 * counts, database time, acquisition time, response time and an error flag.
	 */
	public static class DatabaseTargetInstance {
		final private DatabaseReference target;
		/**
		 * Keyed by path identifier, or by a single null key when path identifiers are not
		 * included, so that all observations collapse into one entry.
		 */
		private final HashMap<ExtendedPathIdentifier, PathWithCount> dbPathsAndUplink = new HashMap<>();
		private final StatCounter dbTime = new StatCounter();
		private final StatCounter acquisitionTime = new StatCounter();
		private final StatCounter databaseResponseTime = new StatCounter();
		private final MultiplePurePathsStatistics pathStatistics;
		private boolean hasErrors;

		public DatabaseTargetInstance(DatabaseReference target) {
			this.target = target;
			this.pathStatistics = new MultiplePurePathsStatistics();
		}

		/**
		 * Each observation registers the path in the statistics, and each given counter goes into
		 * both dbTime and databaseResponseTime; acquisition time enters only through
		 * flushPoolStats.
		 */
		private void addObservation(ExtendedPathIdentifier path, ExtendedPathIdentifier uplink, int executions, int preparations, boolean errorDetected, boolean hasPaths, CounterInterface... dbTimes) {
			pathStatistics.addPurePath(path);
			if (hasPaths) {
				addPathCount(path, uplink, executions, preparations);
			} else {
				// With hasPaths false, all counts for this database add up under the null key.
				addPathCount(null, null, executions, preparations);
			}
			for (CounterInterface dbTime : dbTimes) {
				this.dbTime.add(dbTime);
				databaseResponseTime.add(dbTime);
			}
			// Sticky flag: once one observation reports an error, the instance stays flagged.
			hasErrors |= errorDetected;
		}

		/**
		 * The first observation for a key stores the uplink, or the path when the uplink is null;
		 * later ones only add counts, keeping the first stored path.
		 */
		private void addPathCount(ExtendedPathIdentifier path, ExtendedPathIdentifier uplink, int executions, int preparations) {
			PathWithCount count = dbPathsAndUplink.get(path);
			if (count == null) {
				dbPathsAndUplink.put(path, new PathWithCount(uplink != null ? uplink : path, executions, preparations));
			} else {
				count.addExecutions(executions);
				count.addPreparations(preparations);
			}
		}

		public HashMap<ExtendedPathIdentifier, PathWithCount> getDbPathsAndUplink() {
			return dbPathsAndUplink;
		}

		public DatabaseReference getTargetInstance() {
			return target;
		}

		public StatCounter getDbTime() {
			return dbTime;
		}

		public StatCounter getAcquisitionTime() {
			return acquisitionTime;
		}

		public StatCounter getDatabaseResponseTime() {
			return databaseResponseTime;
		}

		public MultiplePurePathsStatistics getPathStatistics() {
			return pathStatistics;
		}

		/**
		 * Execution and preparation totals for one path key; getCount returns executions and
		 * getIgnoredCount returns preparations.
		 */
		public static class PathWithCount {
			private final ExtendedPathIdentifier path;
			private int executions;
			private int preparations;

			private PathWithCount(ExtendedPathIdentifier path, int executions, int preparations) {
				this.path = path;
				this.executions = executions;
				this.preparations = preparations;
			}

			public ExtendedPathIdentifier getPath() {
				return path;
			}

			public int getCount() {
				return executions;
			}

			private void addExecutions(int executions) {
				this.executions += executions;
			}

			public int getIgnoredCount() {
				return preparations;
			}

			private void addPreparations(int preparations) {
				this.preparations += preparations;
			}
		}

		public boolean isHasErrors() {
			return hasErrors;
		}
	}

	/**
	 * One element per open sub path, innermost on top; node handlers use the top element, so they
	 * rely on analyzeSubPathStart having pushed one unless they check isEmpty.
	 */
	private final Stack<AgentBreakdownStackElement> stack = New.UnsynchronizedStack(10);
	protected AgentBreakdownStackElement stackPeek() {
		return stack.peek();
	}

	/**
	 * Per-sub-path state: the records the sub path feeds, times of child work to subtract at sub
	 * path end, and pool statistics to flush then.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class AgentBreakdownStackElement {
		private final Map<ConnectionPoolNodeAttachment, PerPoolStats> poolStats = New.HashMap();
		private final AgentReference agentReference;
		private final AggregateableAgentBreakdownRecord agentRecord;
		private final AggregateableAgentGroupBreakdownRecord groupRecord;
		private final ExtendedPathIdentifier identifier;
		/**
		 * Decided once per sub path by analyzeNodesOfSubPath; shouldAnalyze returns it for every
		 * node of that sub path.
		 */
		private final boolean analyzeDatabase;
		private double execTime;
		private double cpuTime;
		private double syncTime;
		private double waitTime;
		private double suspensionTime;
		/**
		 * Sum of the database nodes' own suspension times, added back to exec time at sub path end
		 * when subtractSuspensionTime() holds.
		 */
		private double nodeSuspensionTime;

		public AgentBreakdownStackElement(AgentReference agentReference, AggregateableAgentBreakdownRecord agentRecord,
				AggregateableAgentGroupBreakdownRecord groupRecord, ExtendedPathIdentifier identifier, boolean analyzeDatabase) {
			this.agentReference = agentReference;
			this.agentRecord = agentRecord;
			this.groupRecord = groupRecord;
			this.identifier = identifier;
			this.analyzeDatabase = analyzeDatabase;
		}

		protected boolean isAnalyzeDatabase() {
			return analyzeDatabase;
		}

		/**
		 * Lazily creates one statistics entry per pool for this sub path, tagged with the sub
		 * path's agent reference as source.
		 */
		private PerPoolStats poolStatsFor(ConnectionPoolNodeAttachment pool) {
			PerPoolStats stats = poolStats.get(pool);
			if (stats == null) {
				poolStats.put(pool, stats = new PerPoolStats(agentReference));
			}
			return stats;
		}

		// adds the node's own suspension time to the records and remembers it for this sub path
		private void addSuspension(ExecPathNodeInterface epni) {
			double execSuspensionTime = epni.getExecSuspensionTime();
			if (execSuspensionTime > 0) {
				agentRecord.getSuspensionTime().add(execSuspensionTime);
				groupRecord.getSuspensionTime().add(execSuspensionTime);
				nodeSuspensionTime += execSuspensionTime;
			}
		}

		/**
		 * Collects the node's cached self times for subtraction, so they are removed from the
		 * agent's time at sub path end just like a database node's totals.
		 */
		public void ignoreSelfTimes(ExecPathNodeInterface epni) {
			addTimes(epni.getCachedExeTime(), epni.getCachedExeCPUTime(), epni.getCachedSyncTime(), epni.getCachedWaitTime(),
				epni.getExecSuspensionTime());
		}

		/**
		 * Totals include everything below the node, so subtracting them removes the whole database
		 * call or synchronous callee from the agent's own time.
		 */
		private void addTotalTimes(ExecPathNodeInterface epni) {
			addTimes(epni.getTotalTime(), epni.getTotalCPUTime(), epni.getTotalSyncTime(), epni.getTotalWaitTime(),
				epni.getTotalSuspensionTime());
		}

		// collects times that are later subtracted from the records when the sub path ends
		private void addTimes(double execTime, double cpuTime, double syncTime, double waitTime, double suspensionTime) {
			// Only positive values are collected; zero or negative node times never add to the
			// pending subtraction.
			if (execTime > 0) {
				this.execTime += execTime;
			}
			if (cpuTime > 0) {
				this.cpuTime += cpuTime;
			}
			if (syncTime > 0) {
				this.syncTime += syncTime;
			}
			if (waitTime > 0) {
				this.waitTime += waitTime;
			}
			if (suspensionTime > 0) {
				this.suspensionTime += suspensionTime;
			}
		}
	}

	/**
	 * Records keyed by agent reference; analyzeSubPathStart creates missing ones, and in simple
	 * mode analyzeExecPathStart replaces them with fresh records.
	 */
	private final Map<AgentReference, AggregateableAgentBreakdownRecord> recordsByAgent = new HashMap<>();
	protected Map<AgentReference, AggregateableAgentBreakdownRecord> getAgentBreakdownMap() {
		return recordsByAgent;
	}
	/**
	 * The base analyzer has no target map: this fails an assertion and returns null, so it is
	 * called only when databaseTargetsEnabled is set, which needs a subclass that supplies the
	 * map.
	 */
	protected Map<AgentReference, DatabaseTargetMapping> getDatabaseTargets() {
		assert false : "have no databaseTargets - wrong usage of " + getClass().getName();
		return null;
	}
	/**
	 * Group records keyed by group name: a resolved group ID, or for end-user paths the name from
	 * getUemAgentReference.
	 */
	private final Map<String, AggregateableAgentGroupBreakdownRecord> groupRecords = new HashMap<>();

	/**
	 * Public entry: database target collection is disabled.
	 */
	public AgentBreakdownAnalyzer(AnalyzerParameters params) {
		this(params, false);
	}

	/**
	 * Used by subclasses to turn on database target collection; such a subclass must override
	 * getDatabaseTargets.
	 */
	protected AgentBreakdownAnalyzer(AnalyzerParameters params, boolean databaseTargetsEnabled) {
		super(params);
		this.databaseTargetsEnabled = databaseTargetsEnabled;
	}

	/**
	 * Deferred Cassandra nodes are recorded first because recordDatabaseNode can still change the
	 * pending exec times; only then are all buffers folded into the counters.
	 */
	@Override
	public void analyzeExecPathEnd(final RootExecPathInterface path, SessionBasedPurePathDataProvider data, SessionBasedPurePathDataUpdater context) {
		// Each state passes its executions and 0 preparations; recordDatabaseNode then reads the
		// database time and the merged and synchronous flags from the state.
		for (JdbcCassandraHelper.CassandraNodeState state : cassandraStates.analyzeExecPathEnd()) {
			recordDatabaseNode(state.getDefiningNode(), state.getParams(), state.getConnectionPoolNodeAttachment(),
				state.getCassandraNodeAttachment(), state.getCassandraNodeAttachment().getExecutions(), 0, state);
		}
		// Every record is visited, but aggregateValues ignores those not touched in this path.
		for (Map.Entry<AgentReference, AggregateableAgentBreakdownRecord> entry : recordsByAgent.entrySet()) {
			entry.getValue().aggregateValues();
		}
		for (Map.Entry<String, AggregateableAgentGroupBreakdownRecord> entry : groupRecords.entrySet()) {
			entry.getValue().aggregateValues();
		}
	}

	/**
	 * Gets or creates the mapping for the agent and adds one observation; dbType is accepted but
	 * not forwarded, since addTarget takes the type from databaseReference.
	 */
	protected void addDatabaseTarget(AgentReference agentReference, DatabaseReference databaseReference, ExtendedPathIdentifier path, ExtendedPathIdentifier uplink,
			String dbType, int executions, int preparations, boolean errorDetected, CounterInterface... dbTime) {
		Map<AgentReference, DatabaseTargetMapping> databaseTargets = getDatabaseTargets();
		DatabaseTargetMapping mapping = databaseTargets.get(agentReference);
		if (mapping == null) {
			mapping = new DatabaseTargetMapping(agentReference);
			databaseTargets.put(agentReference, mapping);
		}
		// shouldIncludeDBPathIdentifiers decides whether observations are kept per path or
		// collapsed under one null key.
		mapping.addTarget(databaseReference, path, uplink, executions, preparations, errorDetected, shouldIncludeDBPathIdentifiers(), dbTime);
	}

	/**
	 * Acquisition and database time gathered per pool within one sub path before flushPoolStats
	 * adds them to the records and targets.
	 */
	private static class PerPoolStats {
		private final AgentReference source;
		private final StatCounter acquisitionTime = new StatCounter();
		private final StatCounter databaseTime = new StatCounter();

		public PerPoolStats(AgentReference source) {
			this.source = source;
		}
	}

	/**
	 * {@inheritDoc} Rejects link nodes and marked nodes; otherwise a node is analyzed only if the current sub path
	 * is flagged for database analysis.
	 */
	@Override
	protected boolean shouldAnalyze(ExecPathNodeInterface epni) {
		// The Cassandra helper is fed every node, including link and marked nodes, before any
		// filter returns.
		cassandraStates.analyzeExecPathNode(epni);
		if (epni.isLinkNode()) {
			return false;
		}
		// Marked nodes are rejected even in sub paths flagged for database analysis.
		if (isMarked(MARKER)) {
			return false;
		}
		// Assumes an open sub path; with an empty stack this would fail.
		return stackPeek().isAnalyzeDatabase();
	}

	/**
	 * Missing host and name fall back to "-" and the generic database label; a null pool yields a
	 * reference built only from those fallbacks and the fallback type.
	 */
	private static DatabaseReference createDatabaseReference(ConnectionPoolNodeAttachment pool) {
		String dbType = resolveDbType(pool);
		String databaseHost = null;
		String databaseName = null;
		if (pool != null) {
			databaseHost = pool.getDbHost();
			databaseName = pool.getDbName();
		}
		// Derby only: host becomes the active username and the name is taken from the URL when
		// host or name is missing.
		if ((databaseHost == null || databaseName == null) && pool != null && dbType.toLowerCase().startsWith("derby")) {
			databaseHost = pool.getActiveUsername();
			String url = pool.getUrl();
			if (url != null) {
				// Example: "jdbc:derby:orders;create=true" becomes "orders;create=true", then is
				// cut at the semicolon to "orders"; a semicolon at index 0 leaves the name
				// untouched.
				databaseName = url.replace("jdbc:derby:", "");
				int i = databaseName.indexOf(";");
				if (i > 0) {
					databaseName = databaseName.substring(0, i);
				}
			}
		}
		// Also covers Derby without a URL, where the name was still null.
		if (databaseName == null) {
			databaseName = Messages.AgentBreakdownAnalyzer_Label_Database;
		}
		if (databaseHost == null) {
			databaseHost = "-";
		}
		return new DatabaseReference(databaseName, databaseHost, dbType);
	}

	/**
	 * Uses the pool's type or the generic database label when the pool or its type is null.
	 */
	private static String resolveDbType(ConnectionPoolNodeAttachment pool) {
		String dbType = null;
		if (pool != null) {
			dbType = pool.getDbType();
			// An SQL Server pool whose host contains the Azure database domain is reported as "SQL
			// Azure".
			if ("SQL Server".equals(dbType) && pool.getDbHost() != null && pool.getDbHost().contains("database.windows.net")) {
				dbType = "SQL Azure";
			}
		}
		if (dbType == null) {
			dbType = Messages.AgentBreakdownAnalyzer_Label_Database;
		}
		return dbType;
	}

	/**
	 * Pool nodes count only when they acquire a connection or create a statement; their time goes
	 * to this sub path's pool statistics and their totals are later subtracted from the agent.
	 */
	@Override
	protected void handleConnectionPoolNodeAttachment(ExecPathNodeInterface epni, AnalyzerParameters params, ConnectionPoolNodeAttachment pool) {
		AgentBreakdownStackElement element = stackPeek();
		PerPoolStats perPoolStats = element.poolStatsFor(pool);
		if (isConnectionAcquisitionNode(epni)) {
			perPoolStats.acquisitionTime.add(getNodeTimeForDatabase(epni));
		} else if (isCreateStatementMethodNode(epni)) {
			perPoolStats.databaseTime.add(getNodeTimeForDatabase(epni));
		} else {
			// Other pool nodes return before the stack element is touched, so their time stays
			// with the agent.
			return;
		}
		// Suspension is recorded before totals, both on the element from the start of this method.
		element.addSuspension(epni);
		element.addTotalTimes(epni);
	}

	/**
	 * Aggregated connection counters go to acquisition or database time by counter type; unknown
	 * types return before any time is subtracted from the agent.
	 */
	@Override
	protected void handleDBConnectionAggregateNodeAttachment(ExecPathNodeInterface epni, AnalyzerParameters params, DBConnectionAggregateNodeAttachment dbConnectionAggregate,
			ConnectionPoolNodeAttachment pool, ConnectionPoolStatNodeAttachment poolStats) {
		AgentBreakdownStackElement element = stackPeek();
		PerPoolStats perPoolStats = element.poolStatsFor(pool);
		// The counters come from the aggregate attachment, while the subtracted totals still come
		// from the node itself.
		switch (dbConnectionAggregate.getCounterType()) {
			case DBConnectionAggregateNodeAttachment.COUNTER_TYPE_ACQUISITION:
				perPoolStats.acquisitionTime.add(dbConnectionAggregate.getExecuteCounter());
				break;
			case DBConnectionAggregateNodeAttachment.COUNTER_TYPE_EXECUTION:
				perPoolStats.databaseTime.add(dbConnectionAggregate.getExecuteCounter());
				break;
			default:
				return;
		}
		element.addSuspension(epni);
		element.addTotalTimes(epni);
	}

	/**
	 * Public accessor for the same rule used by handleSqlNodeAttachment.
	 */
	public static int getExecutionCount(MetaMethod metaMethod) {
		return executionCountOf(metaMethod);
	}

	/**
	 * Null metadata gives -1; a prepare method counts 0 executions, any other method 1.
	 */
	private static int executionCountOf(MetaMethod metaMethod) {
		return metaMethod == null ? -1 : isPrepareMethod(metaMethod.getName()) ? 0 : 1;
	}

	public static int getPreparationCount(MetaMethod metaMethod) {
		return preparationCountOf(metaMethod);
	}

	/**
	 * Mirror of executionCountOf: null gives -1, a prepare method 1 preparation, any other 0.
	 */
	private static int preparationCountOf(MetaMethod metaMethod) {
		return metaMethod == null ? -1 : isPrepareMethod(metaMethod.getName()) ? 1 : 0;
	}

	/**
	 * A plain SQL node is counted by its method: either one execution or one preparation.
	 */
	@Override
	protected void handleSqlNodeAttachment(ExecPathNodeInterface epni, AnalyzerParameters params, SQLNodeAttachment sqlNodeAttachment, ConnectionPoolNodeAttachment pool) {
		MetaMethod metaMethod = epni.getMetaMethod();
		recordDatabaseNode(epni, params, pool, sqlNodeAttachment, executionCountOf(metaMethod), preparationCountOf(metaMethod), null);
	}

	/**
	 * Cassandra nodes are handed to the helper and reach recordDatabaseNode only at path end;
	 * other SQL-equivalent nodes are recorded now with their own execution count.
	 */
	@Override
	protected void handleSqlEquivalentNodeAttachment(ExecPathNodeInterface epni, AnalyzerParameters params, SqlEquivalentNodeAttachmentInterface sqlNodeAttachment,
			ConnectionPoolNodeAttachment pool, ConnectionPoolStatNodeAttachment poolStats) {
		if (sqlNodeAttachment instanceof CassandraNodeAttachment) {
			cassandraStates.handleSqlEquivalentNodeAttachment(epni, params, (CassandraNodeAttachment)sqlNodeAttachment, pool, poolStats);
		} else {
			recordDatabaseNode(epni, params, pool, sqlNodeAttachment, sqlNodeAttachment.getExecutions(), 0, null);
		}
	}

	/**
	 * Assigns one database node's time to an agent and group, optionally records a database
	 * target, and arranges for the node's totals to leave the agent's own time; state is non-null
	 * only for deferred Cassandra nodes.
	 */
	private void recordDatabaseNode(ExecPathNodeInterface epni, AnalyzerParameters params, ConnectionPoolNodeAttachment pool,
			SqlEquivalentNodeAttachmentInterface sqlNodeAttachment, int executions, int preparations, JdbcCassandraHelper.CassandraNodeState state) {
		// Only external requests are recorded, except Cassandra nodes, which pass regardless of
		// their communication side.
		if (sqlNodeAttachment instanceof CommunicationSideAttachment) {
			CommunicationSideAttachment communicationSide = (CommunicationSideAttachment) sqlNodeAttachment;
			if (!communicationSide.isExternalCommunicationRequest() && !(sqlNodeAttachment instanceof CassandraNodeAttachment)) {
				return;
			}
		}
		AggregateableAgentBreakdownRecord currentRecord;
		ExtendedPathIdentifier rootIdentifier;
		AgentReference agentReference;
		final AggregateableAgentGroupBreakdownRecord currentGroup;
		if (!stack.isEmpty()) { // this is a DB node within an agent. assign DB time to this agent.
			AgentBreakdownStackElement stackElement = stackPeek();
			currentRecord = stackElement.agentRecord;
			currentGroup = stackElement.groupRecord;
			agentReference = stackElement.agentReference;
			rootIdentifier = stackElement.identifier;
		} else { // no sub path on the stack: assign DB time to the tag agent of the node's path.
			// Without an open sub path, the node's tag agent must already have a record and group
			// record; a missing one, or a missing root identifier, drops the node.
			AnalyzableAgentRecord currentAgent = epni.getExecPath().getTagAgent();
			agentReference = new AgentReference(currentAgent.getName(), currentAgent.getHostName());
			currentRecord = recordsByAgent.get(agentReference);
			AgentGroupReference currentAgentGroup = currentAgent.getAgentGroup();
			currentGroup = currentAgentGroup != null ? groupRecords.get(currentAgentGroup.getKeyId()) : null;
			rootIdentifier = epni.getExecPath().getRootPath().getExtendedPathIdentifierWithApiStrings();
			if (currentRecord == null || currentGroup == null || rootIdentifier == null)
				return;
		}
		// Database time comes from the node unless a Cassandra state supplies it.
		double databaseTime = state == null ? getNodeTimeForDatabase(epni) : state.getDatabaseTime();
		// A negative time records nothing here, yet the stack handling below still runs.
		if (databaseTime >= 0) {
			DatabaseReference databaseReference = createDatabaseReference(pool);
			// Aggregated statements carry their own counters; each is added to the agent and group
			// database time instead of one plain value.
			if (sqlNodeAttachment instanceof DBStatementAggregateNodeAttachment) {
				CounterInterface[] dbTimeCounters = ((DBStatementAggregateNodeAttachment) sqlNodeAttachment).getDBTimeCounters();
				// Merged Cassandra states are left out of the targets while their time still goes
				// to the records below; this.rootIdentifier is the field, since the local of the
				// same name is the sub path's root identifier.
				if (databaseTargetsEnabled && (state == null || !state.isMerged())) {
					addDatabaseTarget(agentReference, databaseReference, rootIdentifier, this.rootIdentifier, resolveDbType(pool),
						executions, preparations, epni.isErrorDetected(), dbTimeCounters);
				}
				for (CounterInterface dbTimeCounter : dbTimeCounters) {
					currentRecord.getDatabaseTime().add(dbTimeCounter);
					currentGroup.getDatabaseTime().add(dbTimeCounter);
				}
			} else {
				if (databaseTargetsEnabled && (state == null || !state.isMerged())) {
					// The shared counter is reset and set to this node's time, so each target
					// observation sees one sample of it.
					singleValueCounter.reset().set(databaseTime);
					addDatabaseTarget(agentReference, databaseReference, rootIdentifier, this.rootIdentifier, resolveDbType(pool),
						executions, preparations, epni.isErrorDetected(), singleValueCounter);
				}
				currentRecord.getDatabaseTime().add(databaseTime);
				currentGroup.getDatabaseTime().add(databaseTime);
			}
		}
		// Inside a sub path, the node's totals are queued for subtraction at sub path end.
		if (!stack.isEmpty()) {
			AgentBreakdownStackElement stackElement = stackPeek();
			stackElement.addSuspension(epni);
			stackElement.addTotalTimes(epni);
		} else if(state != null && state.isSynchronous()) {
			// must be subtracted as it is included in the direct ExecTime of the current tag agent
			currentRecord.execTime -= databaseTime;
			currentGroup.execTime -= databaseTime;
		}
	}

	/**
	 * Aggregated statements report their own execution and preparation counts.
	 */
	@Override
	protected void handleDBStatementAggregateNodeAttachment(ExecPathNodeInterface epni, AnalyzerParameters params, DBStatementAggregateNodeAttachment dbStatementAggregate,
			ConnectionPoolNodeAttachment pool, ConnectionPoolStatNodeAttachment poolStats) {
		recordDatabaseNode(epni, params, pool, dbStatementAggregate, dbStatementAggregate.getExecutions(), dbStatementAggregate.getPreparations(), null);
	}

	/**
	 * Only synchronous link nodes have their totals subtracted, removing a blocking callee's time
	 * from the caller's own time.
	 */
	@Override
	protected void handleLinkNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider data) {
		if (epni.isSyncLinkNode()) {
			stackPeek().addTotalTimes(epni);
		}
	}

	/**
	 * {@inheritDoc}
	 * <li/>@return true only in simple mode, where all involved agents are added; false otherwise.
	 */
	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface path, SessionBasedPurePathDataProvider data) {
		// Helper state and rootIdentifier are reset per path before the mode check.
		cassandraStates.analyzeExecPathStart(path);
		rootIdentifier = path.getExtendedPathIdentifierWithApiStrings();
		// Simple mode replaces any existing record of each involved agent with a fresh one and
		// returns true; otherwise records appear lazily as sub paths start.
		if (((AgentBreakdownAnalyzerParameters) getAnalyzerParameters()).isSimpleMode()) {
			// implement "simple" mode: all involved agents will be added to our agent list.
			for (AnalyzableAgentRecord agent : path.getInvolvedAgents()) {
				AgentReference agentReference = new AgentReference(agent.getName(), agent.getHostName());
				recordsByAgent.put(agentReference, new AggregateableAgentBreakdownRecord(agent));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reverses analyzeSubPathStart: the pending times collected on the element are subtracted from
	 * the records, pool statistics are flushed, and error counts are updated.
	 */
	@Override
	public void analyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider data) {
		cassandraStates.analyzeSubPathEnd(epi);
		// Pop must pair with the push in analyzeSubPathStart, or later nodes would charge the
		// wrong agent.
		AgentBreakdownStackElement stackElement = stack.pop();
		AggregateableAgentBreakdownRecord record = stackElement.agentRecord;
		final AggregateableAgentGroupBreakdownRecord groupRecord = stackElement.groupRecord;
		// Example: a node with total 30 ms and own suspension 5 ms adds 5 here and subtracts 30
		// below, so exec time loses 25 ms when subtractSuspensionTime() holds.
		if (stackElement.nodeSuspensionTime > 0 && subtractSuspensionTime()) {
			record.execTime += stackElement.nodeSuspensionTime;
			groupRecord.execTime += stackElement.nodeSuspensionTime;
		}
		// Example: sub path total 100 ms, one database node totals 30 ms and a synchronous link 40
		// ms, leaving 30 ms of own exec time.
		record.execTime -= stackElement.execTime;
		groupRecord.execTime -= stackElement.execTime;
		record.exeCpuTime -= stackElement.cpuTime;
		groupRecord.exeCpuTime -= stackElement.cpuTime;
		record.syncTime -= stackElement.syncTime;
		groupRecord.syncTime -= stackElement.syncTime;
		record.waitTime -= stackElement.waitTime;
		groupRecord.waitTime -= stackElement.waitTime;
		record.suspensionTime -= stackElement.suspensionTime;
		groupRecord.suspensionTime -= stackElement.suspensionTime;
		// Runs after the subtraction and before the error bookkeeping, while the element still
		// holds this sub path's pool statistics.
		flushPoolStats(stackElement);
		// The top error record must belong to this sub path's agent, which the assertion checks.
		ErrorStackRecord stackRecord = errorStack.peek();
		assert (stackRecord.epi.getAgentId() == epi.getAgentId());
		// Only the outermost sub path of a same-agent run closes the level, counting one base and
		// at most one error; for agent A calling A, the inner end only lowers depth from 1 to 0.
		if (stackRecord.depth == 0) {
			errorStack.pop();
			groupRecord.incErrorBaseCount(1);
			record.incErrorBaseCount(1);
			if (stackRecord.errorDetected) {
				groupRecord.incErrorCount(1);
				record.incErrorCount(1);
			}
		} else {
			stackRecord.depth--;
		}
	}

	/**
	 * Per pool, acquisition time goes to the acquisition counters and database time to the
	 * database counters; with targets enabled, both feed the matching target's response time.
	 */
	private void flushPoolStats(AgentBreakdownStackElement stackElement) {
		for (Map.Entry<ConnectionPoolNodeAttachment, PerPoolStats> entry : stackElement.poolStats.entrySet()) {
			ConnectionPoolNodeAttachment pool = entry.getKey();
			PerPoolStats poolStats = entry.getValue();
			stackElement.agentRecord.getAcquisitionTime().add(poolStats.acquisitionTime);
			stackElement.groupRecord.getAcquisitionTime().add(poolStats.acquisitionTime);
			// Pool database time is added with a count of 0.
			stackElement.agentRecord.getDatabaseTime().addWithCount(poolStats.databaseTime, 0);
			stackElement.groupRecord.getDatabaseTime().addWithCount(poolStats.databaseTime, 0);
			if (databaseTargetsEnabled) {
				// Targets are only extended for a source agent that already has a mapping; pool
				// times of other agents reach only the records.
				DatabaseTargetMapping targetMapping = getDatabaseTargets().get(poolStats.source);
				if (targetMapping != null) {
					Map<DatabaseReference, DatabaseTargetInstance> targets = targetMapping.getDatabaseTargets();
					DatabaseReference database = createDatabaseReference(pool);
					DatabaseTargetInstance targetInstance = targets.get(database);
					// A database seen only through pool nodes still gets a target, with zero
					// executions and preparations and the sub path's error flag.
					if (targetInstance == null) {
						targetInstance = targetMapping.addTarget(database, stackElement.identifier, rootIdentifier, 0, 0,
							stackElement.identifier.hasErrors(), shouldIncludeDBPathIdentifiers());
					}
					// Response time combines acquisition and database time, while acquisitionTime
					// and dbTime keep them apart.
					targetInstance.acquisitionTime.add(poolStats.acquisitionTime);
					targetInstance.databaseResponseTime.add(poolStats.acquisitionTime);
					targetInstance.databaseResponseTime.addWithCount(poolStats.databaseTime, 0);
					targetInstance.dbTime.addWithCount(poolStats.databaseTime, 0);
				}
			}
		}
	}

	/**
	 * Gets or creates the agent and group records, opens or deepens the error level, buffers the
	 * sub path's total times and pushes the stack element; returns false in every case.
	 */
	@Override
	public boolean analyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider data, boolean nodesReached) {
		// Helper is informed first, before any records are touched.
		cassandraStates.analyzeSubPathStart(epi, epni);
		AnalyzableAgentRecord agent = epi.getTagAgent();
		RootExecPathInterface rootPath = epi.getRootPath();
		// End-user RIA sub paths are named after the application and grouped by visitor category
		// instead of agent and group.
		boolean isEndUser = rootPath != null && rootPath.isEndUserPath() && TechnologyType.isRIA((byte) agent.getTechnologyType());
		String groupName = calcRecordAgentGroupName(epi, isEndUser);
		String agentName = calcRecordAgentName(epi, isEndUser);
		AgentReference agentReference = createAgentReference(epi);
		AggregateableAgentBreakdownRecord currentRecord = recordsByAgent.get(agentReference);
		if (currentRecord == null) {
			currentRecord = new AggregateableAgentBreakdownRecord(agentName, agent.getHostName(), groupName);
			// The "mainframe.type" property, when properties exist, becomes the transaction flow
			// subtype of a new record.
			Properties properties = agent.getProperties();
			if (properties != null) {
				String typeString = properties.getProperty("mainframe.type");
				currentRecord.setTransactionFlowSubType(typeString);
			}
			currentRecord.setAgentTechType(agent.getTechnologyType());
			recordsByAgent.put(agentReference, currentRecord);
		}
		// Group records are keyed by name, so different agents resolving to the same group name
		// share one.
		AggregateableAgentGroupBreakdownRecord currentGroup = groupRecords.get(groupName);
		if (currentGroup == null) {
			currentGroup = new AggregateableAgentGroupBreakdownRecord(groupName);
			currentGroup.setAgentTechType(agent.getTechnologyType());
			groupRecords.put(groupName, currentGroup);
		}
		// The error-on-level-0 check only applies when this sub path opens a new error level.
		boolean isTopLevel = true;
		ErrorStackRecord stackRecord = null;
		// A sub path of the same agent as the top level deepens it; any other agent, including A
		// after A called B, pushes a new level.
		if (errorStack.size() > 0) { // error stack already initialized
			stackRecord = errorStack.peek();
			// same agent as the current error level: go one level deeper
			if (stackRecord.epi.getAgentId() == epi.getAgentId()) {
				stackRecord.depth++;
				isTopLevel = false;
			} else { // different agent: start a new error level
				stackRecord = new ErrorStackRecord(epi);
				errorStack.push(stackRecord);
			}
		} else { // no parent there, so its an error level0
			stackRecord = new ErrorStackRecord(epi);
			errorStack.push(stackRecord);
		}
		// A failing-transaction error always marks the level; a level-0 node error marks it only
		// for the sub path that opened the level.
		if (epi.isErrorFailingTransactionDetected() || (isTopLevel && epi.isErrorDetectedOnLevel0Node())) {
			stackRecord.errorDetected = true;
		}
		// Marks both records so the buffered values are folded at path end.
		currentRecord.touched = true;
		currentGroup.touched = true;
		ExtendedPathIdentifier pathIdentifier = rootPath.getExtendedPathIdentifierWithApiStrings();
		addDrilldownDataToRecord(currentRecord, rootPath);
		addDrilldownDataToRecord(currentGroup, rootPath);
		// Only positive totals are buffered, mirroring addTimes on the stack element.
		double execTime = epi.getTotalTime();
		if (execTime > 0) {
			currentRecord.execTime += execTime;
			currentGroup.execTime += execTime;
		}
		double cpuTime = epi.getTotalCPUTime();
		if (cpuTime > 0) {
			currentRecord.exeCpuTime += cpuTime;
			currentGroup.exeCpuTime += cpuTime;
		}
		double syncTime = epi.getTotalSyncTime();
		if (syncTime > 0) {
			currentRecord.syncTime += syncTime;
			currentGroup.syncTime += syncTime;
		}
		double waitTime = epi.getTotalWaitTime();
		if (waitTime > 0) {
			currentRecord.waitTime += waitTime;
			currentGroup.waitTime += waitTime;
		}
		double suspensionTime = epi.getTotalSuspensionTime();
		if (suspensionTime > 0) {
			currentRecord.suspensionTime += suspensionTime;
			currentGroup.suspensionTime += suspensionTime;
		}

		// Database analysis is enabled per sub path, by default when it has any Database API.
		boolean analyzeDatabase = analyzeNodesOfSubPath(epi);
		// The stack element links this sub path to the records its database nodes and end handling
		// update.
		stack.push(new AgentBreakdownStackElement(agentReference, currentRecord, currentGroup, pathIdentifier, analyzeDatabase));
		return false;
	}

	/**
	 * End-user RIA sub paths use the visitor category and application name; all others use the
	 * agent's name and host.
	 */
	public AgentReference createAgentReference(ExecPathInterface epi) {
		RootExecPathInterface rootPath = epi.getRootPath();
		AnalyzableAgentRecord agent = epi.getTagAgent();
		boolean isEndUser = rootPath != null && rootPath.isEndUserPath() && TechnologyType.isRIA((byte) agent.getTechnologyType());
		if (isEndUser) {
			return getUemAgentReference(rootPath, agent);
		}
		return new AgentReference(agent.getName(), agent.getHostName());
	}

	/**
	 * End-user paths use the visitor category from getUemAgentReference as group name; others
	 * resolve the agent's group ID.
	 */
	public String calcRecordAgentGroupName(ExecPathInterface epi, boolean isEndUser) {
		AnalyzableAgentRecord agent = epi.getTagAgent();
		if (isEndUser) {
			return getUemAgentReference(epi.getRootPath(), agent).getName();
		} else {
			return AgentBreakdownRecord.resolveAgentGroupID(agent);
		}
	}

	/**
	 * End-user paths use the application name of the root path; others use the tag agent's name.
	 */
	public String calcRecordAgentName(ExecPathInterface epi, boolean isEndUser) {
		if (isEndUser) {
			return ApplicationNameBeautifier.getApplicationName(epi.getRootPath());
		}
		return epi.getTagAgent().getName();
	}

	/**
	 * Subclasses may widen or narrow which sub paths get database analysis.
	 */
	protected boolean analyzeNodesOfSubPath(ExecPathInterface epi) {
		return epi.hasAnyApiOfCategory(APICategory.Database);
	}

	/**
	 * Counts agent records only, not group records.
	 */
	@Override
	public int getCurrentNumberOfResultRecords() {
		return recordsByAgent.size();
	}

	/**
	 * HashMap values view, so later changes to the map show through the returned collection.
	 */
	@Override
	public Collection<AggregateableAgentBreakdownRecord> getRecords() {
		return recordsByAgent.values();
	}

	/**
	 * Values view of the group map, live in the same way.
	 */
	public Collection<AggregateableAgentGroupBreakdownRecord> getAgentGroupBreakdownRecords() {
		return groupRecords.values();
	}

	/**
	 * Delegates to the shared empty filter list.
	 */
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list();
	}

	/**
	 * Link nodes are always passed, which lets handleLinkNode see synchronous links.
	 */
	@Override
	public boolean alwaysPassLinkNodes() { return true; }

	/**
	 * Exceptions, arguments and SQL text are skipped; method data is read, and
	 * handleSqlNodeAttachment uses the method name to tell preparations from executions.
	 */
	@Override
	public SessionReadingOptions getDeserializationOptions() {
		SessionReadingOptions options = new SessionReadingOptions();
		options.readExceptions = false;
		options.readArguments = false;
		options.readSql = false;
		options.readMethod = true;
		return options;
	}

	/**
	 * Returns null unless the root is an end-user path with an RIA tag agent; the result's name is
	 * the visitor category and its host slot holds the application name.
	 */
	public AgentReference getUemAgentReference(RootExecPathInterface root, AnalyzableAgentRecord agent) {
		if (root != null && root.isEndUserPath() && TechnologyType.isRIA((byte) agent.getTechnologyType())) {
			VisitInterface visit = root.getVisit();
			// Stays "Unknown Browser" when neither the visit nor the first node's action
			// attachment gives a category.
			String agentInstanceName = "Unknown Browser";
			if (visit != null) {
				// Native mobile visits are "Synthetic" only when their meta info says so,
				// otherwise "Mobile App".
				if (visit.isMobileNative()) {
					MobileVisitMetaInfoInterface info = visit.getMobileVisitMetaInfo();
					if(info != null && info.isSynthetic())
						agentInstanceName = "Synthetic";
					else
						agentInstanceName = "Mobile App";
				} else {
					// Browser categories are checked in order desktop, mobile, robot, synthetic;
					// the first match wins.
					BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
					if (info != null) {
						if (info.isDesktop()) {
							agentInstanceName = "Desktop Browser";
						} else if (info.isMobile()) {
							agentInstanceName = "Mobile Browser";
						} else if (info.isRobot()) {
							agentInstanceName = "Robot";
						} else if (info.isSynthetic() || info.isDynatraceSynthetic()) { // Synthetic Monitors in Visit API
							agentInstanceName = "Synthetic";
						}
					}
				}
			} else { // try visit fallback
				// Without a visit, the first node's end-user action attachment is used in the same
				// order.
				ExecPathNodeInterface firstNode = root.getFirstNode();
				if (firstNode != null) {
					EuActionNodeAttachment actionAttachment = firstNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
					if (actionAttachment != null) {
						if (actionAttachment.isMobileNative() || actionAttachment.isMobileHybrid()) {
							// Visit expected, but not available, so we fallback to generic context info.
							if(actionAttachment.isSynthetic())
								agentInstanceName = "Synthetic";
							else
								agentInstanceName = "Mobile App";
						} else if (actionAttachment.getUserAgent() != null) {
							// The raw user agent string is parsed, and the categories follow the
							// same order as for browser visits.
							UserAgentInfo info = UserAgentParser.instance().parse(actionAttachment.getUserAgent());
							if (info.isDesktop()) {
								agentInstanceName = "Desktop Browser";
							} else if (info.isMobile()) {
								agentInstanceName = "Mobile Browser";
							} else if (info.isRobot()) {
								agentInstanceName = "Robot";
							} else if (info.isSynthetic() || info.isDynatraceSynthetic()) { // Synthetic Monitors in EuActionNodeAttachment
								agentInstanceName = "Synthetic";
							}
						}
					}
				}
			}
			// Category and application name together form the key, so the same application gets
			// separate records per visitor category.
			return new AgentReference(agentInstanceName, ApplicationNameBeautifier.getApplicationName(root));
		}
		// Non-end-user callers get null, which calcRecordAgentGroupName avoids by calling this
		// only for end-user paths.
		return null;
	}

	/**
	 * True keeps database target counts per path; a subclass returning false collapses them under
	 * one null key.
	 */
	protected boolean shouldIncludeDBPathIdentifiers() {
		return true;
	}

	/**
	 * Null parameters disable the fix; non-null parameters must be
	 * AgentBreakdownAnalyzerParameters or the cast fails.
	 */
	@Override
	protected boolean isFixMissingPoolsEnabled(AnalyzerParameters params) {
		return params != null && ((AgentBreakdownAnalyzerParameters) params).isFixMissingPools();
	}

	/**
	 * Same rule as isFixMissingPoolsEnabled, reading the insignificant-pools flag.
	 */
	@Override
	protected boolean isFixInsignificantPoolsEnabled(AnalyzerParameters params) {
		return params != null && ((AgentBreakdownAnalyzerParameters) params).isFixInsignificantPools();
	}
}

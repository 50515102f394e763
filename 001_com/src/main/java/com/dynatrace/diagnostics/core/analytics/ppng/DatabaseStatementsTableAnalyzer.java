/*
 * Builds one DatabaseStatementsTableRecord per distinct normalized statement text within each
 * connection pool while PurePaths are walked node by node. For each node, analyzeExecPathNode
 * checks attachments in a fixed order: a plain SQL attachment, then a statement aggregate, then a
 * SQL-equivalent attachment. The first match updates the record and returns. Cassandra
 * communication-side nodes are not recorded immediately; the Cassandra state stack collects them,
 * and analyzeExecPathEnd records them once the whole path has been seen. The start and sub-path
 * callbacks feed the same stack, so they must run in traversal order. getRecords flattens the
 * per-pool maps.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.AbstractDatabaseAnalyzer;
import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.DatabaseStatementsTableAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.FixMissingPoolsAnalyzerHelper;
import com.dynatrace.diagnostics.core.analytics.JdbcCassandraHelper;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AnalyzerWithModelInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentZosUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.WhitespaceNormalizer;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DatabaseStatementsTableAnalyzer extends AbstractPurePathBasedAnalyzer implements AnalyzerWithModelInterface {

	/**
	 * Outer key is the pool attachment, never null because getPoolAttachment substitutes a shared
	 * default. Inner key is the normalized statement text.
	 */
	private Map<ConnectionPoolNodeAttachment, Map<String, DatabaseStatementsTableRecord>> recordsByPool = New
			.HashMap(100);

	/**
	 * Static, so every analyzer instance shares the one default pool used for nodes without a pool
	 * attachment.
	 */
	private static ConnectionPoolNodeAttachment defaultPoolAttachment;
	
	/**
	 * Tracks Cassandra nodes across path and sub-path boundaries; its results are drained in
	 * handleCassandraNodes.
	 */
	private JdbcCassandraHelper.CassandraStateStack cassandraStateStack = new JdbcCassandraHelper.CassandraStateStack();

	private final WhitespaceNormalizer whitespaceNormalizer = new WhitespaceNormalizer();

	// optional helper
	private final FixMissingPoolsAnalyzerHelper fixMissingPoolsHelper;

	public DatabaseStatementsTableAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
		// The fallback helper exists only when the parameters are the statements-table type and
		// have fix-missing-pools enabled; otherwise applyFallbackPool passes pools through
		// unchanged.
		if (analyzerParameters instanceof DatabaseStatementsTableAnalyzerParameters) {
			final DatabaseStatementsTableAnalyzerParameters params = (DatabaseStatementsTableAnalyzerParameters) analyzerParameters;
			if (params.isFixMissingPools()) {
				fixMissingPoolsHelper = new FixMissingPoolsAnalyzerHelper(
						params.isFixInsignificantPools());
			} else {
				fixMissingPoolsHelper = null;
			}
		} else {
			fixMissingPoolsHelper = null;
		}
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface rootExecPath,
			SessionBasedPurePathDataProvider sessionBasedPurePathDataProvider) throws IOException{
		// Resets or primes the Cassandra stack for a new root path before any of its nodes are
		// analyzed.
		cassandraStateStack.analyzeExecPathStart(rootExecPath);
		return false;
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface execPath,
			SessionBasedPurePathDataProvider sessionBasedPurePathDataProvider,
			SessionBasedPurePathDataUpdater sessionBasedPurePathDataUpdater) {
		// Cassandra records are created here, after all nodes of the path, because the stack needs
		// the complete path to decide them.
		handleCassandraNodes();
	}

	@Override
	protected boolean analyzeSubPathStart(ExecPathInterface parentPath,
			ExecPathNodeInterface parentNode, SessionBasedNodeDataProvider sessionBasedNodeDataProvider,
			boolean corruptPath) throws IOException {
		// Keeps the Cassandra stack aligned with the nested sub-path structure.
		cassandraStateStack.analyzeSubPathStart(parentPath, parentNode);
		return false;
	}

	@Override
	protected void analyzeSubPathEnd(ExecPathInterface subPath,
			ExecPathNodeInterface parentNode, SessionBasedNodeDataProvider sessionBasedNodeDataProvider) throws IOException {
	}

	/**
	 * Hook-in for subclasses to handle additional logic on adding drilldown
	 * data to the record
	 */
	protected void handleRecord(DatabaseStatementsTableRecord record,
			ExecPathNodeInterface execPathNode) {
		// Each missing piece (record, exec path, tag agent, agent properties, or parameters of the
		// statements-table type) ends the method without touching the record.
		if (record == null || execPathNode.getExecPath() == null) {
			return;
		}
		final AnalyzableAgentRecord agent = execPathNode.getExecPath()
				.getTagAgent();
		if (agent == null) {
			return;
		}
		final Properties agentProperties = agent.getProperties();
		if (agentProperties == null
				|| !(getAnalyzerParameters() instanceof DatabaseStatementsTableAnalyzerParameters)) {
			return;
		}
		final DatabaseStatementsTableAnalyzerParameters params = (DatabaseStatementsTableAnalyzerParameters) getAnalyzerParameters();

		if (params != null) {
			final Map<String, String> parameterPropertiesMap = params
					.getAgentPropertiesKeysMap();
			final Map<String, String> agentPropertiesForExtensions = New
					.HashMap();
			// Parameter map entries map an extension key to an agent property name. Each extension
			// key gets that property's value, which is null when the agent lacks it.
			for (Map.Entry<String, String> entry : parameterPropertiesMap
					.entrySet()) {
				final String agentPropertiesKey = parameterPropertiesMap
						.get(entry.getKey());
				if (agentPropertiesKey != null) {
					agentPropertiesForExtensions.put(entry.getKey(),
							agentProperties.getProperty(agentPropertiesKey));
				}
			}
			// Replaces the record's map on every call, so the record holds the properties of the
			// most recently handled node's agent.
			record.setAgentPropertiesForExtensions(agentPropertiesForExtensions);
		}
	}

	/**
	 * Handler for {@link SqlEquivalentNodeAttachmentInterface}.
	 */
	protected void handleSQLEquivalentNodeAttachment(
			final ConnectionPoolNodeAttachment pool, final SqlEquivalentNodeAttachmentInterface sqlEquiAttach,
			final MetaMethod metaMethod, final ExecPathNodeInterface execPathNode) {
		// The per-pool map is created before the statement is checked, so a pool can end up with
		// an empty map when its statement is empty; getRecords and the count are unaffected.
		Map<String, DatabaseStatementsTableRecord> records = recordsByPool
				.get(pool);
		if (records == null) {
			records = new HashMap<>();
			recordsByPool.put(pool, records);
		}

		// The database view of the statement is built from the node's method name and the pool's
		// database name.
		String statement = sqlEquiAttach.getDatabaseStatement(SqlEquivalentNodeAttachmentInterface.StatementViewType.DatabaseView, 
				metaMethod.getName(), pool.getDbName());
		statement = whitespaceNormalizer.normalizeWhitespace(statement);
		if (statement == null || statement.isEmpty()) {
			return;
		}

		// Records are keyed by the normalized text, so nodes whose statements normalize to the
		// same string share one record per pool.
		DatabaseStatementsTableRecord statementsTableRecord = records
				.get(statement);
		if (statementsTableRecord == null) {
			final ConnectionPoolInfo pi = new ConnectionPoolInfo(pool);
			statementsTableRecord = new DatabaseStatementsTableRecord(
					statement, pi);
			records.put(statement, statementsTableRecord);
		}

		// Flags are overwritten on each hit, so the record reflects the last node seen.
		applyZosFlags(statementsTableRecord, execPathNode);

		// Add drilldown data
		if (statementsTableRecord.getPathIdentifiers() == null
				|| statementsTableRecord.getPathIdentifiers().size() < 10000) {
			addDrilldownDataToRecord(statementsTableRecord, execPathNode
					.getExecPath().getRootPath());
		}

		handleRecord(statementsTableRecord, execPathNode);

		// The attachment's execution count travels with the node's time, so one node can stand for
		// several executions.
		statementsTableRecord.getTotalExecTime().addWithCount(execPathNode.getTotalTimeWithoutSuspension(),
				sqlEquiAttach.getExecutions());
	}

	/**
	 * analyzeExecPathEnd on the stack yields the collected Cassandra states. Each state is handled
	 * like any SQL-equivalent node, using its defining node for time, flags and drilldown.
	 */
	protected void handleCassandraNodes() {
		for (JdbcCassandraHelper.CassandraNodeState cassandraNodeState : cassandraStateStack
				.analyzeExecPathEnd()) {
			handleSQLEquivalentNodeAttachment(cassandraNodeState.getConnectionPoolNodeAttachment(), 
					cassandraNodeState.getCassandraNodeAttachment(),
					cassandraNodeState.getMetaMethod(),
					cassandraNodeState.getDefiningNode());
		}
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider sessionBasedNodeDataProvider) throws IOException {
		// The stack sees every node before the attachment branches, including nodes that return
		// early below.
		cassandraStateStack.analyzeExecPathNode(execPathNode);

		// get the meta method
		final MetaMethod mm = execPathNode.getMetaMethod();

		// The method record is only available if the meta method is known.
		final MethodRecord methodRecord = mm == null ? null : mm.getMethodRecord();

		// Interface attachments are read explicitly before they are accessed.
		sessionBasedNodeDataProvider.readNodeAttachments();

		// Get database statement and normalize it
		final SQLNodeAttachment sqlNodeAttachment = execPathNode.getFirstNodeAttachment(SQLNodeAttachment.TYPE);
		if (sqlNodeAttachment != null) {
			// Fallback is applied before defaulting, so a helper-supplied pool takes precedence
			// over the shared default.
			final ConnectionPoolNodeAttachment pool = getPoolAttachment(execPathNode);

			String statement = sqlNodeAttachment.getSql();
			statement = whitespaceNormalizer.normalizeWhitespace(statement);
			// Null is checked before the CICS DB2 append. The empty check comes after it, so the
			// appended text decides whether the statement is kept.
			if (statement == null) {
				return;
			}

			if (SqlEquivalentZosUtils.isCicsDB2(SqlEquivalentZosUtils.getZosFlags(execPathNode))) {
				statement = SqlEquivalentZosUtils.appendStatementString(statement, execPathNode);
			}
			if (statement.isEmpty()) {
				return;
			}

			Map<String, DatabaseStatementsTableRecord> records = recordsByPool.get(pool);
			if (records == null) {
				records = new HashMap<>();
				recordsByPool.put(pool, records);
			}

			DatabaseStatementsTableRecord statementsTableRecord = records.get(statement);
			if (statementsTableRecord == null) {
				final ConnectionPoolInfo pi = new ConnectionPoolInfo(pool);
				statementsTableRecord = new DatabaseStatementsTableRecord(statement, pi);
				records.put(statement, statementsTableRecord);
			}

			applyZosFlags(statementsTableRecord, execPathNode);

			// Add drilldown data
			if (statementsTableRecord.getPathIdentifiers() == null
					|| statementsTableRecord.getPathIdentifiers().size() < 10000) {
				addDrilldownDataToRecord(statementsTableRecord, execPathNode
						.getExecPath().getRootPath());
			}

			handleRecord(statementsTableRecord, execPathNode);

			// Only calls to an execute method add the node's total time
			// without suspension to the record's execution time.
			if (methodRecord != null && AbstractDatabaseAnalyzer.isExecuteMethod(methodRecord.getMethodName(), methodRecord.getClassName())) {
				// A node whose meta method is unknown still gets a record and drilldown data but
				// adds no time.
				statementsTableRecord.getTotalExecTime().add(execPathNode.getTotalTimeWithoutSuspension());
			}
			return;
		}

		// Database statement aggregate
		final DBStatementAggregateNodeAttachment dbsaAttachment = execPathNode
				.getFirstNodeAttachment(DBStatementAggregateNodeAttachment.TYPE);
		if (dbsaAttachment != null) {
			final ConnectionPoolNodeAttachment pool = getPoolAttachment(execPathNode);

			String statement = dbsaAttachment.getSql();
			statement = whitespaceNormalizer.normalizeWhitespace(statement);
			if (statement == null || statement.isEmpty()) {
				return;
			}

			Map<String, DatabaseStatementsTableRecord> records = recordsByPool
					.get(pool);
			if (records == null) {
				records = new HashMap<>();
				recordsByPool.put(pool, records);
			}

			DatabaseStatementsTableRecord statementsTableRecord = records
					.get(statement);
			if (statementsTableRecord == null) {
				final ConnectionPoolInfo pi = new ConnectionPoolInfo(pool);
				statementsTableRecord = new DatabaseStatementsTableRecord(
						statement, pi);
				records.put(statement, statementsTableRecord);
			}

			applyZosFlags(statementsTableRecord, execPathNode);

			// Add drilldown data
			if (statementsTableRecord.getPathIdentifiers() == null
					|| statementsTableRecord.getPathIdentifiers().size() < 10000) {
				addDrilldownDataToRecord(statementsTableRecord, execPathNode
						.getExecPath().getRootPath());
			}

			handleRecord(statementsTableRecord, execPathNode);

			// Aggregated nodes carry agent-side totals, which are added to the counter instead of
			// the node's own time.
			SqlEquivalentUtils.addAgentAggregatedDatabaseTimes(dbsaAttachment, statementsTableRecord.getTotalExecTime());

			return;
		}

		// SqlEquivalentNodeAttachmentInterface
		final SqlEquivalentNodeAttachmentInterface sqlEquiAttach = execPathNode
				.getFirstNodeAttachment(SqlEquivalentNodeAttachmentInterface.TYPE);
		if (sqlEquiAttach != null) {
			final ConnectionPoolNodeAttachment pool = getPoolAttachment(execPathNode);

			// An attachment with zero executions, an unknown meta method, or one not counted in
			// the dashlet is skipped and falls through to the pool-only handling below.
			if (sqlEquiAttach.getExecutions() != 0 && mm != null
					&& sqlEquiAttach.isCountInDatabaseDashlet()) {
				// SqlEquivalent
				if (sqlEquiAttach instanceof CommunicationSideAttachment
						&& sqlEquiAttach instanceof CassandraNodeAttachment) {
					cassandraStateStack.handleSqlEquivalentNodeAttachment(
							execPathNode, getAnalyzerParameters(),
							(CassandraNodeAttachment) sqlEquiAttach, pool, null);
				} else {
					handleSQLEquivalentNodeAttachment(pool, sqlEquiAttach, mm,
							execPathNode);
				}
				return;
			}
		}

		// Reached only when no statement attachment produced a record; the node's pool still
		// passes through the fallback helper.
		final ConnectionPoolNodeAttachment connectionPoolAttachment = execPathNode
				.getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE);
		if (connectionPoolAttachment != null) {
			applyFallbackPool(connectionPoolAttachment, execPathNode);
		}
	}
	
	private static void applyZosFlags(DatabaseStatementsTableRecord statementsTableRecord,
			ExecPathNodeInterface execPathNode) {
		// The node's flags replace the record's. CICS DB2 records also take the node's arguments,
		// so the last node's arguments win.
		statementsTableRecord.setZosFlags(SqlEquivalentZosUtils.getZosFlags(execPathNode));
		if (statementsTableRecord.isCicsDB2()) {
			SqlEquivalentZosUtils.setArguments(statementsTableRecord, execPathNode.getArguments());
		}
	}
	
	private static ConnectionPoolNodeAttachment defaultIfNull(final ConnectionPoolNodeAttachment pool) {
		// pool is not allowed to be null
		if (pool != null) {
			return pool;
		} else {
			// the default instance is created once and cached
			ConnectionPoolNodeAttachment cached = defaultPoolAttachment;
			// Created lazily on first need with type -1, then reused, so all pool-less statements
			// group under this single key.
			if (cached == null) {
				cached = new ConnectionPoolNodeAttachment();
				cached.setType(-1);
				defaultPoolAttachment = cached;
			}
			return cached;
		}
	}

	private ConnectionPoolNodeAttachment getPoolAttachment(final ExecPathNodeInterface execPathNode) {
		// The result is never null: a missing attachment, when the helper does not supply a
		// fallback, becomes the shared default.
		return defaultIfNull(applyFallbackPool(execPathNode.getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE),
				execPathNode));
	}

	/**
	 * Optionally applies the helper's connection pool fallback. If the
	 * fallback is not enabled, the node's connection pool attachment is
	 * passed through.
	 */
	private ConnectionPoolNodeAttachment applyFallbackPool(final ConnectionPoolNodeAttachment pool, final ExecPathNodeInterface execPathNode) {
		if (fixMissingPoolsHelper != null) {
			return fixMissingPoolsHelper.maybeFallback(pool,
					fixMissingPoolsHelper.defaultScopeRef(execPathNode));
		} else {
			return pool;
		}
	}

	@Override
	public Collection<DatabaseStatementsTableRecord> getRecords() {
		// A new list is built on each call, while the records in it are the live instances still
		// updated by the analyzer.
		final List<DatabaseStatementsTableRecord> result = new ArrayList<>();
		for (final Map<String, DatabaseStatementsTableRecord> records : recordsByPool
				.values()) {
			result.addAll(records.values());
		}
		return result;
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		int result = 0;
		for (final Map<String, DatabaseStatementsTableRecord> records : recordsByPool
				.values()) {
			// Counts records across all pools, including zero for any empty per-pool maps.
			result += records.values().size(); // OK: HashMap.size() is O(1)
		}
		return result;
	}
}

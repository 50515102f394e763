/*
 * Classifies each non-link exec path node by the database-related attachments it carries and hands
 * it to exactly one abstract handler, so subclasses only decide what to record for statements,
 * connections and pools. analyzeExecPathNode first reads every attachment of the node, keeping the
 * last one seen of each kind and the communication side attachment with the lowest priority value.
 * It then calls at most one main handler in a fixed precedence: statement aggregate, connection
 * aggregate, SQL, SQL-equivalent, then pool. Pool attachments pass through requirePoolAttachment,
 * which can substitute a fallback from FixMissingPoolsAnalyzerHelper when the subclass enables it.
 * The static name checks classify method names as connect, prepare or execute calls across several
 * runtimes.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

/**
 * Inherits the stack-backed traversal hooks, so subclasses can use the stack and marking helpers
 * while their handlers run.
 */
public abstract class AbstractDatabaseAnalyzer extends AbstractAnalyzerWithStack {

	/* Connection methods */
	private static final Set<String> connectMethodNames = New.UnmodifyableSet("mysql_connect", /* PHP */
																			  "mysqli",  /* PHP legacy*/
																			  "real_connect",  /* PHP legacy*/
																			  "__construct", "mysqli_connect",
																			  "mysqli_real_connect");

	/* Prepared statement methods */
	public static final Set<String> PHP_MYSQL_PREPARE_METHODS = New.UnmodifyableSet("prepare" /* also used by PDO_MYSQL */,
	                                                                                "mysqli_prepare");
	/* Statement methods */
	public static final Set<String> PHP_MYSQL_EXEC_METHODS = New.UnmodifyableSet("mysql_query" /* also used by PDO_MYSQL */, 
	                                                                             "mysql_unbuffered_query",
	                                                                             "mysql_db_query",
	                                                                             "mysql_select_db",
	                                                                             "query", /* PDO_MYSQL */
	                                                                             "multi_query",
	                                                                             "real_query",
	                                                                             "execute" /* PDO_MYSQL */,
	                                                                             "select_db",
	                                                                             "mysqli_query",
	                                                                             "mysqli_multi_query",
	                                                                             "mysqli_real_query",
	                                                                             "mysqli_stmt_execute",
	                                                                             "mysqli_select_db");
	
	/**
	 * These name sets are matched exactly and case-sensitively by the static checks below;
	 * connectMethodNames is private and reached only through isConnectMethod.
	 */
	public static final Set<String> PHP_POSTGRESQL_CONNECT_METHODS = New.UnmodifyableSet("pg_connect");  /* PHP */
	/**  Prepared statement methods */
	public static final Set<String> PHP_POSTGRESQL_PREPARE_METHODS = New.UnmodifyableSet("pg_prepare");
	/** Statement methods */
	public static final Set<String> PHP_POSTGRESQL_EXEC_METHODS = New.UnmodifyableSet("pg_query", "pg_query_params", "pg_execute");
	
	/* Connection methods */
	public static final Set<String> PHP_ORACLE_CONNECT_METHODS = New.UnmodifyableSet("oci_connect", "oci_new_connect", "oci_pconnect"); /* PHP */
	/** Prepared statement methods */
	public static final Set<String> PHP_ORACLE_PREPARE_METHODS = New.UnmodifyableSet("oci_parse");
	/** Statement methods */
	public static final Set<String> PHP_ORACLE_EXEC_METHODS = New.UnmodifyableSet("oci_execute");
	
	/**
	 * Assigned once in the constructor; null means missing-pool fixing is disabled, and
	 * requirePoolAttachment then passes pool attachments through unchanged.
	 */
	private final FixMissingPoolsAnalyzerHelper fixMissingPoolsHelper;
	
	/**
	 * True either because the meta method name is a connect name or because the node's API
	 * repository has any connection pool API, so a node without a meta method can still qualify
	 * through its repository.
	 */
	protected static boolean isConnectionAcquisitionNode(ExecPathNodeInterface execPathNode) {
		return (execPathNode.getMetaMethod() != null &&
				isConnectMethod(execPathNode.getMetaMethod().getName()))
				|| execPathNode.getApiRepository().hasAnyConnectionPoolApi();
	}

	/**
	 * Only the exact name "createStatement" counts; prepare-style calls are classified separately
	 * by isPrepareMethod.
	 */
	protected static boolean isCreateStatementMethodNode(ExecPathNodeInterface execPathNode) {
		return execPathNode.getMetaMethod() != null &&
			   isCreateStatementMethod(execPathNode.getMetaMethod().getName());
	}
	
	/**
	 * The listed names are compared with equals, so matching is exact and case-sensitive: "Open"
	 * matches but "open" does not. The PHP name sets are looked up even when the first clause
	 * fails.
	 */
	private static boolean isConnectMethod(String method) {
		return (method != null &&
				(method.equals("getConnection") || /* java - JDBC */
				 method.equals("TryGetConnection") || /* .NET - ADO */
				 method.equals("GetConnection") || /* .NET - Sometimes not sampled cut */
				 method.equals("Open") || /* .NET - Microsoft SQL Server Direct Libraries */
				 method.equals("connect") || /* .NET - ORACLE.ManagedDataAccess.Client.OracleConnectionFactory */
				 method.equals("getXAConnection") || /* java + WebLogic */
				 method.equals("getPooledConnection") /* java + WebSphere */
				)
				
			 ) ||
		connectMethodNames.contains(method) ||
		PHP_POSTGRESQL_CONNECT_METHODS.contains(method) ||
		PHP_ORACLE_CONNECT_METHODS.contains(method);
	}
	/**
	 * Exact, case-sensitive comparison; a null name yields false.
	 */
	private static boolean isCreateStatementMethod(String method) {
		return method != null && method.equals("createStatement");
	}
	/**
	 * Uses prefix matching for the non-PHP names, so "prepareStatement" and any longer name
	 * starting with it, or with "prepareCall" or "Prepare", count; e.g. "PrepareAsync" matches.
	 * The lowercase "prepare" only matches through the exact PHP set.
	 */
	public static boolean isPrepareMethod(String method) {
		return (method != null &&
				(method.startsWith("prepareStatement") /* java - JDBC */
				 || method.startsWith("prepareCall") /* java - JDBC */
				 || method.startsWith("Prepare") /* .NET prepared statement */
				)
			) ||
		PHP_MYSQL_PREPARE_METHODS.contains(method) ||
		PHP_POSTGRESQL_PREPARE_METHODS.contains(method) ||
	    PHP_ORACLE_PREPARE_METHODS.contains(method);
	}
	
 	/**
 	 * A name starting with "execute" (e.g. "executeQuery", "executeBatch") or containing one of
 	 * the three .NET call names (e.g. "ExecuteReaderAsync") counts; className is consulted only
 	 * inside the non-null method branch. The PHP sets are exact matches.
 	 */
 	public static boolean isExecuteMethod(String method, String className) {
 		return (method != null &&
				(method.startsWith("execute") || /* java - JDBC */       
				 method.contains("ExecuteReader") || /* .NET - ADO and MIcrosoft SQL Server Direct Libraries */
				 method.contains("ExecuteNonQuery") || /* .NET - ADO MIcrosoft SQL Server Direct Libraries */
				 method.contains("ExecuteScalar") || /* .NET - ADO MIcrosoft SQL Server Direct Libraries */
				 ( className != null &&
				   "SQL".contains(className) ) /* ORACLE.DataAccess.Client.OracleReader */)
			   ) ||
		PHP_MYSQL_EXEC_METHODS.contains(method) ||
		PHP_POSTGRESQL_EXEC_METHODS.contains(method) ||
		PHP_ORACLE_EXEC_METHODS.contains(method);
	}

 	/**
 	 * Returns two criteria, both scoped to APICategory.Database: one on sub paths and one on exec
 	 * path node meta info.
 	 */
 	@Override
 	public Collection<AbstractFilterCriterion> getAnalyzerFilters()
 	{ return AbstractFilterCriterion.list(new APISubPathFilterCriterion(APICategory.Database),
 	new APIExecPathNodeMetaInfoFilterCriterion(APICategory.Database)); }
 	/**
 	 * Default constructor.
 	 * 
 	 * @param analyzerParameters
 	 *            The parameters of the invoking analyzer.
 	 */
	public AbstractDatabaseAnalyzer(AnalyzerParameters analyzerParameters) {
		// The parent constructor sets up the analyzer stack before the pool-fixing decision is
		// made.
		super(analyzerParameters);
		// Both hooks are called during construction, before subclass field initializers run, so
		// their overrides should decide from analyzerParameters alone.
		if (isFixMissingPoolsEnabled(analyzerParameters)) {
			// The insignificant-pools flag is read only when missing-pool fixing is enabled;
			// otherwise it's never queried.
			this.fixMissingPoolsHelper = new FixMissingPoolsAnalyzerHelper(isFixInsignificantPoolsEnabled(analyzerParameters));
		} else {
			// Keeping the field null is the signal requirePoolAttachment checks to skip any
			// fallback.
			this.fixMissingPoolsHelper = null;
		}
	}

	/**
	 * Hook deciding whether a pool fallback helper is created for this analyzer instance.
	 */
	protected abstract boolean isFixMissingPoolsEnabled(AnalyzerParameters analyzerParameters);
	/**
	 * Passed to the helper constructor; irrelevant when the hook above returns false.
	 */
	protected abstract boolean isFixInsignificantPoolsEnabled(AnalyzerParameters analyzerParameters);
	
	/**
	 * Final so every subclass gets the same attachment dispatch order; customization happens only
	 * through the hooks it calls.
	 */
	@Override
	public final void analyzeExecPathNode(ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// Link nodes go only to handleLinkNode; shouldAnalyze and attachment reading are skipped
		// for them.
		if (execPathNode.isLinkNode()) {
			handleLinkNode(execPathNode, nodeDataProvider);
		} else {
			// Filtering happens before the node's attachments are read.
			if (!shouldAnalyze(execPathNode)) {
				return;
			}
			final AnalyzerParameters aParams = getAnalyzerParameters();
			ConnectionPoolNodeAttachment connectionPoolNodeAttachment = null;
			boolean hasConnectionPoolNodAttachment = false;
			ConnectionPoolStatNodeAttachment connectionPoolStatNodeAttachment = null;
			SQLNodeAttachment sqlNodeAttachment = null;
			DBConnectionAggregateNodeAttachment aggregateNodeAttachment = null;
			DBStatementAggregateNodeAttachment statementAggregateNodeAttachment = null;
			SqlEquivalentNodeAttachmentInterface sqlEquivalentNodeAttachment = null;
			CommunicationSideAttachment serverSideAttachment = null;
			// Starts at the maximum so the first communication side attachment always wins, and a
			// later one replaces it only with a strictly lower priority value. Example: priorities
			// 3, 1, 1 keep the second attachment.
			int lowestPriority = Integer.MAX_VALUE;

			// The first four kinds are matched by exact class, so a subclass of one of them isn't
			// caught there and may land in a later instanceof branch. If a node has two
			// attachments of the same kind, the later one overwrites the earlier.
			for (NodeAttachment attachment : nodeDataProvider.readNodeAttachments()) {
				if (attachment.getClass() == ConnectionPoolNodeAttachment.class) {
					connectionPoolNodeAttachment = (ConnectionPoolNodeAttachment)attachment;
					hasConnectionPoolNodAttachment = true;
				} else if (attachment.getClass() == ConnectionPoolStatNodeAttachment.class) {
					connectionPoolStatNodeAttachment = (ConnectionPoolStatNodeAttachment) attachment;
				} else if (attachment.getClass() == SQLNodeAttachment.class) {
					sqlNodeAttachment = (SQLNodeAttachment)attachment;
				} else if (attachment.getClass() == DBConnectionAggregateNodeAttachment.class) {
					aggregateNodeAttachment = (DBConnectionAggregateNodeAttachment) attachment;
				} else if (DBStatementAggregateNodeAttachment.class.isInstance(attachment)) {
					statementAggregateNodeAttachment = (DBStatementAggregateNodeAttachment)attachment;
				} else if (attachment instanceof SqlEquivalentNodeAttachmentInterface) {
					sqlEquivalentNodeAttachment = (SqlEquivalentNodeAttachmentInterface) attachment;
				} else if (attachment instanceof CommunicationSideAttachment) {
					final CommunicationSideAttachment serverAttachment = (CommunicationSideAttachment) attachment;
					final CommunicationSideAttachment.CommunicationTechnology tech = serverAttachment.getCommunicationTechnology();
					if (tech.priority < lowestPriority) {
						lowestPriority = tech.priority;
						serverSideAttachment = serverAttachment;
					}
				}
			}
			// Runs independently of, and before, the database handler chosen below, so a node can
			// reach both.
			if (serverSideAttachment != null) {
				handleCommunicationSideAttachment(execPathNode, aParams, 
												  serverSideAttachment);
			}

			// Only the first present kind in this chain is handled; e.g. a node with both a
			// statement aggregate and an SQL attachment reaches only the statement aggregate
			// handler.
			if (statementAggregateNodeAttachment != null) {
				// An ignored statement aggregate ends processing for the node; the chain doesn't
				// fall through to the SQL or pool branches.
				if (!isIgnored(statementAggregateNodeAttachment)) {
					handleDBStatementAggregateNodeAttachment(
							execPathNode,
							aParams,
							statementAggregateNodeAttachment,
							requirePoolAttachment(connectionPoolNodeAttachment, execPathNode),
							requirePoolStatAttachment(connectionPoolStatNodeAttachment));
				}
			} else if (aggregateNodeAttachment != null) {
				// Reached only when no statement aggregate exists; pool and pool-stat attachments
				// are passed after the same require steps.
				handleDBConnectionAggregateNodeAttachment(
						execPathNode,
						aParams,
						aggregateNodeAttachment,
						requirePoolAttachment(connectionPoolNodeAttachment, execPathNode),
						requirePoolStatAttachment(connectionPoolStatNodeAttachment));
			} else if (sqlNodeAttachment != null) {
				// An ignored SQL attachment likewise stops the chain here. The raw pool attachment
				// is passed to isIgnored, before any fallback substitution.
				if (!isIgnored(execPathNode, sqlNodeAttachment, connectionPoolNodeAttachment)) {
					handleSqlNodeAttachment(
							execPathNode, 
							aParams, 
							sqlNodeAttachment, 
							requirePoolAttachment(connectionPoolNodeAttachment, execPathNode));
				}
			} else if (sqlEquivalentNodeAttachment != null) {
				// Receives the SQL-equivalent attachment only when none of the three more specific
				// kinds was found.
				handleSqlEquivalentNodeAttachment(
						execPathNode, 
						aParams, 
						sqlEquivalentNodeAttachment, 
						requirePoolAttachment(connectionPoolNodeAttachment, execPathNode),
						requirePoolStatAttachment(connectionPoolStatNodeAttachment));
			} else if (connectionPoolNodeAttachment != null || hasConnectionPoolNodAttachment) {
				// Last resort: only nodes whose sole database attachment is a pool attachment land
				// here.
				handleConnectionPoolNodeAttachment(
						execPathNode, 
						aParams, 
						requirePoolAttachment(connectionPoolNodeAttachment, execPathNode));
			}
		}
	}

	/**
	 * Default keeps every statement aggregate; subclasses override to skip some.
	 */
	protected boolean isIgnored(DBStatementAggregateNodeAttachment statementAggregateNodeAttachment) {
		return false;
	}
	
	/**
	 * Default keeps every SQL attachment; overrides see the node and the unsubstituted pool
	 * attachment.
	 */
	protected boolean isIgnored(ExecPathNodeInterface epni,
			SQLNodeAttachment attachment, ConnectionPoolNodeAttachment poolAttachment) {
		return false;
	}

	/**
	 * Without a helper the given attachment is returned as is, so handlers must accept null when
	 * the node has no pool attachment. With a helper, maybeFallback decides using the helper's
	 * default scope reference for this node.
	 */
	protected ConnectionPoolNodeAttachment requirePoolAttachment(
			ConnectionPoolNodeAttachment connectionPoolNodeAttachment,
			ExecPathNodeInterface execPathNode) {
		if (fixMissingPoolsHelper != null) {
			return fixMissingPoolsHelper.maybeFallback(connectionPoolNodeAttachment, fixMissingPoolsHelper.defaultScopeRef(execPathNode));
		} else {
			return connectionPoolNodeAttachment;
		}
	}

	/**
	 * Pass-through hook; unlike pool attachments, pool-stat attachments get no fallback by default
	 * and may be null.
	 */
	protected ConnectionPoolStatNodeAttachment requirePoolStatAttachment(
			ConnectionPoolStatNodeAttachment connectionPoolStatNodeAttachment) {
		return connectionPoolStatNodeAttachment;
	}

	/**
	 * Empty stub for subtypes interested in {@link ExecPathNodeInterface#isLinkNode() link nodes}.
	 * @param execPathNode
	 * @param nodeDataProvider
	 */
	protected void handleLinkNode(ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider nodeDataProvider) {
	}

	/**
	 * Subclasses override to handle {@link CommunicationSideAttachment}s.
	 * @param execPathNode
	 * @param aParams
	 * @param serverSideAttachment
	 */
	protected void handleCommunicationSideAttachment(ExecPathNodeInterface execPathNode,
			final AnalyzerParameters aParams, CommunicationSideAttachment serverSideAttachment) {
	}

	/**
	 * Receives the pool attachment after requirePoolAttachment; the dispatcher calls this only
	 * when the node carried a pool attachment.
	 */
	protected abstract void handleConnectionPoolNodeAttachment(
			ExecPathNodeInterface currentExecPathNode,
			AnalyzerParameters analyzerParameters,
			ConnectionPoolNodeAttachment attachment);

	/**
	 * poolAttachment may be null when the node had none and no fallback applied.
	 */
	protected abstract void handleSqlNodeAttachment(
			ExecPathNodeInterface currentExecPathNode,
			AnalyzerParameters analyzerParameters, SQLNodeAttachment attachment,
			ConnectionPoolNodeAttachment poolAttachment);

	/**
	 * Both pool arguments may be null, since the node need not carry either attachment.
	 */
	protected abstract void handleDBStatementAggregateNodeAttachment(
			ExecPathNodeInterface currentExecPathNode,
			AnalyzerParameters analyzerParameters,
			DBStatementAggregateNodeAttachment attachment,
			ConnectionPoolNodeAttachment poolNodeAttachment, ConnectionPoolStatNodeAttachment poolStatNodeAttachment);

	/**
	 * As for statement aggregates, both pool arguments are optional.
	 */
	protected abstract void handleDBConnectionAggregateNodeAttachment(
			ExecPathNodeInterface currentExecPathNode,
			AnalyzerParameters analyzerParameters,
			DBConnectionAggregateNodeAttachment attachment,
			ConnectionPoolNodeAttachment poolNodeAttachment, ConnectionPoolStatNodeAttachment poolStatNodeAttachment);

	/**
	 * Called for attachments implementing SqlEquivalentNodeAttachmentInterface that didn't match
	 * an exact-class branch earlier.
	 */
	protected abstract void handleSqlEquivalentNodeAttachment(
			final ExecPathNodeInterface currentExecPathNode,
			final AnalyzerParameters analyzerParameters,
			final SqlEquivalentNodeAttachmentInterface attachment,
			ConnectionPoolNodeAttachment connectionPoolAttachment, ConnectionPoolStatNodeAttachment poolStatNodeAttachment);
	
	/**
	 * @return true if the passed execpath node should be considered
	 */
	protected boolean shouldAnalyze(ExecPathNodeInterface node) {
		// Default analyzes every non-link node; returning false skips attachment reading and all
		// handlers for that node.
		return true;
	}

	/**
	 * Chooses between the two total-time accessors with subtractSuspensionTime; with the default
	 * true it returns getTotalTimeWithoutSuspension.
	 */
	protected final double getNodeTimeForDatabase(ExecPathNodeInterface currentExecPathNode) {
		return subtractSuspensionTime() ? currentExecPathNode.getTotalTimeWithoutSuspension() : currentExecPathNode.getTotalTime();
	}

	/**
	 * @return whether database-related times should be calculated as total times without suspension times
	 */
	protected boolean subtractSuspensionTime() {
		// Default true; override to return false so database times use getTotalTime instead.
		return true;
	} 
}

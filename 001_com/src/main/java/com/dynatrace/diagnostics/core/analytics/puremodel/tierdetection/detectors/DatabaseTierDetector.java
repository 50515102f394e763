/*
 * Turns SQL-bearing execution path nodes into database tiers, then adds up their times, counts and
 * error state. detectTier acts only on nodes with a SQL-equivalent attachment. createDatabaseTier
 * takes name, type and host from the node's connection pool attachment, after passing it through
 * the missing-pool helper, and resolveTierType maps the type string to a TierType.
 * getTierDetectionHandler returns the detector itself, so onTierNode receives the nodes of these
 * tiers and adds aggregate or single-statement figures. onTier and onTierDropped are passed on to
 * the default handler.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.FixMissingPoolsAnalyzerHelper;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.DefaultTierDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierCreationContext;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierDetectionHandler;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class DatabaseTierDetector extends AbstractTierDetector implements TierDetectionHandler {

	private static final String DATABASE_LABEL = "DATABASE";
	
	// Database Types
	private static final String MAXDB_LABEL = "MaxDB";
    private static final String DB2_LABEL = "DB2";
    private static final String DLI_LABEL = "DL/I";
    private static final String DERBY_CLIENT_LABEL = "Derby Client";
    private static final String DERBY_EMBEDDED_LABEL = "Derby Embedded";
    private static final String INFORMIX_LABEL = "Informix";
    private static final String MYSQL_LABEL = "MySQL";
    private static final String ORACLE_LABEL = "Oracle";
    private static final String POSTGRESQL_LABEL = "PostgreSQL";
    private static final String SQL_SERVER_LABEL = "SQL Server";
    private static final String SYBASE_LABEL = "Sybase";
    private static final String CASSANDRA_LABEL = "Cassandra";
    private static final String MONGODB_LABEL = "MongoDB";
    private static final String HBASE_LABEL = "HBase";
    private static final String MARIADB_LABEL = "MariaDB";
    private static final String H2_LABEL = "H2";
    private static final String TERADATA_LABEL = "Teradata";
    private static final String SQL_SERVER_CE_LABEL = "SQL Server CE";
    private static final String SQL_AZURE_LABEL = "SQL Azure";
    
    /**
     * Matched as a case-sensitive substring of the database host, at any position in it.
     */
    public static final String HOSTNAME_SQL_AZURE = "database.windows.net";

	/**
	 * Exact, case-sensitive lookup from the pool's database type string to a tier type. Several
	 * strings share a type: both Derby labels give DATABASE_DERBY, and SQL Server CE gives
	 * DATABASE_SQLSERVER. DB2 and PostgreSQL have no entry here and are matched by the fallbacks
	 * in resolveTierType.
	 */
	private final Map<String, TierType> tierTypeByDbName = new HashMap<>();
	
	private final TierKeyFactory tierKeyFactory;
	
	private final FixMissingPoolsAnalyzerHelper fixMissingPoolsHelper = new FixMissingPoolsAnalyzerHelper(true);
	
	public DatabaseTierDetector(TierKeyFactory tierKeyFactory) {
		this.tierKeyFactory = Objects.requireNonNull(tierKeyFactory);
		
		tierTypeByDbName.put(DLI_LABEL, TierType.DATABASE_DLI);
		tierTypeByDbName.put(DERBY_CLIENT_LABEL, TierType.DATABASE_DERBY);
		tierTypeByDbName.put(DERBY_EMBEDDED_LABEL, TierType.DATABASE_DERBY);
		tierTypeByDbName.put(ORACLE_LABEL, TierType.DATABASE_ORACLE);
		tierTypeByDbName.put(SQL_SERVER_LABEL, TierType.DATABASE_SQLSERVER);
		tierTypeByDbName.put(SQL_SERVER_CE_LABEL, TierType.DATABASE_SQLSERVER);
		tierTypeByDbName.put(SQL_AZURE_LABEL, TierType.DATABASE_SQLSERVERAZURE);
		tierTypeByDbName.put(CASSANDRA_LABEL, TierType.DATABASE_CASSANDRA);
		tierTypeByDbName.put(MONGODB_LABEL, TierType.DATABASE_MONGODB);
		tierTypeByDbName.put(HBASE_LABEL, TierType.DATABASE_HBASE);
		tierTypeByDbName.put(MAXDB_LABEL, TierType.DATABASE_MAXDB);
		tierTypeByDbName.put(INFORMIX_LABEL, TierType.DATABASE_INFORMIX);
		tierTypeByDbName.put(SYBASE_LABEL, TierType.DATABASE_SYBASE);
		tierTypeByDbName.put(MYSQL_LABEL, TierType.DATABASE_MYSQL);
		tierTypeByDbName.put(HBASE_LABEL, TierType.DATABASE_HBASE);
		tierTypeByDbName.put(MARIADB_LABEL, TierType.DATABASE_MARIADB);
		tierTypeByDbName.put(H2_LABEL, TierType.DATABASE_H2);
		tierTypeByDbName.put(TERADATA_LABEL, TierType.DATABASE_TERADATA);
		
	}
	
	@Override
	public Optional<Tier> detectTier(ExecPathNodeInterface epni) {
		SqlEquivalentNodeAttachmentInterface sqlNodeAttachment = epni.getFirstNodeAttachment(SqlEquivalentNodeAttachmentInterface.TYPE);
		// The pool attachment is used only when a SQL attachment is present. It may be null, which
		// createDatabaseTier handles.
		ConnectionPoolNodeAttachment connectionPoolNodeAttachment = epni.getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE);
		
		if (sqlNodeAttachment != null) {
			return createDatabaseTier(connectionPoolNodeAttachment, epni);
		}
		
		return Optional.absent();
	}
	
	@Override
	public TierDetectionHandler getTierDetectionHandler() {
		// Returning itself means that callers using this handler send the callbacks for these
		// tiers to the methods below.
		return this;
	}
	
	@Override
	public void onTier(Tier tier) {
		DefaultTierDetectionHandler.INSTANCE.onTier(tier);
	}

	@Override
	public void onTierNode(Tier tier, ExecPathNodeInterface epni) {
		SqlEquivalentNodeAttachmentInterface sqlNodeAttachment = epni.getFirstNodeAttachment(SqlEquivalentNodeAttachmentInterface.TYPE);		
		DBStatementAggregateNodeAttachment dbAggregate = epni.getFirstNodeAttachment(DBStatementAggregateNodeAttachment.TYPE);
		
		// The aggregate branch is checked first, so a node with both an aggregate and a SQL
		// attachment is counted through its aggregate figures.
		if (dbAggregate != null) {
			// Execution and preparation times are each clamped at zero before being added. For
			// example, a tier at 100 with execution 40 and preparation -5 becomes 140.
			tier.setExecTime(tier.getExecTime() + Math.max(0, dbAggregate.getExecutionTime()) + Math.max(0, dbAggregate.getPreparationTime()));
			// The count is added to: this aggregate's executions plus preparations are summed onto
			// it, e.g. 3 and 1 add 4. The node that opened the tier replaces the 1 set by onTier.
			int execCount = tier.getCreationContext().getContextObject() == epni ? 0 : tier.getExecCount();
			tier.setExecCount(execCount + Math.max(0, dbAggregate.getExecutions()) + Math.max(0, dbAggregate.getPreparations()));
			// The error flag is OR-ed, so once any node sets it, later nodes cannot clear it.
			tier.setHasError(tier.hasError() || epni.isErrorFailingTransactionDetected() || epni.isErrorFailingUEMActionDetected());
		} else if (sqlNodeAttachment != null) {
			// A statement without an aggregate adds only its cached execution time, clamped at
			// zero, and leaves the execution count unchanged.
			tier.setExecTime(tier.getExecTime() + Math.max(0, epni.getCachedExeTime()));
			tier.setHasError(tier.hasError() || epni.isErrorFailingTransactionDetected() || epni.isErrorFailingUEMActionDetected());
		} else {
			DefaultTierDetectionHandler.INSTANCE.onTierNode(tier, epni);
		}
	}

	@Override
	public void onTierDropped(Tier parentTier, Tier droppedTier) {
		DefaultTierDetectionHandler.INSTANCE.onTierDropped(parentTier, droppedTier);
	}

	private Optional<Tier> createDatabaseTier(ConnectionPoolNodeAttachment connectionPoolNodeAttachment, ExecPathNodeInterface epni) {
		// The helper receives the node's pool attachment and a scope reference taken from the
		// node. Its result replaces the attachment and can still be null.
		connectionPoolNodeAttachment = fixMissingPoolsHelper.maybeFallback(connectionPoolNodeAttachment, 
				fixMissingPoolsHelper.defaultScopeRef(epni));

		// Without a pool attachment, all three key parts stay DATABASE and the type stays
		// DATABASE_UNKNOWN, so every such node gives the same key inputs.
		String dbName = DATABASE_LABEL;
		String dbHost = DATABASE_LABEL;
		String dbType = DATABASE_LABEL;
		TierType tierType = TierType.DATABASE_UNKNOWN;
		
		if (connectionPoolNodeAttachment != null) {
			dbName = connectionPoolNodeAttachment.getDbName();
			dbType = connectionPoolNodeAttachment.getDbType();
			dbHost = connectionPoolNodeAttachment.getDbHost();
			tierType = resolveTierType(dbType, dbHost);
		}

		// Each call creates a new tier whose creation context is this node; onTierNode compares
		// against that context to tell the opening node from later ones.
		return Optional.of(createTier(tierKeyFactory.createTierKey(dbName, dbType, dbHost, tierType), new TierCreationContext(epni), true));
	}
	
	private TierType resolveTierType(String dbType, String dbHost) {
		
		// HashMap accepts a null key, so a null dbType gives null here and then fails both
		// StringUtils checks, ending at DATABASE_UNKNOWN.
		TierType tierType = tierTypeByDbName.get(dbType);
		
		if (tierType != null) {
			// special case for sql server in azure cloud
			if (tierType == TierType.DATABASE_SQLSERVER && dbHost != null && dbHost.contains(HOSTNAME_SQL_AZURE)) {
				tierType = TierType.DATABASE_SQLSERVERAZURE;
			}
			return tierType;
		} else if (StringUtils.containsIgnoreCase(dbType, DB2_LABEL)) {
			return TierType.DATABASE_DB2;
		} else if (StringUtils.equalsIgnoreCase(dbType, POSTGRESQL_LABEL)) {
			return TierType.DATABASE_POSTGRESQL;
		}
		
		return TierType.DATABASE_UNKNOWN;
	}
}

package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds one DatabaseRecord per SQL statement, or per statement and bind values, from JDBC and
 * ADO.NET call nodes.
 */
public class DatabaseAnalyzer extends AbstractAnalyzer {

	public DatabaseAnalyzer(PurePathSessionReaderInterface session) {
		super(session);
	}

	Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Keyed by the SQL text, or by the SQL text with the bind parameter string appended, so
	 * getRecords returns records in key order.
	 */
	private TreeMap<String, DatabaseRecord> jdbcRecords = new TreeMap<String, DatabaseRecord>();

	/**
	 * returns the metric group name this analyzer belongs to
	 */
	public String getMetricGroupName() {
		return "Database";
	}

	/**
	 * This one static set is returned directly by getRequiredAPIs, so changing it affects every
	 * instance.
	 */
	private static HashSet<String> REQUIRED_APIS = new HashSet<String>();
	static {
		REQUIRED_APIS.add("ADO.NET");
		REQUIRED_APIS.add("JDBC");
	};

	public Collection<DatabaseRecord>getRecords() {
		return this.jdbcRecords.values();
	}

	/**
	 *
	 * @param subPathLinkNode the link node representing the start of the subpath
	 */
	@Override
	public boolean analyzeSubPathStart(ExecPath execPath, ExecPathNode subPathLinkNode, AnalyzerParameters parameters) {
		return false;
	}

	/**
	 * see analyzeSubPathStart
	 */
	@Override
	public void analyzeSubPathEnd(ExecPath execPath, ExecPathNode subPathLinkNode, AnalyzerParameters parameters) {
	}

	/**
	 *
	 * @param execPathNode the pp node to be analyzed
	 */
	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, AnalyzerParameters parameters) {

		// Any other AnalyzerParameters subtype fails this cast. A null value passes and means no
		// bind-value grouping.
		DatabaseAnalyzerParameters params = (DatabaseAnalyzerParameters) parameters;

		if (execPathNode.getMetaMethod() == null) {
			return; // analyze calls only
		}

		// Only call nodes with a non-null first argument that use one of the two database APIs are
		// counted. All other nodes are ignored.
		if (execPathNode.getArguments() != null && execPathNode.getArguments().length > 0 && execPathNode.getArguments()[0] != null
				&& (hasApi(execPathNode, "JDBC") || hasApi(execPathNode, "ADO.NET"))) {
			SQLNodeAttachment sqlNodeAttachment = (SQLNodeAttachment) execPathNode.getFirstNodeAttachmentOfClass(SQLNodeAttachment.class);
			if (sqlNodeAttachment == null) {
				return;
			}
			String bindParams = sqlNodeAttachment.getSQLBindParamsString();

			if (log.isLoggable(Level.FINE)) log.fine("bindParams: " + bindParams);
			if (log.isLoggable(Level.FINE)) log.fine("params: " + params);
			if (params != null) {
				log.fine(" Grouping: " + params.getGrouping());
			}

			// should we create groups for each bindparams combination ?
			boolean sqlstatementBindvaluesGrouping = params != null && params.getGrouping() == DatabaseAnalyzerParameters.GroupingType.sqlstatementBindvalues;
			// With bind-value grouping, prepare calls return before any record exists, so no
			// record is created and the prepare counters stay empty in this mode.
			if (sqlstatementBindvaluesGrouping && (
					execPathNode.getMetaMethod().getName().startsWith("prepareStatement")
					|| execPathNode.getMetaMethod().getName().startsWith("prepareCall")
					|| execPathNode.getMetaMethod().getName().startsWith("Prepare"))) {
				return; // do not analyze these prepare calls
			}

			String key;
			String sql = sqlNodeAttachment.getSql();
			// Without bind-value grouping, all bind values of a statement fall into one record,
			// and that record is created with null bind params.
			if (!sqlstatementBindvaluesGrouping) {
				key = sql;
				bindParams = null;
			} else {
				// All executeBatch calls of a statement share one record, whatever values were
				// bound.
				if (execPathNode.getMetaMethod().getName().equals("executeBatch")) {
					bindParams = "batch execution";  // special treatment for jdbc executeBatch()
				}
				// Plain concatenation: "select x from t where id=?" with "7" gives the key "select
				// x from t where id=?7". A null bind string appends "null".
				key = sql + bindParams;
			}
			if (log.isLoggable(Level.FINE)) log.fine("key: " + key);
			DatabaseRecord jdbcRecord = this.jdbcRecords.get(key); // this key controls the different records
			if (jdbcRecord == null) {
				jdbcRecord = new DatabaseRecord(sql, bindParams);
				this.jdbcRecords.put(key, jdbcRecord);
			}
			// Overwritten on every node, so the record keeps the tech type of the last node seen.
			jdbcRecord.setAgentTechType(execPathNode.getNodeInfo().getAgentTechnologyType());
			// A record was already created above even if the method name matches none of these
			// branches; such calls add no time, rows or path.
			if (execPathNode.getMetaMethod().getName().startsWith("prepareStatement") || execPathNode.getMetaMethod().getName().startsWith("prepareCall")
					|| execPathNode.getMetaMethod().getName().startsWith("Prepare")) {
				jdbcRecord.getPrepareCounter().add(execPathNode.getTotalTime());
				jdbcRecord.getPrepareCpuCounter().add(execPathNode.getTotalCPUTime());
				jdbcRecord.addExecPath(execPathNode.getExecPath().getRootPath().getPurePathInfo(false, true));
			} else if (execPathNode.getMetaMethod().getName().startsWith("execute")) {
				PathInfo pathInfo = execPathNode.getExecPath().getRootPath().getPurePathInfo(false, true);
				jdbcRecord.getExecCounter().add(execPathNode.getTotalTime());
				jdbcRecord.getExecCpuCounter().add(execPathNode.getTotalCPUTime());
				JDBCNodeAttachment jdbcNodeAttachment = (JDBCNodeAttachment) execPathNode.getFirstNodeAttachmentOfClass(JDBCNodeAttachment.class);
				if (jdbcNodeAttachment != null) {
					// Rows are only added when the node carries a JDBCNodeAttachment; time and
					// path are recorded either way.
					jdbcRecord.addRowsReturned(jdbcNodeAttachment.getRowsReturned());
				}
				jdbcRecord.addExecPath(pathInfo);
			} else if (execPathNode.getMetaMethod().getName().contains("ExecuteReader") || execPathNode.getMetaMethod().getName().contains("ExecuteNonQuery")
					|| execPathNode.getMetaMethod().getName().contains("ExecuteScalar")) {
				PathInfo pathInfo = execPathNode.getExecPath().getRootPath().getPurePathInfo(false, true);
				jdbcRecord.getExecCounter().add(execPathNode.getTotalTime());
				jdbcRecord.getExecCpuCounter().add(execPathNode.getTotalCPUTime());
				JDBCNodeAttachment jdbcNodeAttachment = (JDBCNodeAttachment) execPathNode.getFirstNodeAttachmentOfClass(JDBCNodeAttachment.class);
				if (jdbcNodeAttachment != null) {
					jdbcRecord.addRowsReturned(jdbcNodeAttachment.getRowsReturned());
				}
				jdbcRecord.addExecPath(pathInfo);
			}
		}
	}

	/**
	 *
	 * @param execPath the fully reconstructed ExecPath
	 */
	@Override
	public void analyzeExecPathEnd(RootExecPath execPath, AnalyzerParameters parameters, SessionBasedPurePathDataProvider pathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater) {
	}

	/**
	 * Called at the beginning of the ExecPath analysis
	 * @param execPath
	 * @return whether this execPath may be analyzed or not
	 */
	@Override
	public boolean analyzeExecPathStart(RootExecPath execPath, AnalyzerParameters parameters, SessionBasedPurePathDataProvider pathDataProvider) {
		return false;
	}

	/**
	 * returns true if this Analyzer produces records of the type in Object record
	 * @param record the Record object to be tested for producibility through this analyzer
	 * @return true, if records of the same class as in param "record" can be produced by this
	 * analyzer.
	 */
	@Override
	public boolean canAnalyze(Record record) {
		return record instanceof DatabaseRecord;
	}

	/**
	 * instantiates a measure for the given MetricReference and the corresponding record
	 * @param metric the metric reference describing the {@link com.dynatrace.diagnostics.core.realtime.measures.Measure} object to instantiate
	 * @param record a record instance this analyzer returned
	 * @return newly instantiated measure
	 */
	@Override
	protected Measure<?> instantiateMeasure(MetricReference metric, Record record) {
		// The measure is built from the SQL text alone, so records that differ only in bind values
		// get measures with the same SQL.
		return new JdbcMeasure(metric, ((DatabaseRecord) record).getSql());
	}

	@Override
	protected boolean shouldSkipPath(RootExecPath execPath, SessionBasedPurePathDataProvider pathDataProvider) {
		boolean shouldSkipPath = super.shouldSkipPath(execPath, pathDataProvider);

		// A path is skipped if the base class skips it or if it uses neither JDBC nor ADO.NET.
		shouldSkipPath = shouldSkipPath || !hasAnyApi(execPath, new String[] { "JDBC", "ADO.NET" });

		return shouldSkipPath;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.AbstractAnalyzer#getRequiredAPIs()
	 */
	@Override
	public HashSet<String> getRequiredAPIs() {
		return REQUIRED_APIS;
	}
}

package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.dbrelated;

import com.dynatrace.diagnostics.core.analytics.AbstractDatabaseAnalyzer;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategoryDetector;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Gathers SQL counts and times while the nodes of one path are walked, then sets the DB tags at
 * the path end. All state is reset at each path start.
 */
public class DbRelatedCategoryDetector extends AbstractPathCategoryDetector<DbRelatedTag> {

	/**
	 * Total execution count of SQL for this purepath.
	 * In case of no aggregate attachments the value is the sum of executions
	 * of all non-prepare SQL nodes.
	 * In case of aggregate attachments the value is aggregated over all.
	 */
	private int sqlExecutionCount;

	/**
	 * Maximum time (in ms) of a single SQL execution from all sql executions on this purepath
	 * In case of no aggregate attachments the value is the highest time of sql method,
	 * or 0 if there is no sql method.
	 * In case of aggregate attachments
	 * the value is the highest single time of all the time values.
	 * Note:
	 * If the sql has execution count higher than 1, the value is still single time.
	 * E.g. pstmt.execute() executed 3 times. Max time is 200, total time is 350.
	 * 200 will be the max time value here (we don't consider there were 3 executions and each took ~70)
	 */
	private double maxSingleExecTime;

	/**
	 * Total execution time for this purepath.
	 * In case of no aggregate attachments the value is the sum of the sql node times.
	 * In case of aggregate attachments the value is aggregated over all.
	 */
	private double totalSqlTime;

	/**
	 * Maps a sql statement to the number of its executions.
	 * The key is any executed sql statement, and count is number of its executions.
	 */
	private Map<String, IntegerWrapper> sqlStatementCounts = new HashMap<String, IntegerWrapper>();

	/**
	 * Duration of the root purepath
	 */
	private double rootDuration;

	/**
	 * Reused for every path. evaluateTags overwrites every field it reads before any tag is
	 * matched.
	 */
	private final DbRelatedTag.Values tagValues = new DbRelatedTag.Values();

	public DbRelatedCategoryDetector(DbRelatedCategory category) {
		super(category);

		sqlExecutionCount = 0;
		maxSingleExecTime = 0;
		totalSqlTime = 0;
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath rootExecPath) {
		// Must run before any node is analyzed, or counts from the previous path would carry over.
		// rootDuration is not cleared here; the next line overwrites it.
		resetState();
		rootDuration = rootExecPath.getExecDuration();
		return true;
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		DBStatementAggregateNodeAttachment databaseAttachment =
			node.getFirstNodeAttachment(DBStatementAggregateNodeAttachment.TYPE);
		SQLNodeAttachment sqlAttachment = node.getFirstNodeAttachment(SQLNodeAttachment.TYPE);
		
		boolean attachBothIsNotPossible = databaseAttachment != null && sqlAttachment != null; 
		assert !attachBothIsNotPossible : "There souldn't be aggregated AND sql attachments.";
		
		if (databaseAttachment != null) {
			analyzeAggregateAttachment(databaseAttachment);
		}
		
		// When both attachments are present, only the aggregate is counted, so that node's SQL is
		// never charged twice.
		if(!attachBothIsNotPossible && sqlAttachment != null) {
			analyzeSqlAttachment(sqlAttachment, node);
		}
	}

	private void analyzeAggregateAttachment(DBStatementAggregateNodeAttachment databaseAttachment) {
		// A corrupted aggregate adds nothing to the counts, the times or the per-statement counts.
		if(databaseAttachment.isCorrupted()) {
			return;
		}

		// just to be sure
		int execCount = Math.max(0, databaseAttachment.getExecutions());
		double totalExecTime = Math.max(0, databaseAttachment.getExecutionTime());
		double maxExecTime = Math.max(0, databaseAttachment.getMaxExecutionTime());

		sqlExecutionCount += Math.max(0, databaseAttachment.getExecutions());

		if(maxExecTime > maxSingleExecTime) {
			maxSingleExecTime = maxExecTime;
		}

		totalSqlTime += totalExecTime;

		// A null or empty SQL still adds to the total count and time, but not to the per-statement
		// counts.
		if(databaseAttachment.getSql() != null && !databaseAttachment.getSql().isEmpty()) {
			countSqlStatement(databaseAttachment.getSql(), execCount);
		}
	}

	/**
	 * Analyzes one {@link com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode} to get its
	 * {@link DbRelatedTag} - related information
	 * Analyze MAX only in unaggregated version
	 * @param sqlAttachment SQlNodeAttachment from node we're analyzing
	 * @param node ExecPathNode we're investigating
	 */
	private void analyzeSqlAttachment(SQLNodeAttachment sqlAttachment, ProcessibleExecPathNode node) {
		// Prepare calls are not executions, so they add nothing to counts, times or per-statement
		// counts.
		if(AbstractDatabaseAnalyzer.isPrepareMethod(node.getMetaMethod().getName())) {
			return; // perform usual work in this method only if non-prepare-statement
		}

		// increment total count and total time accordingly
		int execCount = sqlAttachment.getExecutions();
		// Negative node times count as 0. This one value is both the candidate single maximum and
		// this node's share of totalSqlTime.
		double maxTime = Math.max(0, node.getTotalTime());
		sqlExecutionCount += Math.max(0, sqlAttachment.getExecutions());

		// if there was just one execution of certain method,
		// one single execution time matches total execution time
		if(execCount == 1 && maxTime > maxSingleExecTime){
			maxSingleExecTime = maxTime;
		}
		assert execCount == 1 : "Execution count should always be 1 for unaggregated attachments";

		// unaggregated attachments get charged by the total time of the sql node
		totalSqlTime += maxTime;

		// store the SQL into our SQL-statement counts map
		if(hasSqlStatement(sqlAttachment)) {
			countSqlStatement(sqlAttachment.getSql(), execCount);
		}
	}

	/**
	 * @return true if attachment contains a non-empty SQL; false otherwise
	 */
	private static boolean hasSqlStatement(SQLNodeAttachment sqlAttachment) {
		return sqlAttachment.getSql() != null && !sqlAttachment.getSql().isEmpty();
	}

	/**
	 * Counts how many times certain sql statement has been executed.
	 * @param sql SQL statement
	 * @param occurrenceCount how many times this occurrence was found
	 */
	private void countSqlStatement(String sql, int occurrenceCount) {
		// The same SQL string from aggregate nodes and plain nodes goes into one counter. For
		// example, "select a" counted 3 times and then 2 times gives 5.
		IntegerWrapper value = sqlStatementCounts.get(sql);
		if (value != null) {
			value.addInt(occurrenceCount);
		} else {
			IntegerWrapper newValue = new IntegerWrapper(occurrenceCount);
			sqlStatementCounts.put(sql, newValue);
		}
	}

	@Override
	public void analyzeExecPathEnd(ProcessibleRootExecPath rootExecPath) {
		evaluateTags(rootExecPath);
	}

	private void evaluateTags(ProcessibleRootExecPath rootExecPath){

		// Evaluate the SQL share of the whole path time
		// and the longest single SQL's share of the total SQL time
		double totalTimePercentage = rootDuration > 0 ? (totalSqlTime / rootDuration) : 0;
		// Both ratios are fractions of 1, not percent. 350 ms of SQL in a 1000 ms path gives 0.35,
		// and a 200 ms maximum of 350 ms SQL gives about 0.57. A zero divisor yields 0.
		double maxSingleTimePercentage = totalSqlTime > 0 ? (maxSingleExecTime / totalSqlTime) : 0;

		// Stays -1 when no statement was counted, so an N+1 threshold of -1 or more never matches.
		int maxSqlCount = -1;
		for (Map.Entry<String, IntegerWrapper> sqlStatementEntry : sqlStatementCounts.entrySet()) {
			if (sqlStatementEntry.getValue().getValue() > maxSqlCount) {
				maxSqlCount = sqlStatementEntry.getValue().getValue();
			}
		}

		tagValues.overallTimeRatio = totalTimePercentage;
		tagValues.singleTimeRatio = maxSingleTimePercentage;
		tagValues.maxSingleTime = maxSingleExecTime;
		tagValues.maxSingleExecCount = maxSqlCount;
		tagValues.sqlExecCount = sqlExecutionCount;

		boolean isOverallTimePositive = false;
		// Every matching tag is set, not just the first one, so one path can get several DB tags.
		for (DbRelatedTag tag : getCategory().getTags()) {
			if (tag.matches(tagValues)) {
				tag.setOn(rootExecPath);
				if (tag.getBitPosition() == PathTagPosition.DB_HighOverallTime) {
					isOverallTimePositive = true;
				}
			}
		}

		// special rule for DB_SingleLong:
		// add DB_SingleLong tag if DB_HighOverallTime matched and only 1 SQL exec
		if(isOverallTimePositive && sqlExecutionCount == 1) {
			// matches() requires more than one execution for DB_SingleLong, so a path with a
			// single execution gets that tag only through this rule.
			markSingleLongTag(rootExecPath);
		}
	}

	private void markSingleLongTag(ProcessibleRootExecPath rootExecPath){
		for (DbRelatedTag tag : getCategory().getTags()) {
			if (tag.getBitPosition() == PathTagPosition.DB_SingleLong) {
				if (!tag.isSetOn(rootExecPath)) {
					tag.setOn(rootExecPath);
				}
				// Only the first tag at the DB_SingleLong position is considered.
				break;
			}
		}
	}

	private void resetState() {
		sqlStatementCounts.clear();
		sqlExecutionCount = 0;
		maxSingleExecTime = 0;
		totalSqlTime = 0;
	}
}

package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.dbrelated;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;

/**
 * All thresholds are compared with a strict greater-than, so a value equal to its threshold does
 * not match.
 */
public class DbRelatedTag extends PathTag {

	/** matches purepaths having more SQL executions than this value */
	private final int  maxTotalSqlExecCount;

	/** matches purepaths having more identical SQL executions than this value */
	private final int singleExecCountThreshold;

	/** matches purepaths where the longest single running SQL took more than this share of total SQL execution time */
	private final double singleTimeThreshold;

	/** matches purepaths where total SQL execution time took more than this share of total purepath execution time */
	private final double totalTimeThreshold;

	/**
	 * Construct new DbRelatedTag
	 * @param position "bit" index representing the tag
	 * @param name tag name
	 */
	public DbRelatedTag(PathTagPosition position, String name, int maxTotalSqlExecCount,
		int singleExecCountThreshold, double singleTimeThreshold, double totalTimeThreshold) {
		super(position, name);
		this.maxTotalSqlExecCount = maxTotalSqlExecCount;
		this.singleExecCountThreshold = singleExecCountThreshold;
		this.singleTimeThreshold = singleTimeThreshold;
		this.totalTimeThreshold = totalTimeThreshold;
	}

	public int getMaxTotalSqlExecCount() {
		return maxTotalSqlExecCount;
	}

	public int getSingleExecCountTreshold() {
		return singleExecCountThreshold;
	}

	public double getSingleTimeTreshold() {
		return singleTimeThreshold;
	}

	public double getTotalTimeTreshold() {
		return totalTimeThreshold;
	}

	/**
	 * Compare values gathered from a purepath with tag configuration.
	 * @param values values gathered from a purepath
	 * @return true if gathered values match tag configuration, false if not
	 */
	public boolean matches(Values values) {
		boolean result;
		// The tag's position decides which threshold applies. Any position other than the four
		// cases below throws, so a DB category may hold only these four.
		switch (this.getBitPosition()) {
			case DB_Chatty:
				result = values.sqlExecCount > this.getMaxTotalSqlExecCount();
				break;
			case DB_NPlusOne:
				result = values.maxSingleExecCount > this.getSingleExecCountTreshold();
				break;
			case DB_SingleLong:
				// A single execution is excluded here. The detector sets this tag separately for
				// that case when the overall time ratio matched.
				result = values.singleTimeRatio > this.getSingleTimeTreshold() && values.sqlExecCount > 1;
				break;
			case DB_HighOverallTime:
				result = values.overallTimeRatio > this.getTotalTimeTreshold();
				break;
			default:
				throw new UnsupportedOperationException();
		}
		return result;
	}

	/**
	 * Container for database & SQL related values gathered from purepaths for comparison with tag configurations.
	 */
	static class Values {
		/**
		 * Filled by DbRelatedCategoryDetector for each path. The ratio fields are fractions of 1.
		 */
		int sqlExecCount;
		double overallTimeRatio;

		double singleTimeRatio;
		double maxSingleTime;

		int maxSingleExecCount;

		Values() {}
	}
}

/*
 * Supplies the single rules that decision strategies chain together to set a MethodStatRecord's
 * include state and the flag giving the reason for it. Each rule compares one statistic of the
 * record with a value from Thresholds. Exclusion rules set include to false and raise a reason
 * flag, and the inclusion rule sets include back to true. Later rules overwrite earlier ones, so a
 * strategy calls resetRecord first, and the order of its calls decides the outcome.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

/**
 * Base class for decision strategies, providing the individual include and
 * exclude rules they are composed of.
 */
public abstract class BasicStrategy implements DecisionStrategy {

	/**
	 * Clears all seven reason flags and sets both include and user include to true, so a record
	 * that is decided again keeps no flags from its earlier decision.
	 */
	protected void resetRecord(MethodStatRecord record) {
		record.setDefaultInclude(true);
		record.apiEfficiencyTooLow = false;
		record.execTimeTooLow = false;
		record.purePathRelevanceTooLow = false;
		record.purePathEfficiencyTooLow = false;
		record.apiEfficiencyHigh = false;
		record.apiRelevanceTooLow = false;
		record.noAPIBoundary = false;
	}

	/**
	 * Acts only once user include is false, either from an earlier exclusion in the same pass or
	 * from setUserInclude; a ratio of 0.8 against a threshold of 1.0 brings the method back, while
	 * 1.2 leaves it excluded.
	 */
	protected void includeByRelativeAPIEfficiency(MethodStatRecord record, Thresholds thresholds) {
		if (!record.getUserInclude() && record.isAPIBoundary()) {
			if (record.getRelativeAPITimeEfficiency() <= thresholds.getRelativeAPIEfficiency()) {
				record.setDefaultInclude(true);
				record.apiEfficiencyTooLow = false;
                record.apiEfficiencyHigh = true;
			}
		}
	}

	protected void excludeByRelativeAPIEfficiency(MethodStatRecord record, Thresholds thresholds) {
		if (record.isAPIBoundary()) {

			// The comparison is strict, so a ratio equal to the threshold stays included. A record
			// with zero API execution percent reports a ratio of 0 and passes any non-negative
			// threshold.
			if (record.getRelativeAPITimeEfficiency() > thresholds.getRelativeAPIEfficiency()) {
				record.setDefaultInclude(false);
				record.apiEfficiencyTooLow = true;
			}
		}
	}

	protected void excludeByAvgAPIRelevance(MethodStatRecord record, Thresholds thresholds) {
		// Non-boundary methods pass untouched here; only excludeByAPIBoundary flags them.
		if (record.isAPIBoundary()) {
			if (record.getAvgAPIRelevance() < thresholds.getAvgAPIRelevance()) {
				record.setDefaultInclude(false);
				record.apiRelevanceTooLow = true;
			}
		}
	}

	protected void excludeByAvgPurePathRelevance(MethodStatRecord record, Thresholds thresholds) {
		if (record.getAvgPurePathRelevance() < thresholds.getAvgPurePathContribution()) {
			record.setDefaultInclude(false);
			record.purePathRelevanceTooLow = true;
		}
	}

	protected void excludeByAvgExecutionTime(MethodStatRecord record, Thresholds thresholds) {
		if (record.getCounterExeTime().getAvg() < thresholds.getExecutionTime()) {
			record.setDefaultInclude(false);
			record.execTimeTooLow = true;
		}
	}

	protected void excludeByRelativePurepathEfficiency(MethodStatRecord record, Thresholds thresholds) {
		if (record.getRelativePurePathEfficiency() > thresholds.getRelativePurePathEfficiency()) {
			record.setDefaultInclude(false);
			record.purePathEfficiencyTooLow = true;
		}
	}

	/**
	 * Entry points count as boundaries, so this rule excludes only methods of type NonBondary.
	 */
	protected void excludeByAPIBoundary(MethodStatRecord record) {
		if (!record.isAPIBoundary()) {
			record.setDefaultInclude(false);
			record.noAPIBoundary = true;
		}
	}

}

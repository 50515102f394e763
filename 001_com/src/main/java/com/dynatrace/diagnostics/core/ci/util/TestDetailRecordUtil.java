package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.CITestRunFilterParameters;
import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.record.TestDetailRecord;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Contains helper function for {@link TestDetailRecord}
 * 
 *
 */
public final class TestDetailRecordUtil {

	private TestDetailRecordUtil() {
	}

	/**
	 * Concat <b>className</b> and <b>testName</b>
	 * 
	 * @param className
	 * @param testName
	 * @return
	 */
	public static String getTestNameWithClass(final String className, final String testName) {
		final StringBuilder builder = new StringBuilder();

		// Blank parts are dropped along with their separator: ("C", "t") gives "C.t", (" ", "t")
		// gives "t", ("C", null) gives "C".
		if (!StringUtils.isBlank(className)) {
			builder.append(className);
			// add separator symbol only if we have something to display
			if (!StringUtils.isBlank(testName)) {
				builder.append('.');
			}
		}

		if (!StringUtils.isBlank(testName)) {
			builder.append(testName);
		}

		return builder.toString();
	}

	/**
	 * Concat <b>packageName</b>, <b>className</b> and <b>testName</b>
	 * 
	 * @param packageName
	 * @param className
	 * @param testName
	 * @return
	 */
	public static String getFullTestName(final String packageName, final String className,
			final String testName) {
		final StringBuilder builder = new StringBuilder();

		if (!StringUtils.isBlank(packageName)) {
			builder.append(packageName);
			// add separator symbol only if we have something to display
			if (!StringUtils.isBlank(className) || !StringUtils.isBlank(testName)) {
				builder.append('.');
			}
		}

		builder.append(getTestNameWithClass(className, testName));

		return builder.toString();
	}

	/**
	 * Extracts list of common assignees for all given test executions
	 */
	public static Set<ResolvedEmailAddress> getCommonAssignees(
			final Collection<TestDetailRecord> testDetailRecords) {
		final Set<ResolvedEmailAddress> assignedAdresses = new HashSet<>();
		if (CollectionUtils.isEmpty(testDetailRecords)) {
			return assignedAdresses;
		}
		for (final TestDetailRecord testDetailRecord : testDetailRecords) {
			// The set can only be empty here on the first pass, because an empty set ends the loop
			// below. The first record seeds the set and each later one intersects with it.
			if (assignedAdresses.isEmpty()) {
				assignedAdresses.addAll(testDetailRecord.getAssignees());
			} else {
				assignedAdresses.retainAll(testDetailRecord.getAssignees());
			}
			// Once no assignee is shared, none can become shared again, so the remaining records
			// are skipped.
			if (assignedAdresses.isEmpty()) {
				break;
			}
		}
		return assignedAdresses;
	}

	/**
	 * Extracts all assignees for all given test executions
	 */
	public static Set<ResolvedEmailAddress> getAllAssignees(
			final Collection<TestDetailRecord> testDetailRecords) {
		Set<ResolvedEmailAddress> assignedAdresses = new HashSet<>();
		if (CollectionUtils.isEmpty(testDetailRecords)) {
			return assignedAdresses;
		}
		for (TestDetailRecord testDetailRecord : testDetailRecords) {
			assignedAdresses.addAll(testDetailRecord.getAssignees());
		}
		return assignedAdresses;
	}

	/**
	 * Checks, that test category is included in passed categories set.
	 * 
	 * @return True if the category passed, False otherwise.
	 */
	public static boolean checkCategory(TestDetailRecord testDetail, EnumSet<TestCategory> categoriesToCheck) {
		// A set holding every category passes any record, including one whose category is null. An
		// empty set rejects every record.
		if (categoriesToCheck == null || categoriesToCheck.size() == TestCategory.values().length) {
			// all categories or null means all
			return true;
		}

		if (!categoriesToCheck.contains(testDetail.getCategory())) {
			return false;
		}

		return true;
	}

	/**
	 * Checks, that test status is included in passed statuses set.
	 * 
	 * @return True if the status passed, False otherwise.
	 */
	public static boolean checkStatus(TestDetailRecord testDetail, EnumSet<TestMeasuresAggregatedStatus> statusesToCheck) {
		// Unlike checkCategory, a full set is not short-circuited; the record's status must still
		// be contained. An empty set rejects all.
		if (statusesToCheck == null) {
			return true;
		}

		if (!statusesToCheck.contains(testDetail.getStatus())) {
			return false;
		}

		return true;
	}

	/**
	 * Checks, that test execution run on version, that should be checked (included in passed params).
	 * 
	 * @return True if the version passed, False otherwise.
	 */
	public static boolean checkTestRunData(TestDetailRecord testDetail, CITestRunFilterParameters params) {
		return VersionedRecordUtil.checkVersion(testDetail.getTestRunRecord(), params);
	}

	/**
	 * Checks, that test matched specified patterns.
	 * 
	 * @param tests
	 * @return True if all pattern ok, False otherwise.
	 */
	public static boolean checkName(TestDetailRecord testDetail, Collection<TextPattern> tests, boolean invert) {
		// With no patterns the invert flag is ignored and every record passes.
		if (CollectionUtils.isEmpty(tests)) {
			return true;
		}

		boolean matchesTestName = false;
		String fullTestName = testDetail.getFullName();
		String testName = testDetail.getName();

		for (TextPattern entry : tests) {
			// A pattern may match either the full name or the short name.
			if (entry.matches(fullTestName) || entry.matches(testName)) {
				matchesTestName = true;
				break;
			}
		}

		// With invert set, the patterns act as an exclusion list.
		if (invert) {
			return !matchesTestName;
		} else {
			return matchesTestName;
		}
	}

	/**
	 * Checks, that platform matched specified patterns.
	 * 
	 * @param platform
	 * @param platforms
	 * @param invert
	 * @return True if all pattern ok, False otherwise.
	 */
	public static boolean checkPlatform(String platform, Collection<TextPattern> platforms, boolean invert) {
		if (CollectionUtils.isEmpty(platforms)) {
			return true;
		}

		boolean matchesPlatforms = false;

		for (TextPattern entry : platforms) {
			if (entry.matches(platform)) {
				matchesPlatforms = true;
				break;
			}
		}

		if (invert) {
			return !matchesPlatforms;
		} else {
			return matchesPlatforms;
		}
	}

	/**
	 * Checks, that test has measure, that matches specified patterns.
	 * 
	 * @param testDetail
	 * @param measures
	 * @param invert
	 * @return True if all pattern ok, False otherwise.
	 */
	public static boolean checkMeasures(TestDetailRecord testDetail, Collection<TextPattern> measures, boolean invert) {
		if (CollectionUtils.isEmpty(measures)) {
			return true;
		}

		boolean matchesMetrics = false;
		Set<String> metricIds = testDetail.getMetricIds();

		for (TextPattern entry : measures) {
			for (String metricId : metricIds) {
				if (entry.matches(metricId)) {
					matchesMetrics = true;
					// This break only leaves the metric loop; the check below also leaves the
					// pattern loop.
					break;
				}
			}

			if (matchesMetrics) {
				break;
			}
		}

		if (invert) {
			return !matchesMetrics;
		} else {
			return matchesMetrics;
		}
	}

	/**
	 * Checks, that measure matches specified patterns.
	 * 
	 * @param measure
	 * @param measures
	 * @param invert
	 * @return True if all pattern ok, False otherwise.
	 */
	public static boolean checkMeasures(TestMeasureRecord measure, Collection<TextPattern> measures, boolean invert) {
		if (CollectionUtils.isEmpty(measures)) {
			return true;
		}

		boolean matchesMetrics = false;
		// Patterns are matched against the "group - name" text built by MeasureUtil.
		String measureText = MeasureUtil.getMeasureDescription(measure.getMetricGroup(), measure.getMeasureName());

		for (TextPattern entry : measures) {
			if (entry.matches(measureText)) {
				matchesMetrics = true;
				break;
			}
		}

		if (invert) {
			return !matchesMetrics;
		} else {
			return matchesMetrics;
		}
	}

}

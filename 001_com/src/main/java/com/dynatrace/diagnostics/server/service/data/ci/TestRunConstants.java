/*
 * Collects the XML element and attribute names, JSON property names and REST query parameter names
 * used by the test run DTOs, so the serialized names and the query handling share one definition.
 * TestMeasureRestDTO, TestResultRestDTO and TestRunDetailLevel read them through static imports.
 * The class only holds constants and cannot be instantiated.
 */
package com.dynatrace.diagnostics.server.service.data.ci;

/**
 * Static content for Test Run definition.
 *
 */
public final class TestRunConstants {

	/** Disabled default constructor, as class is never instantiated. */
	private TestRunConstants() {
	}

	// ** General structure elements **
	public static final String ELEMENT_TEST_RUN = "testRun";
	/**
	 * The plural element names are also the old detail-level names that
	 * TestRunDetailLevel.fromString accepts, so changing them changes which query values are
	 * understood.
	 */
	public static final String ELEMENT_TEST_RUNS = "testRuns";
	public static final String ELEMENT_TEST_RESULT = "testResult";
	public static final String ELEMENT_TEST_RESULTS = "testResults";
	/**
	 * TestResultRestDTO writes each measure as a "measure" XML element and the whole list as the
	 * "measures" JSON property.
	 */
	public static final String ELEMENT_TEST_MEASURE = "measure";
	public static final String ELEMENT_TEST_MEASURES = "measures";

	public static final String ATTRIBUTE_HREF = "href";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_MESSAGE = "message";

	// ** TestResultObject related stuff **
	public static final String ATTRIBUTE_TEST_NAME = "name";
	/**
	 * Some values repeat across groups, such as "name" for both tests and measures. This works
	 * because each applies to a different element.
	 */
	public static final String ATTRIBUTE_TEST_CATEGORY = "category";
	public static final String ATTRIBUTE_TEST_PLATFORM = "platform";
	public static final String ATTRIBUTE_TEST_STATUS = "status";
	public static final String ATTRIBUTE_TEST_VERSION_BUILD = "versionBuild";
	public static final String ATTRIBUTE_TEST_VERSION_MAJOR = "versionMajor";
	public static final String ATTRIBUTE_TEST_VERSION_MINOR = "versionMinor";
	public static final String ATTRIBUTE_TEST_VERSION_MILESTONE = "versionMilestone";
	public static final String ATTRIBUTE_TEST_VERSION_REVISION = "versionRevision";
	public static final String ATTRIBUTE_TEST_MARKER = "marker";
	public static final String ATTRIBUTE_TEST_SESSION = "session";
	public static final String ATTRIBUTE_TEST_SESSION_ID = "sessionId";

	/**
	 * Deprecated and package-private, so only code in this package can still refer to it.
	 */
	@Deprecated
	static final String LOAD_TEST_NAME = "loadTestName";		// legacy element name

	public static final String ATTRIBUTE_TEST_ADDITIONAL_METADATA = "additionalMetaData";
	public static final String ATTRIBUTE_SYSTEM_PROFILE = "systemProfile";

	public static final String ATTRIBUTE_TEST_RUN_CREATION_MODE = "creationMode";

	public static final String ATTRIBUTE_TEST_START_TIME = "startTime";
	/**
	 * Lowercase spelling; this is the attribute name written for TestResultRestDTO.execTime.
	 */
	public static final String ATTRIBUTE_TEST_EXEC_TIME = "exectime";
	public static final String ATTRIBUTE_TEST_PACKAGE = "package";

	public static final String ATTRIBUTE_TEST_NUMBER_PASSED = "numPassed";
	public static final String ATTRIBUTE_TEST_NUMBER_FAILED = "numFailed";
	public static final String ATTRIBUTE_TEST_NUMBER_VOLATILE = "numVolatile";
	public static final String ATTRIBUTE_TEST_NUMBER_IMPROVED = "numImproved";
	public static final String ATTRIBUTE_TEST_NUMBER_DEGRADED = "numDegraded";
	public static final String ATTRIBUTE_TEST_NUMBER_INVALIDATED = "numInvalidated";

	// ** TestMeasureObject related stuff **
	public static final String ATTRIBUTE_MEASURE_NAME = "name";
	/**
	 * Each of these is bound to the matching field of TestMeasureRestDTO, so changing a value
	 * renames that XML attribute in every response.
	 */
	public static final String ATTRIBUTE_MEASURE_METRIC_GROUP = "metricGroup";
	public static final String ATTRIBUTE_MEASURE_VALUE = "value";
	public static final String ATTRIBUTE_MEASURE_UNIT = "unit";
	public static final String ATTRIBUTE_MEASURE_EXPECTED_MIN = "expectedMin";
	public static final String ATTRIBUTE_MEASURE_EXPECTED_MAX = "expectedMax";
	public static final String ATTRIBUTE_MEASURE_NUMBER_FAILED_OR_INVALIDATED_RUNS = "numFailingOrInvalidatedRuns";
	public static final String ATTRIBUTE_MEASURE_NUMBER_VALID_RUNS = "numValidRuns";
	public static final String ATTRIBUTE_MEASURE_NUMBER_IMPROVED_RUNS = "numImprovedRuns";
	public static final String ATTRIBUTE_MEASURE_NUMBER_DEGRADED_RUNS = "numDegradedRuns";
	public static final String ATTRIBUTE_MEASURE_NUMBER_VIOLATION_PERCENTAGE = "violationPercentage";

	/** **  QUERY PARAMETERS  **  */
	public static final String QUERY_PARAM_START_TIME = ATTRIBUTE_TEST_START_TIME;
	/**
	 * Start time, category and status reuse their attribute constants, so those query parameters
	 * always match the attribute names; the remaining parameters exist only as query names.
	 */
	public static final String QUERY_PARAM_END_TIME = "endTime";
	public static final String QUERY_PARAM_LAST_N = "lastNTestruns";
	public static final String QUERY_PARAM_LAST_N_BUILDS = "lastNBuilds";
	public static final String QUERY_PARAM_CATEGORY = ATTRIBUTE_TEST_CATEGORY;
	public static final String QUERY_PARAM_EXTEND = "extend";
	public static final String QUERY_PARAM_STATUS = ATTRIBUTE_TEST_STATUS;

	// possible params for QUERY_PARAM_EXTEND
	public static final String QUERY_PARAM_EXTEND_VALUE_RUNS = "runs";
	/**
	 * These equal the current names of the TestRunDetailLevel values, so an extend value can be
	 * passed straight to TestRunDetailLevel.fromString.
	 */
	public static final String QUERY_PARAM_EXTEND_VALUE_RESULTS = "results";
	public static final String QUERY_PARAM_EXTEND_VALUE_MEASURES = "measures";
}

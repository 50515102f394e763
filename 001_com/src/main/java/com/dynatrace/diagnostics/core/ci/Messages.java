/*
 * Holds localized message strings as public static fields, which Eclipse NLS fills in once, when
 * the class loads, from the properties bundle named by BUNDLE_NAME. Each field is matched to the
 * bundle key with the same name.
 */
package com.dynatrace.diagnostics.core.ci;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that NLS resolves through the class loader of Messages.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.ci.messages"; //$NON-NLS-1$

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
		// Do not instantiate
	}

	/**
	 * These fields stay public and non-final because NLS assigns them by reflection using the
	 * field name. Renaming a field without renaming its key in the bundle breaks that lookup.
	 */
	public static String TestRecordIncidentUtils_CONSECUTIVE_FAILING_RUNS_DESCRIPTION;

	public static String TestRecordIncidentUtils_METADATA_KEY_VALUE_WITH_NEWLINE;

	public static String TestRecordIncidentUtils_METADATA_STRING;

	public static String TestRecordIncidentUtils_TEST_STATUS_DEGRADED;

	public static String TestRecordIncidentUtils_TEST_STATUS_FAILED;

	public static String TestRecordIncidentUtils_TEST_STATUS_IMPROVED;

	public static String TestRecordIncidentUtils_TEST_STATUS_PARTLY_DEGRADED;

	public static String TestRecordIncidentUtils_TEST_STATUS_PARTLY_IMPROVED;

	public static String TestRecordIncidentUtils_TEST_STATUS_STRING_WITH_TEST_NAME_AND_TEST_STATUS;

	public static String TestRecordIncidentUtils_TEST_STATUS_VOLATILE;

	public static String TestRecordIncidentUtils_VERSION_MILESTONE;

	public static String TestRecordIncidentUtils_VIOLATION_DEGRADING_VALUE_WITH_EXPECTATION;

	public static String TestRecordIncidentUtils_VIOLATION_DESCRIPTION_DEGRADING_RUNS;

	public static String TestRecordIncidentUtils_VIOLATION_DESCRIPTION_IMPROVING_RUNS;

	public static String TestRecordIncidentUtils_VIOLATION_IMPROVING_VALUE_WITH_EXPECTATION;

	public static String TestRecordIncidentUtils_VOLATILITY_RUNS_DESCRIPTION;

	public static String TestStatus_STATUS_DEGRADED;

	public static String TestStatus_STATUS_FAILED;

	public static String TestStatus_STATUS_IMPROVED;

	public static String TestStatus_STATUS_INVALIDATED;

	public static String TestStatus_STATUS_PASSED;

	public static String TestStatus_STATUS_VOLATILE;
	/**
	 * The test type display names follow the same rule: each field name must equal a key in the
	 * bundle.
	 */
	public static String TestType_NAME_LOAD_TESTS;
	public static String TestType_NAME_PERFORMANCE_TESTS;
	public static String TestType_NAME_UI_DRIVEN_TESTS;
	public static String TestType_NAME_UNIT_TESTS;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}

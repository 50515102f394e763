/*
 * Exposes localized message strings as public static fields that the NLS library fills from the
 * properties bundle named below when the class is first loaded.
 */
package com.dynatrace.diagnostics.core.ci.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Bundle base name from which NLS locates the properties file; its keys are matched against
	 * the field names of this class.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.ci.util.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Each field's name must equal a key in the bundle, because NLS assigns values by field name;
	 * renaming a field without renaming the key loses its text.
	 */
	public static String VersionUtil_VERSION_MILESTONE;

	/**
	 * These status texts are the parts that TestExecutionDTOUtil combines into a test summary.
	 */
	public static String TestExecutionDTOUtil_TEST_STATUS_DEGRADED;
	public static String TestExecutionDTOUtil_TEST_STATUS_FAILED;
	public static String TestExecutionDTOUtil_TEST_STATUS_IMPROVED;
	public static String TestExecutionDTOUtil_TEST_STATUS_PARTLY_DEGRADED;
	public static String TestExecutionDTOUtil_TEST_STATUS_PARTLY_IMPROVED;
	public static String TestExecutionDTOUtil_TEST_STATUS_STRING_WITH_TEST_NAME_AND_TEST_STATUS;
	public static String TestExecutionDTOUtil_TEST_STATUS_VOLATILE;

	public static String TestMeasureUtil_CONSECUTIVE_FAILED_RUNS_DESCRIPTION;
	public static String TestMeasureUtil_VIOLATION_DEGRADING_VALUE_WITH_EXPECTATION;
	public static String TestMeasureUtil_VIOLATION_IMPROVING_VALUE_WITH_EXPECTATION;
	public static String TestMeasureUtil_VIOLATION_DESCRIPTION_DEGRADED_RUNS;
	public static String TestMeasureUtil_VIOLATION_DESCRIPTION_IMPROVED_RUNS;
	public static String TestMeasureUtil_VOLATILITY_RUNS_DESCRIPTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}

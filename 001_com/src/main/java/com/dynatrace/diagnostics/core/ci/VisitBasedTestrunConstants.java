package com.dynatrace.diagnostics.core.ci;

/**
 * Interface fields are implicitly static and final, so these names cannot be reassigned.
 */
public interface VisitBasedTestrunConstants {
	
	/**
	 * a property name for a unique test name
	 */
	public static String PARAMETER_TEST_NAME = "testName";

	/**
	 * a property name for an identifier that is unique within the testName.
	 */
	public static String PARAMETER_TEST_RUN_ID = "testRunID";

	/**
	 * Optional parameter to specify if the Test was successful or failed
	 */
	public static String PARAMETER_TEST_SUCCESS = "testRunSuccess";

}

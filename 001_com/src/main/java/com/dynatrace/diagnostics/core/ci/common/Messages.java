/*
 * Holds localized labels for test status, test category, measure trend and test result. Eclipse
 * NLS fills each public static String field from the bundle entry whose key equals the field name,
 * so renaming a field without renaming its key leaves that label unfilled.
 */
package com.dynatrace.diagnostics.core.ci.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that NLS.initializeMessages reads when the class first
	 * loads.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.ci.common.messages"; //$NON-NLS-1$

	//TestStatus
	public static String TestStatus_FAILED;
	public static String TestStatus_INVALIDATED;
	public static String TestStatus_VOLATILE;
	public static String TestStatus_DEGRADED;
	public static String TestStatus_IMPROVED;
	public static String TestStatus_MISSING;
	public static String TestStatus_OK;
	
	//TestCategory
	public static String TestCategory_UNIT_TESTS;
	public static String TestCategory_UI_DRIVEN_TESTS;
	public static String TestCategory_PERFORMANCE_TESTS;
	public static String TestCategory_LOAD_TESTS;
	public static String TestCategory_WEB_API_TESTS;
	public static String TestCategory_EXTERNAL_TESTS;
	
	//TestMeasureTrend
	public static String TestMeasureTrend_UNKNOWN;
	public static String TestMeasureTrend_DEGRADING;
	public static String TestMeasureTrend_CONSTANT;
	public static String TestMeasureTrend_IMPROVING;
	
	//TestResult
	public static String TestResult_FAILED;
	public static String TestResult_INVALIDATED;
	public static String TestResult_PASSED;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only holds static fields, so it is never instantiated.
	 */
	private Messages() {
	}
}

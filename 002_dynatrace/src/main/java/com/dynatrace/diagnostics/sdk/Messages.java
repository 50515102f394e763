/*
 * Holds status-line texts for table rows as static string fields that the Eclipse NLS static
 * initializer fills from the messages resource bundle, matching each field name to a bundle key.
 */
package com.dynatrace.diagnostics.sdk;

import org.eclipse.osgi.util.NLS;

/**
 * UI messages for dynaTrace.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.messages"; //$NON-NLS-1$

	public static String ClientUtils_STATUS_LINE_TEXT_MULTIPLE_ROWS_VISIBLE_IN_ACTIVE_TABLE;
	public static String ClientUtils_STATUS_LINE_TEXT_MULTIPLE_SELECTED_ROWS_IN_ACTIVE_TABLE;
	public static String ClientUtils_STATUS_LINE_TEXT_SINGLE_SELECTED_ROW_IN_ACTIVE_TABLE;
	public static String ClientUtils_STATUS_LINE_TEXT_SINGLE_VISIBLE_ROW_IN_ACTIVE_TABLE;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

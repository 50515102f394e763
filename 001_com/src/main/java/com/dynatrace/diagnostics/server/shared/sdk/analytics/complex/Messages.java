package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import org.eclipse.osgi.util.NLS;

/**
 * Holds localized summary names that NLS fills at class load from the messages bundle, matching
 * each public static field name to a bundle key.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.sdk.analytics.complex.messages"; //$NON-NLS-1$
	
	public static String AndConditionFilter_AND_CONDITION_SUMMARY_NAME;
	public static String OrConditionFilter_OR_CONDITION_FILTER_SUMMARY_NAME;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {}
	

}

/*
 * Holds localized message strings. When the class loads, NLS fills each public static String from
 * the named resource bundle, matching keys to field names.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum.messages"; //$NON-NLS-1$
	public static String CasUemDimensionFilterCriterion_CAS_UEM_DIMENSIONS_FILTER_DESCRIPTION;
	public static String DCRumDimensionFilterCriterion_SUMMARY;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}

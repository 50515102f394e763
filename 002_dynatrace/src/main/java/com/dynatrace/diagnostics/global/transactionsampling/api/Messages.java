package com.dynatrace.diagnostics.global.transactionsampling.api;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package; NLS fills each field from the same-named key of the bundle.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.global.transactionsampling.api.messages"; //$NON-NLS-1$

	public static String ApiRuleApplicator_DEFAULT_API_NAME;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

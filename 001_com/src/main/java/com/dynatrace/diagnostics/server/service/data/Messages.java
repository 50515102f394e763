/*
 * Eclipse NLS message holder: the static block fills each public static String field from the
 * properties bundle entry whose key equals the field name.
 */
package com.dynatrace.diagnostics.server.service.data;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.service.data.messages"; //$NON-NLS-1$
	public static String RESTCallRestriction_MAXIMUM_CALLS_REACHED;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated, since it holds only static
	 * fields.
	 */
	private Messages() {
	}
}

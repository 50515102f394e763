/*
 * Holds localized message strings, which NLS fills from the named properties bundle when the class
 * loads.
 */
package com.dynatrace.diagnostics.server.shared.webservices;

import org.eclipse.osgi.util.NLS;

/**
 * NLS entry
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.webservices.messages"; //$NON-NLS-1$

	/**
	 * Assigned by NLS from the bundle key of the same name.
	 */
	public static String GenericTypedResponseBuilder_UNSUPPORTED_TYPE_EXTENSION;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

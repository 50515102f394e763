/*
 * Exposes localized incident texts as public static strings, filled from the package messages
 * bundle when the class is initialized.
 */
package com.dynatrace.diagnostics.server.interfaces.oop;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of this package
 *
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME= "com.dynatrace.diagnostics.server.interfaces.oop.messages"; //$NON-NLS-1$
	public static String OOPAnalyzerClient_INCIDENT_INCOMPATIBLE_ANALYZER_VERSION_DETECTED;
	public static String OOPAnalyzerClient_INCIDENT_INCOMPATIBLE_VERSION_WITH_SERVER_AND_ANALYZER_VERSION;
	static {
		// NLS assigns each bundle value to the static field whose name matches its key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

/*
 * Localized message strings for this package, filled in by NLS from the named bundle when the
 * class loads. Each public static field takes the value of the bundle key with the same name.
 */
package com.dynatrace.diagnostics.server.interfaces;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.interfaces.messages";
	public static String IntegrableServer_EXCEPTION_MESSAGE_MAX_NUMBER_OF_MEMORY_DUMPS_FOR_AGENT_EXCEEDED;
	public static String IntegrableServer_EXCEPTION_MESSAGE_MAX_NUMBER_OF_SAMPLINGS_FOR_AGENT_EXCEEDED;
	public static String IntegrableServer_EXCEPTION_MESSAGE_MAX_NUMBER_OF_THREAD_DUMPS_FOR_AGENT_EXCEEDED;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

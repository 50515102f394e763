/*
 * Holds localized strings that NLS fills from the messages bundle when the class loads.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling;

import org.eclipse.osgi.util.NLS;

/** provides localized text */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.interfaces.sampling.messages"; //$NON-NLS-1$

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}


	/**
	 * Pattern that SamplingTaskParams fills with an agent name and its process id.
	 */
	public static String SamplingTaskParams_AGENT_NAME_WITH_PROCESS_ID;

	public static String SAMPLING_SESSION_UNSUPPORTED;
}

/*
 * Holds the translated names of the check-all and uncheck-all actions, set from a properties
 * bundle when the class first loads.
 */
package com.dynatrace.diagnostics.sdk.ui.components.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.ui.components.internal.messages"; //$NON-NLS-1$
	public static String CheckboxTableController_ACTION_CKECK_ALL;
	public static String CheckboxTableController_ACTION_UNCHECK_ALL;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

/*
 * Loads this package's message bundle into the class through Eclipse NLS when the class is first
 * initialized.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.realtime.export.messages"; //$NON-NLS-1$
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
}

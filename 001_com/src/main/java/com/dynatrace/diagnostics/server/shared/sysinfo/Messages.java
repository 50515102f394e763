/*
 * Holds localized text: the static block has Eclipse NLS fill each public static String field from
 * the bundle named by BUNDLE_NAME, matching keys to field names.
 */
package com.dynatrace.diagnostics.server.shared.sysinfo;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.sysinfo.messages"; //$NON-NLS-1$

	public static String SysInfoPackageBuilder_PROGRESS_MESSAGE_FILENAME_FILESIZE;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

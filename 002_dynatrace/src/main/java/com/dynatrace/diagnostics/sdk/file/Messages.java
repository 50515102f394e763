/*
 * Holds this package's localized texts as static fields, which NLS fills from the messages bundle
 * when the class loads.
 */
package com.dynatrace.diagnostics.sdk.file;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.file.messages"; //$NON-NLS-1$
	/**
	 * NLS fills each field whose name matches a key in the bundle.
	 */
	public static String Unpacker_FAILED_UNZIP_FILE_ERROR_MESSAGE;
	public static String Unpacker_FAILED_UNPACK_PACK200_FILLE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

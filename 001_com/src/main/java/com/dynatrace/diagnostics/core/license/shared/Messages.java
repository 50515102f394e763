/*
 * Holds the localized texts for the license-limit errors that LicenseAssignmentManager throws. The
 * static block fills these public fields from the messages bundle through Eclipse NLS and also
 * passes the class to initializeEnglishMessages, which the manager pairs with englishify.
 */
package com.dynatrace.diagnostics.core.license.shared;

import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.license.shared.messages"; //$NON-NLS-1$

	public static String LicenseAssignmentManager_MAX_LICENSE_COUNT_FOR_WINDOWS_REACHED;
	public static String LicenseAssignmentManager_MAX_LICENSE_COUNT_REACHED;
	public static String LicenseAssignmentManager_NO_LICENSES_AVAILABLE;
	public static String LicenseAssignmentManager_NO_LICENSES_FOR_WINDOWS_AVAILABLE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		LocalizedServerStringsUtil.initializeEnglishMessages(Messages.class);
	}

	private Messages() {
	}
}

/*
 * Declares the package's text fields and has Eclipse NLS fill them from the messages bundle when
 * the class loads.
 */
package com.dynatrace.diagnostics.global;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package; NLS fills each field from the same-named key of the bundle.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle. Each key in it must equal the name of a public static
	 * String field here to be loaded.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.global.messages"; //$NON-NLS-1$

	public static String ApplicationUEMConfiguration_DEFAULT_ACTION_GROUPS_INFO;
	public static String ClientServerConstants_SEVERITY_INFORMATIONAL;
	public static String ClientServerConstants_SEVERITY_SEVERE;
	public static String ClientServerConstants_SEVERITY_WARNING;
	public static String ConnectionStatusResponse_CONNECTION_ERROR;
	public static String ConnectionStatusResponse_CONNECTION_UNTESTED;
	public static String ConnectionStatusResponse_HTTP_RESPONSE;
	public static String ConnectionStatusResponse_LOGIN_ERROR;
	public static String ConnectionStatusResponse_LOGIN_ERROR_NO_USER_NAME_PROVIDED;
	public static String ConnectionStatusResponse_SUCCESSFULLY_CONNECTED_STATUS;
	public static String ConnectionStatusResponse_VERSION_CHECK_ERROR;

	static {
		// Runs once at class load, so the fields are filled before any code can read them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

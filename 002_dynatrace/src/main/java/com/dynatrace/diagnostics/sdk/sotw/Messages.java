package com.dynatrace.diagnostics.sdk.sotw;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package; NLS fills each field from the same-named key of the bundle.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.sotw.messages"; //$NON-NLS-1$

	public static String ActionGroupsSection_NAME_ACTION_NAME;
	public static String ActionGroupsSection_NAME_CHANNEL;
	public static String ActionGroupsSection_NAME_SOURCE_PAGE;
	public static String ActionGroupsSection_NAME_TARGET_PAGE;
	public static String ActionGroupsSection_NAME_XML_REQUEST;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

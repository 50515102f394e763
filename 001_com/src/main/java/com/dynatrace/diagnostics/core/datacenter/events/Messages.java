/*
 * Exposes localized message strings as public static fields that the Eclipse NLS class fills in
 * from the named resource bundle when this class is first loaded.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.datacenter.events.messages";

	/**
	 * Each field gets the bundle entry whose key matches its name exactly, so renaming a field
	 * requires renaming its bundle key.
	 */
	public static String EndUserMobileActionEventRecord_COUNT_LIMIT;
	public static String EndUserMobileActionEventRecord_ERROR_READING;
	public static String EndUserMobileActionEventRecord_NOT_SENT;
	public static String EndUserMobileActionEventRecord_NOT_SUPPORTED;
	public static String EndUserMobileActionEventRecord_NOT_YET_LOADED;
	public static String EndUserMobileActionEventRecord_OVERSIZE;
	public static String EndUserMobileActionEventRecord_REGULAR;
	public static String EndUserMobileActionEventRecord_UNKNOWN;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
	}
}

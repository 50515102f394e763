/*
 * Holds localized action center message texts. The static initializer passes the bundle name and
 * this class to NLS.initializeMessages, which assigns each public static String field the bundle
 * value whose key equals the field name.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.actioncenter.messages"; //$NON-NLS-1$

	/**
	 * The field names are the bundle keys, so renaming a field needs the same change in the
	 * properties bundle; otherwise NLS fills the field with a missing-message text.
	 */
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_CONNECTED_STATE_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_COULD_NOT_CONNECT_STATE_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_DISCONNECTED_STATE_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_INCOMPATIBLE_SCHEMA_STATE_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_MIGRATING_STATE_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_MIGRATION_FAILED_STATE_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_MISSING_SCHEMA_STATE_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_MIGRATION_NEEDED_STATE_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_PERMISSION_CHECK_FAILED_MESSAGE;
	public static String ActionCenterCheck_PERFORMANCE_WAREHOUSE_OTHER_SERVER_CONNECTED_MESSAGE;
	public static String ActionCenterCheck_SYNCHRONIZING_SYSPROFILES_PWH;	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private so that no instances are made; only the static fields are used.
	 */
	private Messages() {
	}
}

/*
 * Loads the localized texts of this package into public static fields once, when the class is
 * initialized. NLS fills each field from the bundle key with exactly the same name, so renaming a
 * field also needs that key renamed in the bundle. The private constructor keeps the class from
 * being instantiated; callers read the fields directly.
 */
package com.dynatrace.diagnostics.global.configuration;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package; NLS fills each field from the same-named key of the bundle.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, which NLS looks up with the usual locale suffixes.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.global.configuration.messages"; //$NON-NLS-1$

	public static String DAY_UNIT_PLURAL;
	public static String DAY_UNIT_SINGULAR;
	public static String GomezConvergenceConfig_DEFAULT_URL;
	public static String HOUR_UNIT_PLURAL;
	public static String HOUR_UNIT_SINGULAR;
	public static String LicenseReservationTechnology_NAME_BROWSER;
	public static String LicenseReservationTechnology_NAME_HADOOP;
	public static String LicenseReservationTechnology_NAME_HOST_MONITORING;
	public static String LicenseReservationTechnology_NAME_JAVA;
	public static String LicenseReservationTechnology_NAME_MESSAGE_BROKER;
	public static String LicenseReservationTechnology_NAME_NATIVE;
	public static String LicenseReservationTechnology_NAME_NODE_JS;
	public static String LicenseReservationTechnology_NAME_NO_SQL;
	public static String LicenseReservationTechnology_NAME_PHP;
	public static String LicenseReservationTechnology_NAME_WEB_SERVER;
	public static String LicenseReservationTechnology_NAME_WOSIS;
	public static String LicenseReservationTechnology_NAME_ZOS;
	public static String MILLISECOND_UNIT_PLURAL;
	public static String MILLISECOND_UNIT_SINGULAR;
	public static String MINUTE_UNIT_PLURAL;
	public static String MINUTE_UNIT_SINGULAR;
	public static String MONTH_UNIT_PLURAL;
	public static String MONTH_UNIT_SINGULAR;
	public static String SECOND_UNIT_PLURAL;
	public static String SECOND_UNIT_SINGULAR;
	public static String WEEK_UNIT_PLURAL;
	public static String WEEK_UNIT_SINGULAR;

	static {
		// Runs once when the class is initialized, so the fields are filled before any caller can
		// read them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

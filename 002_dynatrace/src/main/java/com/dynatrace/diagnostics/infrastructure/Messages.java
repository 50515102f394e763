/*
 * Holds the localized texts of the infrastructure package. The static block has Eclipse NLS load
 * the bundle named by BUNDLE_NAME and assign each public static String field the value stored
 * under the key of the same name. Reading any field triggers class initialization, so the texts
 * are always loaded before first use.
 */
package com.dynatrace.diagnostics.infrastructure;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of this package; NLS fills each field from the same-named key of the bundle.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle on the class path; if it no longer matches the bundle's
	 * location, no field gets its text.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.infrastructure.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal its bundle key exactly; a renamed field no longer finds its text
	 * and NLS gives it a missing-message text instead.
	 */
	public static String CmdbConfigManager_DESCRIPTION_DYNATRACE_COLLECTOR_HOST;
	public static String CmdbConfigManager_DESCRIPTION_DYNATRACE_SERVER_HOST;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_AIX;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_HPUX;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_LINUX;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_SOLARIS;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_WINDOWS;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_ZLINUX;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_ZOS;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_VHOST;
	public static String CmdbConfigManager_DESCRIPTION_HOSTS_VMWARE;
	public static String CmdbConfigManager_DESCRIPTION_PERFORMANCE_WAREHOUSE_HOST;
	public static String CmdbConfigManager_DYNATRACE_COLLECTOR_NAME;
	public static String CmdbConfigManager_DYNATRACE_PERFORMANCE_WAREHOUSE_NAME;
	public static String CmdbConfigManager_DYNATRACE_SERVER_NAME;
	public static String CmdbConfigManager_PERFORMANCE_WAREHOUSE_HOST_GROUP_DESCRIPTION;
	public static String DefaultHostLabel_DESCRIPTION_HOSTS_AMAZON_CLOUD;
	public static String DefaultHostLabel_DESCRIPTION_HOSTS_EC2_CLOUD;
	public static String DefaultHostLabel_DESCRIPTION_HOSTS_HYPER_V;
	public static String DefaultHostLabel_DESCRIPTION_HOSTS_VIRTUAL_BOX;
	public static String DefaultHostLabel_DESCRIPTION_HOSTS_XEN;

	static {
		// Runs once, at class initialization, and fills every public static String field at once.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because the class only carries static fields and is never instantiated.
	 */
	private Messages() {
	}
}

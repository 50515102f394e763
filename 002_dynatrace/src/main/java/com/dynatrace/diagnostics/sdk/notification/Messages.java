/*
 * Holds localized texts for the rule action configuration choices. The static initializer loads
 * them once from the messages bundle into the public static fields.
 */
package com.dynatrace.diagnostics.sdk.notification;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.notification.messages"; //$NON-NLS-1$

	/**
	 * NLS fills each field with the bundle entry whose key matches the field name.
	 */
	public static String RuleActionConfig_RAISE_POINT_INCIDENT_BEGIN;
	public static String RuleActionConfig_RAISE_POINT_INCIDENT_BEGIN_AND_END;
	public static String RuleActionConfig_RAISE_POINT_INCIDENT_END;
	public static String RuleActionConfig_SMART_RAISE_POINT_HEALTHY;
	public static String RuleActionConfig_SMART_RAISE_POINT_UNHEALTHY;
	public static String RuleActionConfig_SMART_RAISE_POINT_UNHEALTHY_HEALTHY;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

/*
 * Loads the analytics data provider's localized texts: the static block has NLS fill each public
 * static String field from the bundle's entry under the field's name.
 */
package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.messages"; //$NON-NLS-1$

	/**
	 * Renaming a field needs the same key renamed in the bundle.
	 */
	public static String AnalyticsPortletDataProvider_ANALYZING_DATA_REQUEST_DESCRIPTION;
	public static String AnalyticsPortletDataProvider_REFRESHING_PORTLET_EVENT_DESCRIPTION;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}

package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

/**
 * Portlet config class for session portlets.
 * Declares the proper data model config.
 * 
 *
 */
public class SessionsPortletConfig extends AnalyticsPortletConfig<PurePathSessionInfo, SessionsDataModelConfig> {
	
	/**
	 * Creates a sessions portlet config with the given portlet type.
	 * @param aType
	 * 						portlet type
	 */
	public SessionsPortletConfig(PortletTypeInterface aType) {
		super(aType);
	}

	
	/**
	 * Gets the sessions portlet summary.
	 */
	public String getSummary() {
		// The summary is derived from the source reference, so it changes whenever that reference
		// changes.
		return getServerSummary(getSourceReference());
	}
	
}

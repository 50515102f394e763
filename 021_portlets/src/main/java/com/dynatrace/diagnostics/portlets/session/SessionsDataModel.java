package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

/**
 * Data model for the session list.
 *
 */
public class SessionsDataModel extends AnalyticsDataModel<StoredSessionMetaData>{

}

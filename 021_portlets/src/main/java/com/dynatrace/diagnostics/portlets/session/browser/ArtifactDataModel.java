package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

/**
 * Contains the data model for the artifact browser
 */
public class ArtifactDataModel extends AnalyticsDataModel<StoredSessionMetaData> {
}

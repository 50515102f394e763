/*
 * Narrows the stored-session analytics model config so that callers get its table configuration
 * back as an ArtifactTableConfig.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

public class ArtifactDataModelConfig extends AnalyticsDataModelConfig<StoredSessionMetaData> {

	public ArtifactDataModelConfig(ArtifactTableConfig tableConfiguration) {
		super(tableConfiguration);
	}

	/**
	 * The cast relies on the table configuration being the ArtifactTableConfig passed to the
	 * constructor.
	 */
	@Override
	public ArtifactTableConfig getTableConfiguration() {
		return (ArtifactTableConfig) super.getTableConfiguration();
	}
}

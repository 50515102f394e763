package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

/**
 * The PurePaths of the dashlet. The selected paths stay a subset of the paths in the table: the
 * base model drops selected paths that are no longer in the data when new data is set
 * (FullFeaturedDataModel.synchronizeStateCollections).
 */
public class PurePathDataModel extends AnalyticsDataModel<PathInfo> {
}

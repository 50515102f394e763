package com.dynatrace.diagnostics.portlets.realtime;

import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

/**
 * DataModel for TransformationInfo objects.
 */
public class DeployedSensorsModel extends AnalyticsDataModel<TransformationInfo> {

}

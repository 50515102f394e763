package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;

/**
 * The data model settings of a diagnostics dashlet.
 */
public class DiagnosticsDataModelConfig extends DataModelConfig {
}

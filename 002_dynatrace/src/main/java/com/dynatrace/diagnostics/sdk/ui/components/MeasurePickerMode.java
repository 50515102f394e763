package com.dynatrace.diagnostics.sdk.ui.components;

/**
 * What a measure picker offers: all measures, also those not yet configured, only configured
 * measures, or only the measures incidents are based on.
 */
public enum MeasurePickerMode {
	ALL, ALL_MEASURES, MEASURE_CONFIGURATIONS_ONLY, INCIDENTS_ONLY
}

package com.dynatrace.diagnostics.server.shared.chartprocessing;

/**
 * The kind of a chart source. Serializers store it by its ordinal.
 */
public enum ChartSourceType {
	MEASURE, INCIDENT_RULE, ALL_INCIDENTS, ALL_API_MEASURES, SMART_INCIDENTS, BUSINESS_TRANSACTION;

	public static ChartSourceType fromOrd(int ord) {
		return values()[ord];
	}
}

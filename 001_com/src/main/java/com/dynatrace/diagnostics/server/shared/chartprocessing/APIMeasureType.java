package com.dynatrace.diagnostics.server.shared.chartprocessing;

/**
 * The time measure of the API measures a chart shows. Serializers store it by its ordinal.
 */
public enum APIMeasureType {
	APIExecutionTime, APICPUExecutionTime, APISyncTime, APIWaitTime, Unfiltered;

	public static APIMeasureType fromOrd(int ord) {
		return values()[ord];
	}
}

package com.dynatrace.diagnostics.core.dcrum;

/**
 * Common supertype of both dimension data interfaces. DimensionType tells the two kinds apart.
 */
public interface DCRumDimensionData {

	/**
	 * The kind of DCRum dimension data.
	 */
	public static enum DimensionType {
		DCRUM_DIMENION, CAS_UEM_DIMENION
	}
}

/*
 * Accepts a measure identifier so the repository can add it as a dynamic measure or update it.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public interface DynamicMeasureSupportInterface {

	void repositoryAddOrUpdateDynamicMeasure(UniqueMeasureIdentifierInterface ref);
	
}

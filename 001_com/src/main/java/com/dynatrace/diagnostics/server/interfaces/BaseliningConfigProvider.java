/*
 * Reads and saves the baselining configuration per splitting for one measure, keyed by its unique
 * measure identifier.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public interface BaseliningConfigProvider {
	
	public BaseliningConfigurationPerSplitting readBaselineSettings(UniqueMeasureIdentifierInterface umi);
	
	public void saveBaselineSettings(UniqueMeasureIdentifierInterface umi, BaseliningConfigurationPerSplitting cfg);
}

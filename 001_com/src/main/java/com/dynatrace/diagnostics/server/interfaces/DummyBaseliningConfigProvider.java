/*
 * No-op baselining provider: every measure reads the shared default configuration, and saves are
 * discarded, so nothing is stored.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public class DummyBaseliningConfigProvider implements BaseliningConfigProvider {

	@Override
	public BaseliningConfigurationPerSplitting readBaselineSettings(UniqueMeasureIdentifierInterface umii) {
		// Returns the same DEFAULT object for any identifier, since the argument is not used.
		return BaseliningConfigurationPerSplitting.DEFAULT;
	}

	@Override
	public void saveBaselineSettings(UniqueMeasureIdentifierInterface umii, BaseliningConfigurationPerSplitting splitting) {
	}

}

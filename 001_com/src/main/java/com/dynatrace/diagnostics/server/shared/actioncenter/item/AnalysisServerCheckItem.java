/*
 * Rates a negative analysis server memory value as a problem: a warning on non-production or SaaS
 * licenses, otherwise an error.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.server.shared.LicenseResult;

public class AnalysisServerCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.ANALYSIS_SERVER;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		Long analysisServerMem = displayItemData.getAnalysisServerMem();
		// Null, zero and positive values, and the unchecked marker -2, report nothing; e.g. -1
		// (unavailable) goes on to the license check.
		if (analysisServerMem == null || analysisServerMem >= 0 || analysisServerMem == ANALYSIS_SERVER_UNCHECKED) {
			return;
		}

		LicenseResult license = displayItemData.getLicenseResult();
		if (!license.isProduction() || license.isSaas()) {
			warnings++;
		} else {
			errors++;
		}
	}

}

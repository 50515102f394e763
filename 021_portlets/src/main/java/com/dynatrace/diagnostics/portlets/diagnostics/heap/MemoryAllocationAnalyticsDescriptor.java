/*
 * Declares that memory-allocation analytics support special APIs and lists five of them, building
 * the inherited supportedApis array on the first call and returning that same array afterwards.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.heap;

import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class MemoryAllocationAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public boolean supportsSpecialApis() {
		return true;
	}

	@Override
	public String[] getSupportedSpecialApis() {
		if (supportedApis == null)
			supportedApis = new String[] { "Memory", "Map", "Collection", ".NET Memory", ".NET Collection" };

		return supportedApis;
	}
}

/*
 * Declares two boolean flag queries: one global, and one asked per source reference.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;

public interface FlagProvider {
	boolean isZeroDashboardSupport();
	boolean isFreeTrial(AbstractSourceReference sourceReference);
}

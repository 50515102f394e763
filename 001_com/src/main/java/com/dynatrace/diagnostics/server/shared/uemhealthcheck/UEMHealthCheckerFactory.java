/*
 * Builds a UEMHealthChecker by passing every argument straight to its constructor, so the same
 * null checks on the system profile and exhaustion provider apply, and each call returns a new
 * checker with its own thread pool.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;

public class UEMHealthCheckerFactory {

	public UEMHealthChecker createHealthChecker(final ApplicationConfig systemProfile, final LicenseResult licenseResult, final AgentInfoProvider agentInfoProvider, final ApplicationExhaustionProvider exhaustionProvider,
			final DocLinkProvider docProvider, final ProgressChangeCallback progressChangeCallback, final HttpHealthCheckRequestFactory requestFactory) {
		return new UEMHealthChecker(systemProfile, licenseResult, agentInfoProvider, exhaustionProvider, docProvider, progressChangeCallback, requestFactory);

	}

}

package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestInterface;

/**
 * Generic interface for all checks which want to provide there {@link HttpHealthCheckRequestInterface}
 * to other checks.
 */
public interface HttpHealthCheckResponseProvider {

	/**
	 * DynaTraceMonitorCheck reads this exchange's Cookie and Set-Cookie headers to validate
	 * dtCookie.
	 */
	HttpHealthCheckRequestInterface getHealthCheckResponse();
}

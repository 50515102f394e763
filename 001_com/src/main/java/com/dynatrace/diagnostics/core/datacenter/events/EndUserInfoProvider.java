/*
 * Exposes the client IP and session identifier of an end-user event.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public interface EndUserInfoProvider {
	public String getClientIp();
	public String getSessionId();
}

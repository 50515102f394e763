/*
 * Supplies a fixed system id for self-monitoring, returning the same constant string on every
 * call.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.SystemIdAware;

/**
 * 
 * Server system id provider
 * 
 */
public class ServerSystemIdProvider implements SystemIdAware {

	@Override
	public String getSystemId() {
		return "dynaTrace Self-Monitoring";
	}
}

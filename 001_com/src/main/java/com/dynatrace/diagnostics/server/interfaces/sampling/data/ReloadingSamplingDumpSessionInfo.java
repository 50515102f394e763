package com.dynatrace.diagnostics.server.interfaces.sampling.data;

/**
 * Just a wrapper for the changed resolved flag
 */
public class ReloadingSamplingDumpSessionInfo extends SamplingDumpSessionInfo {

	@Override
	public boolean isFullyResolved() {
		// Always reports not fully resolved, whatever the inherited state.
		return false;
	}
}

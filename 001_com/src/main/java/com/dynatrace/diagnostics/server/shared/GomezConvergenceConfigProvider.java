/*
 * Declares one source for the Gomez convergence configuration.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.configuration.GomezConvergenceConfig;

public interface GomezConvergenceConfigProvider {

	public GomezConvergenceConfig getConfig();

}

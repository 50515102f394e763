/*
 * Supplies the synthetic configuration through a single getter.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.configuration.SyntheticConfigInterface;

public interface SyntheticConfigProvider {

	public SyntheticConfigInterface getConfig();

}

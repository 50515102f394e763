package com.dynatrace.diagnostics.server.interfaces;

/**
 * This interface should be integrated by any classes that are relying on process configs and need to be updated on process config changes.
 */
public interface ProcessConfigSynchronisationInterface {

	/**
	 * Should include any code that needs to get synchronized - not more, not less.
	 */
	public void synchronizeProcessConfigs();

}

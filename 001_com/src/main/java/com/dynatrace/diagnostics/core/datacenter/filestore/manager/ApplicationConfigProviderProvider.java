package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.common.ApplicationConfigProvider;

/**
 * Provide an ApplicationConfigProvider for a specific Application Name.
 *
 */
public interface ApplicationConfigProviderProvider {

	/**
	 * Returns a config provider for the given application name.
	 */
	ApplicationConfigProvider createApplicationConfigProvider(String applicationName);

}

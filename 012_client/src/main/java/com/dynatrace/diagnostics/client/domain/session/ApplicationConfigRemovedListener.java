package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

/**
 * Listener for removed {@link ApplicationConfig}.
 *
 */

public interface ApplicationConfigRemovedListener {

	/**
	 * Is called when an {@link ApplicationConfig} has been removed.
	 * 
	 * @param applicationConfig - removed {@link ApplicationConfig}
	 */
	
	void applicationConfigRemoved(ApplicationConfig applicationConfig);

}

package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

/**
 * Listener for added {@link ApplicationConfig}.
 *
 */

public interface ApplicationConfigAddedListener {
	
	/**
	 * Is called when a new {@link ApplicationConfig} has been added.
	 * 
	 * @param applicationConfig - added {@link ApplicationConfig}
	 */
	
	void applicationConfigAdded(ApplicationConfig applicationConfig);
}

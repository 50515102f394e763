/*
 * Gives access to an ApplicationConfig through one getter.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public interface ApplicationConfigProvider {

	ApplicationConfig getApplicationConfig();
	
}

/*
 * Resolves an application name for a given system ID.
 */
package com.dynatrace.diagnostics.core.common;

public interface ApplicationNameProvider {
	
	public String getApplicationName(String systemId);
	
}

package com.dynatrace.diagnostics.core.common;

/**
 * Implemented by types that expose a custom application name.
 */
public interface ApplicationNameAware {

	/**
	 * Returns custom application name.
	 * 
	 * @return Application name 
	 */
	public String getApplicationName();
	
}

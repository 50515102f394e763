package com.dynatrace.diagnostics.core.common;

/**
 *	Interface for objects which relates to an specific system identified by a system identification.
 */
public interface SystemIdAware {

	/**
	 *	Returns the system identification of the associated system.
	 */
	String getSystemId();
}

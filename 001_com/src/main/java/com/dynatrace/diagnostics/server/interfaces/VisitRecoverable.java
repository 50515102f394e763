package com.dynatrace.diagnostics.server.interfaces;

/**
 * Implemented by elements that should recover open visits.
 */
public interface VisitRecoverable {
	/**
	 * Recovers all open visits.
	 */
	public void recoverOpenVisits();
	
	/**
	 * Get the name of the currently visited element.
	 * 
	 * @return Name of current element.
	 */
	public String getName();
}

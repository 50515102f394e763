package com.dynatrace.diagnostics.core.analytics.useragent;

/**
 * Provides a lookup interface 
 * 
 */
public interface Lookup<T extends EntryInterface> {
	
	/**
	 * Returns the entry for the id. Callers may pass -1 when the referencing id was absent.
	 */
	T lookup(long id);

}

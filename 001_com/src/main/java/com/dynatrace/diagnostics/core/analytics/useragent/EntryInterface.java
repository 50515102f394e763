package com.dynatrace.diagnostics.core.analytics.useragent;

/**
 * An entry from the user agent file must provide an id, an access interface is required for 
 * referencing entries using the id
 *
 */
public interface EntryInterface {

	/**
	 * @return a valid id for the entry
	 */
	abstract public long getId();

}

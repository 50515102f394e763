package com.dynatrace.diagnostics.server.shared.util;

/**
 * Sometimes you want to read some settings but not all of them. Or you may want to keep old ones. 
 * Therefore you can use the RepositoryConnectionSettings for this context
 */

public interface RepositoryConnectionSettings {

	/**
	 * Both timeouts are expressed in whole seconds.
	 */
	public int getSocketTimeoutInSec();

	public int getLoginTimeoutInSec();

}

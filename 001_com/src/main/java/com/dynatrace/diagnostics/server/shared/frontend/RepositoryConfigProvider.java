package com.dynatrace.diagnostics.server.shared.frontend;

import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;

/**
 * Interface for classes which can provide access to the repository config settings
 */
public interface RepositoryConfigProvider {
	
	/**
	 * Get access to the repository config
	 *
	 * @return Repository config parameters 
	 */
	public abstract RepositoryConfig getRepositoryConfig();
}

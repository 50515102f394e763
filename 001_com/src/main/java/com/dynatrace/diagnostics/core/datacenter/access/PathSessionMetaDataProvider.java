package com.dynatrace.diagnostics.core.datacenter.access;

public interface PathSessionMetaDataProvider {
	/**
	 * Latest and earliest PurePath end dates currently known to the provider.
	 */
	long getCurrentMaxPurePathEndDate();
	long getCurrentMinPurePathEndDate();
	
	/**
	 * Returns whether PurePaths are currently being read from disk.
	 * @deprecated Not supported and not used anymore.
	 */
	@Deprecated
	boolean isCurrentlyReadingFromDisk();
	
	int getMaxConcurrentSessions();
}

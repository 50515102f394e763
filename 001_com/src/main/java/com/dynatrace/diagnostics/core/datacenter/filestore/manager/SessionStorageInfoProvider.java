package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

/*
 * Interface to provide the caller with space info about the stored sessions.
 */
public interface SessionStorageInfoProvider
{
	public long getMaxStoreableSize(boolean releaseNonLockedSessions, boolean doYoungGC);
}

package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

/**
 * Shares a budget of cached entries among the pool file readers of a session.
 */
public interface CacheSizeManager {

	/** Takes a part of the budget; 0 when none is left. */
	int getAvailableCache();

	/** Returns a part taken with {@link #getAvailableCache()}. */
	void giveBack(int reservedCacheSize);
}

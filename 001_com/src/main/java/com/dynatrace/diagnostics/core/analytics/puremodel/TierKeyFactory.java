/*
 * Creates tier keys, with or without an explicit aggregated flag.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

public interface TierKeyFactory {
	TierKey createTierKey(String name, String groupName, String hostName, TierType tierType);
	
	TierKey createTierKey(String name, String groupName, String hostName, boolean aggregated, TierType tierType);
}

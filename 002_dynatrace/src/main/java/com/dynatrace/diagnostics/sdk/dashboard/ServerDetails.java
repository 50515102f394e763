/*
 * Value holder for a server's name, edition and memory figures, all final and set once by the
 * constructor, so an instance never changes after creation.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * A server as source of dashboard data: its name and edition and its memory (in bytes),
 * against the amounts recommended for it.
 */
public class ServerDetails extends AbstractSourceDetails {

	/**
	 * Memory sizes in bytes, stored as passed; nothing here checks them against each other or
	 * against zero.
	 */
	private final long maxHeapMemory;
	private final long maxPermMemory;
	private final long minRecommendedHeapMemory;
	private final long minRecommendedPermMemory;
	private final long availablePysicalMemory;
	/**
	 * Taken as the caller gives it, not worked out here from the heap and perm fields.
	 */
	private final boolean usingRecommendedMemorySettings;
	private final String serverName;
	private final String edition;

	public ServerDetails(String version, String platform, long maxHeapMemory, long maxPermMemory, long minRecommendedHeapMemory,
			long minRecommendedPermMemory, long availablePysicalMemory, boolean usingRecommendedMemorySettings, String serverName, String edition) {
		// Version and platform go to the superclass constructor and are not kept in this class's
		// own fields.
		super(version, platform);
		this.maxHeapMemory = maxHeapMemory;
		this.maxPermMemory = maxPermMemory;
		this.minRecommendedHeapMemory = minRecommendedHeapMemory;
		this.minRecommendedPermMemory = minRecommendedPermMemory;
		this.availablePysicalMemory = availablePysicalMemory;
		this.usingRecommendedMemorySettings = usingRecommendedMemorySettings;
		this.serverName = serverName;
		this.edition = edition;
	}

	public long getMaxHeapMemory() {
		return maxHeapMemory;
	}

	public long getMaxPermMemory() {
		return maxPermMemory;
	}

	public long getMinRecommendedHeapMemory() {
		return minRecommendedHeapMemory;
	}

	public long getMinRecommendedPermMemory() {
		return minRecommendedPermMemory;
	}

	public long getAvailablePysicalMemory() {
		return availablePysicalMemory;
	}

	public boolean isUsingRecommendedMemorySettings() {
		return usingRecommendedMemorySettings;
	}

	public String getServerName() {
		return serverName;
	}

	public String getEdition() {
		return edition;
	}
}

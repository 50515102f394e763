/*
 * Carries a snapshot of server facts: version, build date, platform, memory sizes and checks,
 * name, id, a completeness timeout, processor count, memory category, frontend details, startup
 * time and a map of string properties. All values are set once in the constructor and read through
 * getters. Every field is final, so the only part that can change afterwards is the contents of
 * the shared property map. Serialization is delegated to the factory named in @SerializedBy.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.global.PlatformInformation;
import com.dynatrace.diagnostics.sdk.FrontendInformation;
import com.dynatrace.diagnostics.sdk.MemoryCategory;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ServerInformation {

	private final String version;
	private final String buildDate;
	private final PlatformInformation platformInformation;
	private final long heapMemory;
	private final long permMemory;
	private final long availablePhysicalMemory;
	private final boolean sizingConfigured;
	private final boolean validMemorySettings;
	private final boolean iniFileExists;
	private final String serverName;
	private final int serverId;
	private final long serverPurePathCompletenessTimeout;
	private final int availableProcessors;
	private final MemoryCategory memoryCategory;
	private final FrontendInformation frontendInformation;
	private final Date startupTime;
	private final Map<String, String> serverProperties;

	public int getServerID() {
		return this.serverId;
	}

	/**
	 * Placeholder instance: empty version and build date, the current platform, zero memory sizes,
	 * all three flags true, name "-", id -1, timeout -1, the default memory category, -1
	 * processors, no frontend details, the current time and an empty property map.
	 */
	public ServerInformation() {
		this(
			"",
			"",
			PlatformInformation.getCurrentPlatformInformation(),
			0L,
			0L,
			0L,
			true,
			true,
			true,
			"-",
			-1,
			-1L,
			MemoryCategory.getDefault(),
			-1,
			null,
			new Date(),
			new HashMap<>());
	}

	/**
	 * memoryCategory comes before availableProcessors in this parameter list, unlike the field
	 * order, so check positions when adding arguments. startupTime and serverProperties must be
	 * non-null; Objects.requireNonNull throws NullPointerException otherwise. The other references
	 * may be null.
	 */
	public ServerInformation(
		String version,
		String buildDate,
		PlatformInformation platformInformation,
		long heapMemory,
		long permMemory,
		long availablePhysicalMemory,
		boolean sizingConfigured,
		boolean validMemorySettings,
		boolean iniFileExists,
		String serverName,
		int serverId,
		long serverPurePathCompletenessTimeout,
		MemoryCategory memoryCategory,
		int availableProcessors,
		FrontendInformation frontendInformation,
		@Nonnull Date startupTime,
		Map<String, String> serverProperties) {
		this.version = version;
		this.buildDate = buildDate;
		this.platformInformation = platformInformation;
		this.heapMemory = heapMemory;
		this.permMemory = permMemory;
		this.sizingConfigured = sizingConfigured;
		this.validMemorySettings = validMemorySettings;
		this.iniFileExists = iniFileExists;
		this.availablePhysicalMemory = availablePhysicalMemory;
		this.serverName = serverName;
		this.serverId = serverId;
		this.serverPurePathCompletenessTimeout = serverPurePathCompletenessTimeout;
		this.memoryCategory = memoryCategory;
		this.availableProcessors = availableProcessors;
		this.frontendInformation = frontendInformation;
		this.startupTime = Objects.requireNonNull(startupTime);
		this.serverProperties = Objects.requireNonNull(serverProperties);
	}

	public MemoryCategory getMemoryCategory() {
		return memoryCategory;
	}

	public FrontendInformation getFrontendInformation() {
		return frontendInformation;
	}

	public int getAvailableProcessors() {
		return availableProcessors;
	}

	public final String getServerName() {
		return serverName;
	}

	/**
	 * Resolves the host name of the machine running this code on each call rather than reading a
	 * stored field. Returns "unknown" when the lookup throws UnknownHostException.
	 */
	public final String getHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "unknown";
		}
	}

	public String getVersion() {
		return version;
	}

	public String getBuildDate() {
		return buildDate;
	}

	/**
	 * Returns an empty string when no platform information was given.
	 */
	public String getPlatform() {
		if (platformInformation != null) {
			return platformInformation.getPlatformVisualizationString();
		}
		return "";
	}

	public PlatformInformation getPlatformInformation() {
		return platformInformation;
	}

	public long getHeapMemory() {
		return heapMemory;
	}

	public long getPermMemory() {
		return permMemory;
	}

	public boolean isSizingConfigured() {
		return sizingConfigured;
	}

	public long getAvailablePysicalMemory() {
		return availablePhysicalMemory;
	}

	public boolean hasValidMemorySettings() {
		return validMemorySettings;
	}

	public boolean iniFileExists() {
		return iniFileExists;
	}

	public long getServerPurePathCompletenessTimeout() {
		return serverPurePathCompletenessTimeout;
	}

	public Date getStartupTime() {
		return startupTime;
	}

	/**
	 * Returns the very map passed to the constructor, so changes made through it are visible to
	 * every holder of this instance.
	 */
	public Map<String, String> getServerProperties() {
		return this.serverProperties;
	}
}

/*
 * Immutable key that identifies one visit summary record by thirteen visit attributes. The
 * constructor computes the hash once from all the fields, and equals checks those same fields.
 * Keys built from equal values therefore land on one map entry, both in the analyzer and in
 * merging.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummary;

import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;

import javax.annotation.Nullable;

public class VisitSummaryRecordKey {

	private final String applicationVersion;
	private final ClientLocationInterface.Channel channel;
	private final String connectionType;
	private final Zone experienceZone;
	private final VisitZoneReason visitZoneReason;
	private final String clientFamily;
	private final String clientVersion;
	private final String operatingSystemFamily;
	private final String operatingSystem;
	private final String continent;
	private final String country;
	private final String region;
	private final ClientLocationInterface.LocationType locationType;
	/**
	 * Caching the hash is possible because every field is final and set only in the constructor.
	 */
	private final int hash;

	/**
	 * Callers must pass arguments in this order, which differs from the field order: version,
	 * continent, country, region, channel, connection type, client family and version, OS family
	 * and OS, zone, reason, location type. Swapping two String arguments still compiles but builds
	 * a different key.
	 */
	public VisitSummaryRecordKey(String applicationVersion,
			String continent, String country, String region,
			ClientLocationInterface.Channel channel, String connectionType, String clientFamily,
			String clientVersion, String operatingSystemFamily,String operatingSystem, Zone experienceZone, VisitZoneReason zoneReason, ClientLocationInterface.LocationType locationType) {
		super();
		this.applicationVersion = applicationVersion;
		this.channel = channel;
		this.connectionType = connectionType;
		this.clientFamily = clientFamily;
		this.clientVersion = clientVersion;
		this.experienceZone = experienceZone;
		this.operatingSystemFamily = operatingSystemFamily;
		this.operatingSystem = operatingSystem;
		this.continent = continent;
		this.country = country;
		this.region = region;
		this.locationType = locationType;
		this.visitZoneReason = zoneReason;

		// precompute the hashcode
		this.hash = computeHash(applicationVersion,
				continent, country, region, 
		        channel,
				connectionType, clientFamily, clientVersion,
				operatingSystemFamily, operatingSystem, experienceZone, zoneReason, locationType);
	}

	/**
	 * Uses the usual fold with multiplier 31, starting at 1 and using 0 for null fields. With
	 * version "a" (hash 97) the first step gives 31 + 97 = 128. Each following null field
	 * multiplies the value by 31 and wraps on int overflow.
	 */
	private int computeHash(String applicationVersion,
			String continent, String country, String region,
			ClientLocationInterface.Channel channel, String connectionType, String clientFamily,
			String clientVersion, String operatingSystemFamily, String operatingSystem, Zone experienceZone, VisitZoneReason zoneReason, ClientLocationInterface.LocationType locType) {
		
		int hash = 1;
		hash = 31 * hash + 
				((applicationVersion == null) ? 0 : applicationVersion.hashCode());
		hash = 31 * hash + ((channel == null) ? 0 : channel.hashCode());
		hash = 31 * hash + ((clientFamily == null) ? 0 : clientFamily.hashCode());
		hash = 31 * hash + ((clientVersion == null) ? 0 : clientVersion.hashCode());
		hash = 31 * hash + ((connectionType == null) ? 0 : connectionType.hashCode());
		hash = 31 * hash + ((continent == null) ? 0 : continent.hashCode());
		hash = 31 * hash + ((country == null) ? 0 : country.hashCode());
		hash = 31 * hash + ((experienceZone == null) ? 0 : experienceZone.hashCode());
		hash = 31 * hash + ((operatingSystemFamily == null) ? 0 : operatingSystemFamily.hashCode());
		hash = 31 * hash + ((operatingSystem == null) ? 0 : operatingSystem.hashCode());
		hash = 31 * hash + ((region == null) ? 0 : region.hashCode());
		hash = 31 * hash + ((zoneReason == null) ? 0 : zoneReason.hashCode());
		hash = 31 * hash + ((locType == null) ? 0 : locType.hashCode());
		return hash;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}
	
	/**
	 * Null when the visit had no meta info, as getKey in the analyzer passes it.
	 */
	@Nullable
	public ClientLocationInterface.Channel getChannel() {
		return channel;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public String getClientFamily() {
		return clientFamily;
	}
	
	public String getClientVersion() {
		return clientVersion;
	}

	public String getOperatingSystemFamily() {
		return operatingSystemFamily;
	}

	public Zone getExperienceZone() {
		return experienceZone;
	}

	public String getContinent() {
		return continent;
	}

	/**
	 * From the analyzer this is empty at Continent detail level. It is null when the visit had no
	 * location and any other level applies.
	 */
	public String getCountry() {
		return country;
	}
	
	/**
	 * From the analyzer this is empty unless a custom geo rule matched the continent or country.
	 * In that case it holds the location's region, which may itself be null.
	 */
	public String getRegion() {
		return region;
	}

	public ClientLocationInterface.LocationType getLocationType() {
		return locationType;
	}
	
	public String getOperatingSystem() {
		return operatingSystem;
	}

	@Override
	public String toString() {
		return "VisitSummaryRecordKey [applicationVersion="
				+ applicationVersion + ", channel=" + channel
				+ ", connectionType=" + connectionType
				+ ", experienceZone=" + experienceZone
				+ ", experienceZoneReason=" + visitZoneReason
				+ ", clientFamily=" + clientFamily	+ ", clientVersion=" + clientVersion+ ", operatingSystemFamily=" + operatingSystemFamily + ", operatingSystem=" + operatingSystem
				+ ", continent=" + continent + ", country=" + country 
				+ ", region=" + region + ", locationType=" + locationType + "]";
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VisitSummaryRecordKey other = (VisitSummaryRecordKey) obj;
		// Gives an early exit, since both hashes come from the same fields and keys with different
		// cached hashes cannot be equal.
		if (hash != other.hash)
			return false;
		if (applicationVersion == null) {
			if (other.applicationVersion != null)
				return false;
		} else if (!applicationVersion.equals(other.applicationVersion))
			return false;
		// Compared by reference rather than with equals; nulls on both sides count as equal.
		if (channel != other.channel)
			return false;
		if (clientFamily == null) {
			if (other.clientFamily != null)
				return false;
		} else if (!clientFamily.equals(other.clientFamily))
			return false;
		if (clientVersion == null) {
			if (other.clientVersion != null)
				return false;
		} else if (!clientVersion.equals(other.clientVersion))
			return false;
		if (connectionType == null) {
			if (other.connectionType != null)
				return false;
		} else if (!connectionType.equals(other.connectionType))
			return false;
		if (continent == null) {
			if (other.continent != null)
				return false;
		} else if (!continent.equals(other.continent))
			return false;
		if (country == null) {
			if (other.country != null)
				return false;
		} else if (!country.equals(other.country))
			return false;
		// The experience zone and zone reason are also compared by reference, like the channel.
		if (experienceZone != other.experienceZone)
			return false;
		if (visitZoneReason != other.visitZoneReason)
			return false;
		if (operatingSystemFamily == null) {
			if (other.operatingSystemFamily != null)
				return false;
		} else if (!operatingSystemFamily.equals(other.operatingSystemFamily))
			return false;
		if (operatingSystem == null) {
			if (other.operatingSystem != null)
				return false;
		} else if (!operatingSystem.equals(other.operatingSystem))
			return false;
		if (region == null) {
			if (other.region != null)
				return false;
		} else if (!region.equals(other.region))
			return false;
		// The location type is compared with equals, and null on both sides counts as equal.
		if (locationType == null) {
			if (other.locationType != null)
				return false;
		} else if (!locationType.equals(other.locationType))
			return false;
		return true;
	}

	public VisitZoneReason getVisitZoneReason() {
		return visitZoneReason;
	}
	
	
}

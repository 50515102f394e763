/*
 * Immutable grouping key for visit summary light records, made of channel, experience zone,
 * location type, continent, country and region. The constructor computes the hash once from all
 * six fields, and equals compares the same six. This lets the key serve as a HashMap key in the
 * analyzer and the merge strategy.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummarylight;

import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;

import javax.annotation.Nullable;

/**
 * Key of record for VisitSummaryLightAnalyzer.
 */
public class VisitSummaryLightRecordKey {
	/**
	 * All fields are final, so a key never changes after construction. Any new field must be added
	 * to both computeHash and equals.
	 */
	private final ClientLocationInterface.Channel channel;
	private final Zone experienceZone;
	private final ClientLocationInterface.LocationType locationType;
	private final String continent;
	private final String country;
	private final String region;

	/**
	 * Cached because every field is final; recomputing it would give the same value.
	 */
	private final int hash;

	public VisitSummaryLightRecordKey(String continent, String country, String region,
			@Nullable ClientLocationInterface.Channel channel, Zone experienceZone, ClientLocationInterface.LocationType locationType) {
		this.channel = channel;
		this.experienceZone = experienceZone;
		this.locationType = locationType;
		this.continent = continent;
		this.country = country;
		this.region = region;
		this.hash = computeHash(continent, country, region, channel, experienceZone, locationType);
	}

	private int computeHash(String continent, String country, String region,
			ClientLocationInterface.Channel channel, Zone experienceZone, ClientLocationInterface.LocationType locationType) {
		// Uses the usual 31-multiplier combination, where a null field adds 0.
		final int prime = 31;
		int result = 1;
		// Enum hash codes are identity based, so this value can differ between JVM runs. It is
		// only meaningful within one process.
		result = prime * result + ((channel == null) ? 0 : channel.hashCode());
		result = prime * result + ((continent == null) ? 0 : continent.hashCode());
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result + ((experienceZone == null) ? 0 : experienceZone.hashCode());
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		result = prime * result + ((locationType == null) ? 0 : locationType.hashCode());
		return result;
	}

	@Nullable
	public ClientLocationInterface.Channel getChannel() {
		return channel;
	}

	public Zone getExperienceZone() {
		return experienceZone;
	}

	public ClientLocationInterface.LocationType getLocationType() {
		return locationType;
	}

	public String getContinent() {
		return continent;
	}

	public String getCountry() {
		return country;
	}

	public String getRegion() {
		return region;
	}

	@Override
	public String toString() {
		return "VisitSummaryLightRecordKey [channel=" + channel
				+ ", experienceZone=" + experienceZone + ", continent=" + continent
				+ ", country=" + country + ", region=" + region
				+ ", locationType=" + locationType + "]";
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		VisitSummaryLightRecordKey other = (VisitSummaryLightRecordKey) obj;
		// Cached hashes are compared first to reject quickly; equal hashes still need the field
		// checks below.
		if (hash != other.hash) {
			return false;
		}
		// Channel and experience zone are enums, so they are compared by identity, and null equals
		// only null.
		if (channel != other.channel) {
			return false;
		}
		// Strings compare by value. Null equals only null and differs from an empty string, so a
		// region of null and a region of "" give different keys.
		if (continent == null) {
			if (other.continent != null) {
				return false;
			}
		} else if (!continent.equals(other.continent)) {
			return false;
		}
		if (country == null) {
			if (other.country != null) {
				return false;
			}
		} else if (!country.equals(other.country)) {
			return false;
		}
		if (experienceZone != other.experienceZone) {
			return false;
		}
		if (region == null) {
			if (other.region != null) {
				return false;
			}
		} else if (!region.equals(other.region)) {
			return false;
		}
		// Location type is compared with equals even though it is an enum; the result is the same
		// as an identity check.
		if (locationType == null) {
			if (other.locationType != null) {
				return false;
			}
		} else if (!locationType.equals(other.locationType)) {
			return false;
		}
		return true;
	}

}

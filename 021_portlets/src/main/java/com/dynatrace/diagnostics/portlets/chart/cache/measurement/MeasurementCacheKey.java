package com.dynatrace.diagnostics.portlets.chart.cache.measurement;

import com.dynatrace.diagnostics.portlets.chart.cache.CacheKey;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.UUID;

/**
 * Wrapper class to hold the cache type key - equality is based on the
 * parent configuration id of the source
 */
public class MeasurementCacheKey implements CacheKey {

	/** Id of the parent configuration */
	private UUID parentConfigurationId;
	
	/** The measure source */
	private MeasureChartSource source;
	
	/**
	 * Creates key for source
	 */
	public MeasurementCacheKey(MeasureChartSource source) {
		// Key identity rests only on the parent configuration id. The source is kept for the
		// profile name and for logging, so two sources with the same id give equal keys.
		this.parentConfigurationId = source.getParentConfigurationId();
		this.source = source ;
	}
	
	@Override
	public String getSystemProfile() {
		return this.source.getSystemProfileName() ;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id is hashed, matching equals. A null id hashes to 31 (31 * 1 + 0).
		result = prime
				* result
				+ ((parentConfigurationId == null) ? 0 : parentConfigurationId
						.hashCode());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MeasurementCacheKey other = (MeasurementCacheKey) obj;
		if (parentConfigurationId == null) {
			if (other.parentConfigurationId != null)
				return false;
		} else if (!parentConfigurationId.equals(other.parentConfigurationId))
			return false;
		return true;
	}

	/**
	 * Compares the parent configuration ids
	 */
	@Override
	public int compareTo(CacheKey o) {
		// Any other kind of CacheKey compares as 0. This key's id must not be null here.
		if (o instanceof MeasurementCacheKey)
			return this.parentConfigurationId.compareTo(((MeasurementCacheKey)o).parentConfigurationId);
		else
			return 0 ;
	}
	
	/**
	 * Creates proper string representation, which can be used for logging
	 */
	@Override
	public String toString() {
		DisplaySourceInfo info = this.source.getDisplayAgentInfo();
		StringBuilder sb = new StringBuilder();
		// Without display info the result is an empty string. The agent part is added only when
		// both host and name are known, as name@host.
		if (info != null) {
			sb.append("[" + this.source.getSystemId() + "] " + this.source.getName());
			if (info.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost) && info.hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentName)) {
				 sb.append(" ");
				 sb.append(info.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentName) + "@" + info.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost) );
			 }
		}
		return sb.toString();
	}
}

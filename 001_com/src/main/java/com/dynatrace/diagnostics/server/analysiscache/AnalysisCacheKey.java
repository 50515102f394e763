/*
 * Identifies one cached analysis by system profile id, analyzer type and an immutable map from
 * split dimensions to category names, so it can serve as a hash key. Equality and hash code
 * compare the analyzer type by its analyzer id rather than by AnalyzerType equality, and require
 * the class to be exactly AnalysisCacheKey.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AnalysisCacheKey {
	
	private final String systemProfileId;
	private final AnalyzerType analyzerType;
	/**
	 * Empty when the key has no splitting; each constructor rejects null keys and values.
	 */
	private final ImmutableMap<SplitBy, String> splittings;
	
	public AnalysisCacheKey(String systemProfileId, AnalyzerType analyzerType) {
		this.systemProfileId = systemProfileId;
		this.analyzerType = analyzerType;
		this.splittings = ImmutableMap.<SplitBy, String>builder().build();
	}
	
	/**
	 * Creates a key with a single splitting; a null split or category name throws
	 * NullPointerException.
	 */
	public AnalysisCacheKey(String systemProfileId, AnalyzerType analyzerType, SplitBy splitBy, String categoryName) {
		this.systemProfileId = systemProfileId;
		this.analyzerType = analyzerType;
		splittings = ImmutableMap.<SplitBy, String>builder()
			.put(Objects.requireNonNull(splitBy), Objects.requireNonNull(categoryName)).build();
	}
	
	// constructor taking arbitrary splittings, also used for replacing the system profile id
	public AnalysisCacheKey(String systemProfileId, AnalyzerType analyzerType, Map<SplitBy, String> splittings) {
		// Checks every entry for null first, so a bad map fails before the immutable copy is
		// built. Later changes to the passed map do not affect the key.
		super();
		
		this.systemProfileId = systemProfileId;
		this.analyzerType = analyzerType;
		for(Map.Entry<SplitBy, String> splitting : splittings.entrySet()) {
			Objects.requireNonNull(splitting.getKey());
			Objects.requireNonNull(splitting.getValue());
		}
		this.splittings = ImmutableMap.<SplitBy, String>builder().putAll(Objects.requireNonNull(splittings)).build();
	}
	
	/**
	 * Keeps the analyzer type and splittings and replaces only the system profile id.
	 */
	public AnalysisCacheKey cloneWithSystemProfile(String systemProfileId) {
		return new AnalysisCacheKey(systemProfileId, analyzerType, splittings);
	}

	/**
	 * Hashes the analyzer id rather than the type object, to stay consistent with equals.
	 * analyzerType must not be null here or in equals, but a null system profile id is allowed.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().
				append(systemProfileId).
				append(analyzerType.getAnalyzerID()).
				append(splittings).
				toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Requires an exact class match, so an instance of a subclass never equals a plain key.
		if(obj == null || obj.getClass() != AnalysisCacheKey.class)
			return false;
		
		final AnalysisCacheKey analysisCacheKey = (AnalysisCacheKey)obj;
		return new EqualsBuilder().
				append(systemProfileId, analysisCacheKey.systemProfileId).
				append(analyzerType.getAnalyzerID(), analysisCacheKey.getAnalyzerType().getAnalyzerID()).
				append(splittings, analysisCacheKey.splittings).
				isEquals();
	}

	@Override
	public String toString() {
		return "AnalysisCacheKey [systemProfileId=" + systemProfileId + ", analyzerType=" + analyzerType + ", splittings=" + splittings + "]";
	}

	public String getSystemProfileId() {
		return systemProfileId;
	}
	
	public AnalyzerType getAnalyzerType() {
		return analyzerType;
	}
	
	/**
	 * Returns the immutable map itself, which callers cannot modify.
	 */
	public Map<SplitBy, String> getSplittings() {
		return splittings;
	}
	
}

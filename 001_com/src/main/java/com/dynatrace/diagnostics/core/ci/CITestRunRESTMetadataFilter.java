package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.server.service.data.ci.TestRunDetailLevel;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class is used when the REST interface is used to query for available testRuns.
 */
public class CITestRunRESTMetadataFilter {

	private long startTime;
	private long endTime;
	private TestRunDetailLevel extendLevel;
	/**
	 * Stays null until setStatuses is called; getStatuses turns null into an empty collection, so
	 * callers never see null.
	 */
	private Set<String> statuses = null;
	
	/**
	 * Both limits are null when never set; there is no range check, so zero or negative values are
	 * kept as given.
	 */
	private Integer lastNTestruns;
	private Integer lastNBuilds;

	/**
	 * Create a new filter configuration.
	 * 
	 * @param startTime Only test runs after this point in time via {@link System#currentTimeMillis()} will be delivered
	 * @param endTime Only test runs before this point in time via {@link System#currentTimeMillis()} will be delivered
	 * @param extendLevel Defines which informations are returned.
	 */
	public CITestRunRESTMetadataFilter(long startTime, long endTime, TestRunDetailLevel extendLevel) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.extendLevel = extendLevel;		
	}	
	
	/**
	 * 
	 * @return Only test runs after this point in time via {@link System#currentTimeMillis()} will be delivered
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 
	 * @return Only test runs before this point in time via {@link System#currentTimeMillis()} will be delivered
	 */
	public long getEndTime() {
		return endTime;
	}
	
	
	/**
	 * Only delivers test runs with the given state. Status can be one of the TestMeasuresAggregatedStatus:
	 * failed, invalidated, volatile, degraded, improved, missing, passed
	 * @return table of statuses or empty table, when no statuses were specified
	 */
	public Collection<String> getStatuses() {
		return CollectionUtils.emptyIfNull(statuses);
	}
	
	public void setStatuses(List<String> statuses) {
		// The list is copied into a set, so duplicates are dropped and later changes to the
		// caller's list have no effect; a null list becomes an empty set.
		this.statuses = new HashSet<>(CollectionUtils.emptyIfNull(statuses));
	}
	
	/**
	 * @return Defines the detail level of the testRun information
	 */
	public TestRunDetailLevel getExtendLevel() {
		return extendLevel;
	}

	/**
	 * @return the lastNTestruns
	 */
	public Integer getLastNTestruns() {
		return lastNTestruns;
	}

	/**
	 * @param lastNTestruns the lastNTestruns to set
	 */
	public void setLastNTestruns(Integer lastNTestruns) {
		this.lastNTestruns = lastNTestruns;
	}

	/**
	 * @return the lastNBuilds
	 */
	public Integer getLastNBuilds() {
		return lastNBuilds;
	}

	/**
	 * @param lastNBuilds the lastNBuilds to set
	 */
	public void setLastNBuilds(Integer lastNBuilds) {
		this.lastNBuilds = lastNBuilds;
	}

	/**
	 * A key is present only after at least one non-blank value was added for it, so an absent key
	 * means no restriction on that attribute.
	 */
	private EnumMap<TestRunFilterAttributes, Set<String>> metadata = new EnumMap<>(TestRunFilterAttributes.class);
	
	/**
	 * Additional filter information about the platform, category, version.
	 */
	public void addMetadataValue(TestRunFilterAttributes key, String value) {
		// Checked before trimming, since trim on null would throw.
		if (value == null) {
			return;
		}
		// Trims both ends, so " win " and "win" become one entry in the set.
		String valueNoTrailingBlanks = value.trim();
		
		// A null key or a value that is blank after trimming is ignored silently, not rejected.
		if (key == null || StringUtils.isEmpty(valueNoTrailingBlanks)) {
			return;
		}

		Set<String> set = this.metadata.get(key);
		
		if (set == null) {
			set =  new HashSet<>();
			this.metadata.put(key, set);
		}
		
		set.add(valueNoTrailingBlanks);
	}
	
	/**
	 * Additional filter information about the platform, category, version.
	 */
	public void addMetadataValues(TestRunFilterAttributes key, Collection<String> values) {
		if (values == null) {
			return;
		}
			
		for (String value : values) {
			addMetadataValue(key, value);
		}
	}

	/**
	 * Additional filter information about the platform, category, version.
	 * @return name and value pairs configured using {@link #addMetadataValue(TestRunFilterAttributes, String)}
	 */
	public EnumMap<TestRunFilterAttributes, Set<String>> getMetadata() {
		// Returns the live map, so changes made through it change this filter.
		return metadata;
	}

	@Override
	public String toString() {
		return "[startTime=" + startTime + ", endTime=" + endTime + ", extendLevel=" + extendLevel + ", lastNTestruns=" + lastNTestruns + ", lastNBuilds="
				+ lastNBuilds + ", statuses=" + statuses + ", metadata=" + metadata + "]";
	}

	/**
	 * Filtering by Status for TestRuns is only allowed in combination with certain detail levels.
	 * @return true if filtering by status is allowed for the specified detail level
	 */
	public boolean isFilteringByStatusAllowedByDetailsLevel() {
		// True for every level except RUNS, including when extendLevel is null.
		return extendLevel != TestRunDetailLevel.RUNS;
	}
}

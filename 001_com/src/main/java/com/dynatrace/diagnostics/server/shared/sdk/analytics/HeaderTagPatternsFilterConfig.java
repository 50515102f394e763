/*
 * Filters execution-path meta info by HTTP header tag: each configured tag maps to a text pattern,
 * and a request matches only when every configured tag is present in its tag string and its value
 * satisfies that pattern. Patterns with blank text are dropped whenever the map is set in bulk
 * (constructor, setFilterMap, restore), while addFilter stores a pattern as given. Only the
 * enabled flag decides isActive and the summary. The configuration persists as the flag plus one
 * memento child per tag, and both save and restore do nothing for mementos older than
 * version_4_2_0_release.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.util.modern.Version;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Filter criterion matching HTTP header tags against text patterns.
 */
public class HeaderTagPatternsFilterConfig extends ExecPathMetaInfoFilterCriterion {

	private static final String TAGGED_HEADER_FILTER_KEY_NAME = "tagged_header_filter_key";
	private static final String TYPE_ID = "webrequest_tagged_header";
	private static final String VALUE_PAIR_CHILD_NAME = "tagged_header_filter_value_pair";
	private static final String ENABLED_PROPERTY = "filterheadertags";
	private static final String ENTRY_PROPERTY = "headerpropertyentry";

	/**
	 * Every assignment yields an EnumMap, so iteration in matches and saveConfiguration follows
	 * the declaration order of DtHeaderTag.
	 */
	private Map<DtHeaderTag, TextPattern> filterMap;
	/**
	 * No constructor sets this, so a new config starts disabled.
	 */
	private boolean enabled;


	/**
	 * Creates the config; patterns with blank text are dropped.
	 * @param filterMap
	 */
	public HeaderTagPatternsFilterConfig(Map<DtHeaderTag, TextPattern> filterMap) {
		this.filterMap = retainNonBlankPatterns(filterMap);
	}

	protected HeaderTagPatternsFilterConfig() {
		// used by createInstanceForCopy
		filterMap = new EnumMap<DtHeaderTag, TextPattern>(DtHeaderTag.class);
	}

	/**
	 * Copies into a fresh EnumMap, so the caller's map is not held; null or empty input gives an
	 * empty map. A pattern whose text is "  " trims to null and is dropped, while " a " is kept
	 * with its untrimmed text.
	 */
	private Map<DtHeaderTag, TextPattern> retainNonBlankPatterns(Map<DtHeaderTag, TextPattern> map) {
		Map<DtHeaderTag, TextPattern> result = new EnumMap<DtHeaderTag, TextPattern>(DtHeaderTag.class);
		if (MapUtils.isEmpty(map)) {
			return result;
		}
		for (DtHeaderTag tag : map.keySet()) {
			TextPattern pattern = map.get(tag);
			if (StringUtils.trimToNull(pattern.getText()) != null) {
				result.put(tag, pattern);
			}
		}
		return result;
	}

	@Override
	public boolean matches(ExecPathMetaInfo execPathMetaInfo, SessionBasedPurePathMetadataDataProvider dataContext) throws SerializationException {
		String httpTags = execPathMetaInfo.getHttpTag();

		// Without a tag string nothing matches, even when the filter map is empty.
		if (httpTags == null) {
			return false;
		}

		// the values of the request's tag fields, by the ordinal of their tag
		String[] parsedTags = DtHeaderTag.parseTags(httpTags);

		// All configured tags must match (AND), and the first missing or failing tag returns
		// false. An empty filter map therefore matches any request that has a tag string.
		for (DtHeaderTag tag : filterMap.keySet()) {

			if (parsedTags[tag.ordinal()] == null) {
				return false;
			}

			TextPattern filterText = filterMap.get(tag);
			if (!filterText.matches(parsedTags[tag.ordinal()])) {
				return false;
			}

		}
		return true;
	}

	/**
	 * 
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		boolean prevValue = this.enabled;
		this.enabled = enabled;
		firePropertyChange(ENABLED_PROPERTY, prevValue, this.enabled);
	}

	/**
	 * @param key
	 * @param pattern
	 * will replace previous entry for same header key
	 */
	public void addFilter(DtHeaderTag key, TextPattern pattern) {
		// Stays null when the tag is new, so listeners see a null old value for additions and a
		// pair for replacements.
		ImmutablePair<DtHeaderTag, TextPattern> old = null;
		if (filterMap.containsKey(key)) {
			old = new ImmutablePair<DtHeaderTag, TextPattern>(key, filterMap.get(key));
		}
		filterMap.put(key, pattern);
		firePropertyChange(ENTRY_PROPERTY, old, new ImmutablePair<DtHeaderTag, TextPattern>(key, pattern));
	}

	/**
	 * 
	 * @return list of filters in current config. Unmodifiable.
	 */
	public Map<DtHeaderTag, TextPattern> getFilterMap() {
		// A read-only view of the live map, so later changes to the filters show through it.
		return Collections.unmodifiableMap(filterMap);
	}

	/**
	 * Replaces the map without firing a property change, unlike addFilter.
	 */
	public void setFilterMap(Map<DtHeaderTag, TextPattern> filterMap) {
		this.filterMap = retainNonBlankPatterns(filterMap);
	}

	/**
	 * Clears in place without an event and leaves the enabled flag as it is.
	 */
	public void resetFilterMap() {
		this.filterMap.clear();
	}

	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface mementoCache) {
		// When the map is empty, even the enabled flag is not written, so a later restore reads it
		// back as false.
		if (memento.getVersion().isVersionLess(Version.version_4_2_0_release) || MapUtils.isEmpty(filterMap)) {
			return;
		}
		memento.putBoolean(ENABLED_PROPERTY, enabled);
		for (DtHeaderTag tag : filterMap.keySet()) {

			MementoInterface child = memento.createChild(VALUE_PAIR_CHILD_NAME);
			child.putEnum(TAGGED_HEADER_FILTER_KEY_NAME, tag);
			// Restore looks this pattern up as a child named "textpattern".
			child.addChild(filterMap.get(tag).saveState());
		}

	}

	@SuppressWarnings("rawtypes")
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		if (memento.getVersion().isVersionLess(Version.version_4_2_0_release)) {
			return;
		}
		// A missing flag reads as false.
		this.enabled = memento.getBoolean(ENABLED_PROPERTY, false);
		EnumMap<DtHeaderTag, TextPattern> tempFilterMap = new EnumMap<DtHeaderTag, TextPattern>(DtHeaderTag.class);

		for (MementoInterface mementoInterface : memento.getChildren(VALUE_PAIR_CHILD_NAME)) {

			DtHeaderTag key = mementoInterface.getEnum(TAGGED_HEADER_FILTER_KEY_NAME, null, DtHeaderTag.class);
			MementoInterface child = mementoInterface.getChild("textpattern");
			// A missing pattern child still yields an entry with a fresh TextPattern, which then
			// passes through the blank-text filtering below.
			TextPattern pattern = new TextPattern();
			if (child != null) {
				pattern.restoreState(child);
			}

			tempFilterMap.put(key, pattern);
		}

		Map<DtHeaderTag, TextPattern> oldMap = this.filterMap;
		this.filterMap = retainNonBlankPatterns(tempFilterMap);
		// Fires only when the restored filters differ from the previous ones; a change to the
		// enabled flag fires nothing here.
		if (!filterMap.equals(oldMap)) {
			firePropertyChange(ENTRY_PROPERTY, oldMap, this.filterMap);
		}
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new HeaderTagPatternsFilterConfig();
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return false;
	}

	@Override
	public String getSummary() {
		// Disabled configs have an empty summary.
		return isActive() ? Messages.HeaderTagPatternsConfiguration_FILTER_SUMMARY : "";
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		return isEnabled();
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

}

/*
 * Describes one MBean attribute to read: a domain and ordered key properties that build the object
 * name, an attribute, a path expression, an aggregation type (avg by default) and a map of tags.
 * getObjectName assembles the name from the domain and the non-excluded keys, and the tag map
 * drives the sub-dynamic key text. saveState writes the scalars as entries and each key property
 * and tag as a child. restoreState rebuilds both collections from those children, and clone gives
 * the copy its own list, pair objects and map.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.AggrType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Which MBean attribute a JMX measure reads: the MBean's domain and key properties, the attribute
 * name, a path into a composite value, how values are aggregated, and the tags a plug-in adds.
 * Saved as the measure's "mbean" child.
 */
public class JmxMeasureConfig extends MeasureConfig {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "mbean";

	private static final String DOMAIN_KEY = "domain";
	private static final String ATTRIBUTE_NAME_KEY = "attribute";
	private static final String PATH_EXPRESSION_KEY = "path";
	private static final String AGGREGATION_KEY = "aggregation";
	private static final String KEY_PROPERTY_KEY = "keyproperty";
	private static final String KEY_KEY = "key";
	private static final String VALUE_KEY = "value";
	private static final String EXCLUDE_KEY = "exclude";
	private static final String TAG_KEY = "tag";

	/**
	 * One key property of the MBean's object name. An excluded key is one the name must not
	 * carry; its value is empty.
	 */
	public static class KeyValuePair implements Serializable {

		private static final long serialVersionUID = 1L;

		private String key;
		private String value;
		/**
		 * When true, getObjectName leaves this pair out entirely.
		 */
		private boolean exclude;

		public KeyValuePair(String key, String value, boolean exclude) {
			this.key = key;
			this.value = value;
			this.exclude = exclude;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public boolean isExclude() {
			return exclude;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setExclude(boolean exclude) {
			this.exclude = exclude;
		}
	}

	private String domain;
	/**
	 * Order matters: getObjectName writes the pairs in list order.
	 */
	private List<KeyValuePair> keyProperties = new ArrayList<KeyValuePair>();
	private String attributeName;
	private String pathExpression;
	private AggrType aggregationType = AggrType.avg;
	/**
	 * isSubDynamic, saveState and clone all accept a null map, but restoreState always replaces it
	 * with a new, possibly empty map.
	 */
	private Map<String, String> jmxTags = new HashMap<String, String>();

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public List<KeyValuePair> getKeyProperties() {
		return keyProperties;
	}

	public void setKeyProperties(List<KeyValuePair> keyProperties) {
		this.keyProperties = keyProperties;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getPathExpression() {
		return pathExpression;
	}

	public void setPathExpression(String pathExpression) {
		this.pathExpression = pathExpression;
	}

	public AggrType getAggregationType() {
		return aggregationType;
	}

	public void setAggregationType(AggrType aggregationType) {
		this.aggregationType = aggregationType;
	}

	public Map<String, String> getJmxTags() {
		return jmxTags;
	}

	public void setJmxTags(Map<String, String> jmxTags) {
		this.jmxTags = jmxTags;
	}

	/**
	 * @return <code>true</code> if plug-in tags split the measure into one measure per tag set
	 */
	public boolean isSubDynamic() {
		return jmxTags != null && !jmxTags.isEmpty();
	}

	public String getSubDynamicKeyContribution() {
		return getSubDynamicKeyContribution(jmxTags);
	}

	/**
	 * @return the part the given tags add to the key of a sub-dynamic measure, ";key=value" per
	 *         tag in key order; <code>null</code> for no tags
	 */
	public static String getSubDynamicKeyContribution(Map<String, String> tags) {
		// Both a null map and an empty map return null rather than an empty string.
		if (tags == null || tags.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts the tags by key, so the result does not depend on HashMap
		// iteration order. For example, {b=2, a=1} gives ";a=1;b=2".
		for (Map.Entry<String, String> tag : new TreeMap<String, String>(tags).entrySet()) {
			sb.append(';').append(tag.getKey()).append('=').append(tag.getValue());
		}
		return sb.toString();
	}

	/**
	 * @return the object name "domain:key=value,..." of the MBean; excluded keys are left out
	 */
	public String getObjectName() {
		StringBuilder sb = new StringBuilder();
		sb.append(domain).append(':');
		// first tracks whether a comma is needed, so excluded pairs never leave stray commas. For
		// example, domain "d" with pairs a=1, b=2 (excluded) and c=3 gives "d:a=1,c=3".
		boolean first = true;
		// A null list, or one holding only excluded pairs, yields just the domain and the colon,
		// for example "d:".
		if (keyProperties != null) {
			for (KeyValuePair keyProperty : keyProperties) {
				if (keyProperty.isExclude()) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				sb.append(keyProperty.getKey()).append('=').append(keyProperty.getValue());
				first = false;
			}
		}
		return sb.toString();
	}

	/**
	 * True: the MBean is read per agent.
	 */
	@Override
	public boolean isAgentDependent() {
		return true;
	}

	@Override
	public MeasureConfigType getMeasureConfigType() {
		return MeasureConfigType.JmxMeasureConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(DOMAIN_KEY, domain);
		memento.putString(ATTRIBUTE_NAME_KEY, attributeName);
		memento.putString(PATH_EXPRESSION_KEY, pathExpression);
		memento.putEnum(AGGREGATION_KEY, aggregationType);
		// Each key property becomes its own "keyproperty" child, in list order and with its
		// exclude flag.
		for (KeyValuePair keyProperty : keyProperties) {
			MementoInterface child = memento.createChild(KEY_PROPERTY_KEY);
			child.putString(KEY_KEY, keyProperty.getKey());
			child.putString(VALUE_KEY, keyProperty.getValue());
			child.putBoolean(EXCLUDE_KEY, keyProperty.isExclude());
		}
		// Tags go into "tag" children in HashMap iteration order. That order is not fixed, but
		// getSubDynamicKeyContribution sorts the tags anyway.
		if (jmxTags != null) {
			for (Map.Entry<String, String> tag : jmxTags.entrySet()) {
				MementoInterface child = memento.createChild(TAG_KEY);
				child.putString(KEY_KEY, tag.getKey());
				child.putString(VALUE_KEY, tag.getValue());
			}
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		domain = memento.getString(DOMAIN_KEY, domain);
		attributeName = memento.getString(ATTRIBUTE_NAME_KEY, attributeName);
		pathExpression = memento.getString(PATH_EXPRESSION_KEY, pathExpression);
		aggregationType = memento.getEnum(AGGREGATION_KEY, AggrType.class, aggregationType);
		// Both collections are rebuilt from scratch, so pairs and tags present before the restore
		// are dropped rather than merged.
		keyProperties = new ArrayList<KeyValuePair>();
		for (MementoInterface child : memento.getChildren(KEY_PROPERTY_KEY)) {
			// A missing key becomes null, a missing value becomes "" and a missing flag becomes
			// false.
			keyProperties.add(new KeyValuePair(child.getString(KEY_KEY, null), child.getString(VALUE_KEY, ""),
					child.getBoolean(EXCLUDE_KEY, false)));
		}
		jmxTags = new HashMap<String, String>();
		for (MementoInterface child : memento.getChildren(TAG_KEY)) {
			// A later tag child with the same key overwrites the earlier one.
			jmxTags.put(child.getString(KEY_KEY, null), child.getString(VALUE_KEY, null));
		}
	}

	@Override
	public JmxMeasureConfig clone() {
		JmxMeasureConfig clone = (JmxMeasureConfig) super.clone();
		// New KeyValuePair objects are made because the pairs are mutable. Sharing them would let
		// setKey on the copy change the original.
		clone.keyProperties = new ArrayList<KeyValuePair>(keyProperties.size());
		for (KeyValuePair keyProperty : keyProperties) {
			clone.keyProperties.add(new KeyValuePair(keyProperty.getKey(), keyProperty.getValue(), keyProperty.isExclude()));
		}
		// Tag keys and values are strings, so copying the map itself is enough. A null map stays
		// null.
		clone.jmxTags = jmxTags == null ? null : new HashMap<String, String>(jmxTags);
		return clone;
	}
}

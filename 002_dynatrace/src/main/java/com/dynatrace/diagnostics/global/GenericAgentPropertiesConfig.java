/*
 * Keeps a Properties set and stores it in a memento as one "property" child per entry, each child
 * holding a key and a value. restoreValidatedState builds a fresh Properties from those children
 * and assigns it only as its last step, so the field is not replaced until every child has been
 * read. clone copies the set, so the copy can be edited without touching the original.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Properties;

/**
 * Properties a system profile hands to all its agents, as key and value.
 */
public class GenericAgentPropertiesConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "genericagentproperties";

	private static final String PROPERTY_KEY = "property";
	private static final String KEY_KEY = "key";
	private static final String VALUE_KEY = "value";

	private Properties properties = new Properties();

	/**
	 * @return a new configuration without properties
	 */
	public static GenericAgentPropertiesConfig getDefaultConfig() {
		return new GenericAgentPropertiesConfig();
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// stringPropertyNames also returns keys that come from the defaults of the Properties. It
		// skips any entry whose key or value is not a String, so such entries are not saved.
		for (String key : properties.stringPropertyNames()) {
			MementoInterface child = memento.createChild(PROPERTY_KEY);
			child.putString(KEY_KEY, key);
			child.putString(VALUE_KEY, properties.getProperty(key));
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		Properties restored = new Properties();
		MementoInterface[] children = memento.getChildren(PROPERTY_KEY);
		// A null array or no children give an empty set. When two children carry the same key, the
		// later one wins.
		if (children != null) {
			for (MementoInterface child : children) {
				restored.setProperty(child.getString(KEY_KEY, ""), child.getString(VALUE_KEY, ""));
			}
		}
		properties = restored;
	}

	@Override
	public GenericAgentPropertiesConfig clone() {
		GenericAgentPropertiesConfig clone = (GenericAgentPropertiesConfig) super.clone();
		clone.properties = (Properties) properties.clone();
		return clone;
	}
}

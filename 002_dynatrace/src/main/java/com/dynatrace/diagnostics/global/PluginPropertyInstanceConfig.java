/*
 * Holds one plugin property value together with the key and type id of its declaration, and moves
 * all three to and from a memento under the keys key, type and value. equals and hashCode both use
 * all three fields through Objects, so two nulls compare equal. A List remove or indexOf finds a
 * property only when its value matches too. Changing any field after the object is put into a hash
 * set or map loses it there.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The value of one property of a plugin instance, with the key and the type id of the property
 * type it belongs to. Two instances are equal if key, type id and value are equal.
 */
public class PluginPropertyInstanceConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "pluginproperty";

	private static final String KEY_KEY = "key";
	private static final String TYPE_KEY = "type";
	private static final String VALUE_KEY = "value";

	private String key;
	private String typeId;
	private String value;

	public PluginPropertyInstanceConfig() {
	}

	public PluginPropertyInstanceConfig(String key) {
		this.key = key;
	}

	public PluginPropertyInstanceConfig(String key, String typeId, String value) {
		this.key = key;
		this.typeId = typeId;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(KEY_KEY, key);
		memento.putString(TYPE_KEY, typeId);
		memento.putString(VALUE_KEY, value);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A key missing from the memento keeps the current field, so an object built with a key
		// keeps that key if the memento lacks one.
		key = memento.getString(KEY_KEY, key);
		typeId = memento.getString(TYPE_KEY, typeId);
		value = memento.getString(VALUE_KEY, value);
	}

	@Override
	public PluginPropertyInstanceConfig clone() {
		return (PluginPropertyInstanceConfig) super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PluginPropertyInstanceConfig)) {
			return false;
		}
		PluginPropertyInstanceConfig other = (PluginPropertyInstanceConfig) obj;
		return java.util.Objects.equals(key, other.key) && java.util.Objects.equals(typeId, other.typeId)
				&& java.util.Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(key, typeId, value);
	}

	@Override
	public String toString() {
		// Shows only key and value, leaving out the type id: key "port" with value "8080" gives
		// port=8080, and a null value prints as null.
		return key + "=" + value;
	}
}

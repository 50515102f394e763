package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A configured use of one role of a plugin type: the key of the plugin type, the key and type of
 * the role, the user who configured it and the values of the plugin's properties.
 */
public class PluginInstanceConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "plugininstance";

	private static final String KEY_KEY = "key";
	private static final String ROLE_KEY_KEY = "rolekey";
	private static final String ROLE_TYPE_KEY = "roletype";
	private static final String USER_KEY = "user";
	private static final String SOURCE_BUNDLE_KEY = "sourcebundle";
	private static final String ROLE_SOURCE_BUNDLE_KEY = "rolesourcebundle";
	private static final String PROPERTIES_KEY = "properties";

	private String key;
	private String roleKey;
	private int roleType;
	private String user;
	/** the bundles that declare the plugin type and the role; kept so they can be named when the type is missing */
	private String sourceBundleName;
	private String roleSourceBundleName;
	private List<PluginPropertyInstanceConfig> pluginPropertyConfigs = new ArrayList<PluginPropertyInstanceConfig>();

	public PluginInstanceConfig() {
	}

	public PluginInstanceConfig(String key, String roleKey, int roleType) {
		this.key = key;
		this.roleKey = roleKey;
		this.roleType = roleType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getRoleKey() {
		return roleKey;
	}

	public void setRoleKey(String roleKey) {
		this.roleKey = roleKey;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public String getSourceBundleName() {
		return sourceBundleName;
	}

	public void setSourceBundleName(String sourceBundleName) {
		this.sourceBundleName = sourceBundleName;
	}

	public String getRoleSourceBundleName() {
		return roleSourceBundleName;
	}

	public void setRoleSourceBundleName(String roleSourceBundleName) {
		this.roleSourceBundleName = roleSourceBundleName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the property values, the list itself
	 */
	public List<PluginPropertyInstanceConfig> getPluginPropertyConfigs() {
		return pluginPropertyConfigs;
	}

	public PluginPropertyInstanceConfig getPluginPropertyConfig(String propertyKey) {
		for (PluginPropertyInstanceConfig property : pluginPropertyConfigs) {
			if (propertyKey.equals(property.getKey())) {
				return property;
			}
		}
		return null;
	}

	/**
	 * Adds the property, replacing a property of the same key.
	 */
	public void addPluginPropertyConfig(PluginPropertyInstanceConfig property) {
		PluginPropertyInstanceConfig old = getPluginPropertyConfig(property.getKey());
		if (old != null) {
			pluginPropertyConfigs.set(pluginPropertyConfigs.indexOf(old), property);
		} else {
			pluginPropertyConfigs.add(property);
		}
	}

	/**
	 * Sets the value of the property of the same key to the given one's; unknown keys are ignored.
	 */
	public void updatePluginPropertyConfig(PluginPropertyInstanceConfig property) {
		PluginPropertyInstanceConfig own = getPluginPropertyConfig(property.getKey());
		if (own != null) {
			own.setValue(property.getValue());
		}
	}

	public void removePluginPropertyConfig(PluginPropertyInstanceConfig property) {
		pluginPropertyConfigs.remove(property);
	}

	/**
	 * Brings the properties in line with the plugin type: properties the type no longer declares
	 * are dropped, properties whose type changed take the type's value, missing ones are added
	 * with the type's value; the others keep their value.
	 */
	public void alignPropertyConfgsWithCorrespondingType(PluginTypeConfig typeConfig) {
		if (typeConfig == null) {
			return;
		}
		for (Iterator<PluginPropertyInstanceConfig> it = pluginPropertyConfigs.iterator(); it.hasNext();) {
			if (typeConfig.getPluginPropertyConfig(it.next().getKey()) == null) {
				it.remove();
			}
		}
		for (PluginPropertyTypeConfig propertyType : typeConfig.getPluginPropertyConfigs()) {
			PluginPropertyInstanceConfig property = getPluginPropertyConfig(propertyType.getKey());
			if (property == null || property.getTypeId() == null || !property.getTypeId().equals(propertyType.getTypeId())) {
				addPluginPropertyConfig(propertyType.createInstance());
			}
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(KEY_KEY, key);
		memento.putString(ROLE_KEY_KEY, roleKey);
		memento.putInteger(ROLE_TYPE_KEY, roleType);
		memento.putString(USER_KEY, user);
		memento.putString(SOURCE_BUNDLE_KEY, sourceBundleName);
		memento.putString(ROLE_SOURCE_BUNDLE_KEY, roleSourceBundleName);
		MementoInterface properties = memento.createChild(PROPERTIES_KEY);
		for (PluginPropertyInstanceConfig property : pluginPropertyConfigs) {
			cache.addMementoChild(properties, property);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		key = memento.getString(KEY_KEY, key);
		roleKey = memento.getString(ROLE_KEY_KEY, roleKey);
		roleType = memento.getInteger(ROLE_TYPE_KEY, roleType);
		user = memento.getString(USER_KEY, user);
		sourceBundleName = memento.getString(SOURCE_BUNDLE_KEY, sourceBundleName);
		roleSourceBundleName = memento.getString(ROLE_SOURCE_BUNDLE_KEY, roleSourceBundleName);
		MementoInterface properties = memento.getChild(PROPERTIES_KEY);
		if (properties != null) {
			pluginPropertyConfigs = new ArrayList<PluginPropertyInstanceConfig>();
			for (MementoInterface child : properties.getChildren()) {
				pluginPropertyConfigs.add(cache.restoreObjectState(child, new PluginPropertyInstanceConfig()));
			}
		}
	}

	@Override
	public PluginInstanceConfig clone() {
		PluginInstanceConfig clone = (PluginInstanceConfig) super.clone();
		clone.pluginPropertyConfigs = new ArrayList<PluginPropertyInstanceConfig>(pluginPropertyConfigs.size());
		for (PluginPropertyInstanceConfig property : pluginPropertyConfigs) {
			clone.pluginPropertyConfigs.add(property.clone());
		}
		return clone;
	}
}

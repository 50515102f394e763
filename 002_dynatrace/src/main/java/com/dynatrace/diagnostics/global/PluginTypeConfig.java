/*
 * Describes an installed plug-in type with its roles and property declarations, offers lookups by
 * key over both, and turns the declarations into instances for one role. Property values move
 * three ways: in from an older type's declarations (portPluginPropertyTypeConfigs), in from an
 * existing instance (setPluginPropertyValuesFromInstance), and out into a new instance
 * (createInstanceForRole). saveState writes the scalar fields plus one child memento each for
 * roles and properties; restoreValidatedState reads them back, rebuilds the collections it finds
 * and clears the dirty flag. setActive always raises the dirty flag, setDirty sets it either way,
 * and neither dirty nor extensionLoaded is saved.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import org.osgi.framework.Version;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;

/**
 * A plugin type as installed on the server: key, names, the bundle it comes from, its roles and
 * the declarations of its properties; whether it is active, and whether its bundle is loaded.
 */
public class PluginTypeConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "plugintype";

	private static final String KEY_KEY = "key";
	private static final String NAME_KEY = "name";
	private static final String DISPLAYNAME_KEY = "displayname";
	private static final String DESCRIPTION_KEY = "description";
	private static final String BUNDLE_KEY = "bundle";
	private static final String BUNDLE_VERSION_KEY = "bundleversion";
	private static final String BUNDLE_VENDOR_KEY = "bundlevendor";
	private static final String LICENSE_KEY = "license";
	private static final String SUPPORT_LEVEL_KEY = "supportlevel";
	private static final String LOG_LEVEL_KEY = "loglevel";
	private static final String ACTIVE_KEY = "active";
	private static final String ROLES_KEY = "roles";
	private static final String PROPERTIES_KEY = "properties";

	private String key;
	private String name;
	private String displayname;
	private String description;
	private String sourceBundleName;
	private Version bundleVersion;
	private String bundleVendor;
	private String license;
	private String supportLevel;
	private Level logLevel;
	/**
	 * Starts true, so a newly built type is active until setActive(false).
	 */
	private boolean active = true;
	/** runtime state only */
	private boolean extensionLoaded;
	/** runtime state only: changed since the last save */
	private boolean dirty;
	/**
	 * Declared as HashSet but holding a LinkedHashSet, so saving, cloning and the first match of
	 * getRolePlugin all follow insertion order; restore and clone both reassign a LinkedHashSet
	 * again.
	 */
	private HashSet<PluginRole> pluginRoles = new LinkedHashSet<PluginRole>();
	private List<PluginPropertyTypeConfig> pluginPropertyConfigs = new ArrayList<PluginPropertyTypeConfig>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSourceBundleName() {
		return sourceBundleName;
	}

	public void setSourceBundleName(String sourceBundleName) {
		this.sourceBundleName = sourceBundleName;
	}

	public Version getBundleVersion() {
		return bundleVersion;
	}

	public void setBundleVersion(Version bundleVersion) {
		this.bundleVersion = bundleVersion;
	}

	public String getBundleVendor() {
		return bundleVendor;
	}

	public void setBundleVendor(String bundleVendor) {
		this.bundleVendor = bundleVendor;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getSupportLevel() {
		return supportLevel;
	}

	public void setSupportLevel(String supportLevel) {
		this.supportLevel = supportLevel;
	}

	public Level getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		// Marks the type dirty even when the value does not change, e.g. setActive(true) on an
		// active type; isDirty then stays true until setDirty(false) or a restore.
		dirty = true;
	}

	public boolean isExtensionLoaded() {
		return extensionLoaded;
	}

	public void setExtensionLoaded(boolean extensionLoaded) {
		this.extensionLoaded = extensionLoaded;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * @return the roles, in the order they were added; the set itself
	 */
	public HashSet<PluginRole> getPluginRoles() {
		return pluginRoles;
	}

	public void addPluginRole(PluginRole role) {
		// Set rules apply: a role the set already holds by equals is not added again and keeps its
		// first position.
		pluginRoles.add(role);
	}

	public void removePluginRole(PluginRole role) {
		pluginRoles.remove(role);
	}

	/**
	 * @return the role of the given key, or <code>null</code>
	 */
	public PluginRole getRolePlugin(String roleKey) {
		// Linear scan in insertion order, and the first match wins; roles with a null key are
		// skipped, and a null roleKey finds nothing since String.equals(null) is false.
		for (PluginRole role : pluginRoles) {
			if (role.getKey() != null && role.getKey().equals(roleKey)) {
				return role;
			}
		}
		return null;
	}

	/**
	 * @return the type bits of all roles together
	 */
	public int getCombinedType() {
		// Starts at 0, so a type without roles yields 0; roles of type 1 and 4 give 1 | 4 = 5, and
		// two roles of type 1 still give 1.
		int type = 0;
		for (PluginRole role : pluginRoles) {
			type |= role.getType();
		}
		return type;
	}

	/**
	 * @return the property declarations, the list itself
	 */
	public List<PluginPropertyTypeConfig> getPluginPropertyConfigs() {
		return pluginPropertyConfigs;
	}

	public PluginPropertyTypeConfig getPluginPropertyConfig(String propertyKey) {
		for (PluginPropertyTypeConfig property : pluginPropertyConfigs) {
			if (property.getKey() != null && property.getKey().equals(propertyKey)) {
				return property;
			}
		}
		return null;
	}

	/**
	 * Adds the declaration, replacing one of the same key.
	 */
	public void addPluginPropertyConfig(PluginPropertyTypeConfig property) {
		// indexOf compares with the declaration class's equals: a match is replaced in place and
		// keeps its position, anything else is appended at the end.
		int index = pluginPropertyConfigs.indexOf(property);
		if (index >= 0) {
			pluginPropertyConfigs.set(index, property);
		} else {
			pluginPropertyConfigs.add(property);
		}
	}

	public void removePluginPropertyConfig(PluginPropertyTypeConfig property) {
		pluginPropertyConfigs.remove(property);
	}

	/**
	 * Takes over the values of the given (older) type's properties into the properties of this
	 * type that have the same key and a compatible type.
	 */
	public void portPluginPropertyTypeConfigs(PluginTypeConfig existing) {
		// A null type leaves every declaration's value as it is.
		if (existing == null) {
			return;
		}
		// Walks this type's declarations, not the old ones: old properties without a counterpart
		// are dropped, declarations with no old match or one isTypeCompatible rejects keep their
		// own value, and a null-key declaration never matches.
		for (PluginPropertyTypeConfig property : pluginPropertyConfigs) {
			PluginPropertyTypeConfig old = existing.getPluginPropertyConfig(property.getKey());
			if (old != null && property.isTypeCompatible(old)) {
				property.setValue(old.getValue());
			}
		}
	}

	/**
	 * Sets the value of each property to the value the instance has for it.
	 */
	public void setPluginPropertyValuesFromInstance(PluginInstanceConfig instance) {
		if (instance == null) {
			return;
		}
		// Walks the instance's properties; keys this type does not declare are ignored, and the
		// values land in this object's own declarations, changing it in place.
		for (PluginPropertyInstanceConfig propertyInstance : instance.getPluginPropertyConfigs()) {
			PluginPropertyTypeConfig property = getPluginPropertyConfig(propertyInstance.getKey());
			if (property != null) {
				property.setValue(propertyInstance.getValue());
			}
		}
	}

	/**
	 * @return a new instance of the given role of this type, with the values of all properties
	 */
	public PluginInstanceConfig createInstanceForRole(PluginRole role) {
		// role must not be null, since its key and type are read at once; the instance takes this
		// type's key and bundle and the role's key, type and bundle.
		PluginInstanceConfig instance = new PluginInstanceConfig(key, role.getKey(), role.getType());
		instance.setSourceBundleName(getSourceBundleName());
		instance.setRoleSourceBundleName(role.getSourceBundleName());
		// One property instance per declaration, made by createInstance, in list order.
		for (PluginPropertyTypeConfig property : pluginPropertyConfigs) {
			instance.getPluginPropertyConfigs().add(property.createInstance());
		}
		return instance;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(KEY_KEY, key);
		memento.putString(NAME_KEY, name);
		memento.putString(DISPLAYNAME_KEY, displayname);
		memento.putString(DESCRIPTION_KEY, description);
		memento.putString(BUNDLE_KEY, sourceBundleName);
		// bundleVersion and logLevel are written only when non-null, and the restore parses each
		// only when it reads back non-null.
		if (bundleVersion != null) {
			memento.putString(BUNDLE_VERSION_KEY, bundleVersion.toString());
		}
		memento.putString(BUNDLE_VENDOR_KEY, bundleVendor);
		memento.putString(LICENSE_KEY, license);
		memento.putString(SUPPORT_LEVEL_KEY, supportLevel);
		// Stored by Level.getName; on restore Level.parse throws IllegalArgumentException for a
		// name it does not recognise.
		if (logLevel != null) {
			memento.putString(LOG_LEVEL_KEY, logLevel.getName());
		}
		memento.putBoolean(ACTIVE_KEY, active);
		// Both children are created even when a collection is empty; restoreValidatedState
		// replaces a collection only when it finds the matching child.
		MementoInterface roles = memento.createChild(ROLES_KEY);
		for (PluginRole role : pluginRoles) {
			cache.addMementoChild(roles, role);
		}
		MementoInterface properties = memento.createChild(PROPERTIES_KEY);
		for (PluginPropertyTypeConfig property : pluginPropertyConfigs) {
			cache.addMementoChild(properties, property);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		key = memento.getString(KEY_KEY, key);
		name = memento.getString(NAME_KEY, name);
		displayname = memento.getString(DISPLAYNAME_KEY, displayname);
		description = memento.getString(DESCRIPTION_KEY, description);
		sourceBundleName = memento.getString(BUNDLE_KEY, sourceBundleName);
		String version = memento.getString(BUNDLE_VERSION_KEY, null);
		if (version != null) {
			bundleVersion = Version.parseVersion(version);
		}
		bundleVendor = memento.getString(BUNDLE_VENDOR_KEY, bundleVendor);
		license = memento.getString(LICENSE_KEY, license);
		supportLevel = memento.getString(SUPPORT_LEVEL_KEY, supportLevel);
		String level = memento.getString(LOG_LEVEL_KEY, null);
		if (level != null) {
			logLevel = Level.parse(level);
		}
		active = memento.getBoolean(ACTIVE_KEY, active);
		MementoInterface roles = memento.getChild(ROLES_KEY);
		// With a roles child the set is rebuilt from scratch, each role a new PluginRole filled
		// through the cache; without one, the current roles stay.
		if (roles != null) {
			pluginRoles = new LinkedHashSet<PluginRole>();
			for (MementoInterface child : roles.getChildren()) {
				pluginRoles.add(cache.restoreObjectState(child, new PluginRole()));
			}
		}
		MementoInterface properties = memento.getChild(PROPERTIES_KEY);
		if (properties != null) {
			pluginPropertyConfigs = new ArrayList<PluginPropertyTypeConfig>();
			for (MementoInterface child : properties.getChildren()) {
				pluginPropertyConfigs.add(cache.restoreObjectState(child, new PluginPropertyTypeConfig()));
			}
		}
		// A restored type counts as unchanged, whatever setActive did before.
		dirty = false;
	}

	@Override
	public PluginTypeConfig clone() {
		// Both collections are then replaced by new ones holding clones of each role and
		// declaration, so changing the copy's roles or properties leaves the original's untouched.
		PluginTypeConfig clone = (PluginTypeConfig) super.clone();
		clone.pluginRoles = new LinkedHashSet<PluginRole>();
		for (PluginRole role : pluginRoles) {
			clone.pluginRoles.add(role.clone());
		}
		clone.pluginPropertyConfigs = new ArrayList<PluginPropertyTypeConfig>(pluginPropertyConfigs.size());
		for (PluginPropertyTypeConfig property : pluginPropertyConfigs) {
			clone.pluginPropertyConfigs.add(property.clone());
		}
		return clone;
	}

	@Override
	public String toString() {
		return key;
	}
}

/*
 * Holds the configuration of one incident rule action and converts it to and from a memento. A new
 * instance is the logging action with informational severity and begin raise points. The setters
 * and copyStateFrom change the fields. saveState writes each field under its own key plus one
 * child memento per plugin property, and restoreValidatedState reads them back.
 * addPluginPropertyConfig replaces a property of the same key instead of adding a second one, and
 * clone and copyStateFrom give the copy its own cloned properties.
 */
package com.dynatrace.diagnostics.sdk.notification;

import java.util.Locale;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * An action of an incident rule: which action plugin (key and role key) runs, with which
 * property values, for which severity and at which point of the incident. A new action is the
 * logging action.
 */
public class RuleActionConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "actionref";

	/** key, role key and name of the logging action */
	public static final String LOGGING_ACTION = "com.dynatrace.diagnostics.logging";

	/**
	 * Keys of the memento values; saveState and restoreValidatedState must use the same key for a
	 * field, or restoring silently keeps that field's previous value.
	 */
	private static final String NAME_KEY = "refaction";
	private static final String TYPE_KEY = "type";
	private static final String DISPLAY_TYPE_KEY = "displaytype";
	private static final String KEY_KEY = "key";
	private static final String ROLE_KEY_KEY = "rolekey";
	private static final String ROLE_TYPE_KEY = "roletype";
	private static final String SOURCE_BUNDLE_KEY = "sourcebundle";
	private static final String ROLE_SOURCE_BUNDLE_KEY = "rolesourcebundle";
	private static final String BUNDLE_VERSION_KEY = "bundleversion";
	private static final String USER_KEY = "user";
	private static final String SEVERITY_KEY = "severity";
	private static final String EXECUTION_KEY = "execution";
	private static final String SMART_EXECUTION_KEY = "smartexecution";
	private static final String SMART_ALERT_KEY = "smartalert";

	/** Orders actions by name, actions without name first. */
	public static final Comparator<RuleActionConfig> SORT_COMPARATOR = new Comparator<RuleActionConfig>() {
		@Override
		public int compare(RuleActionConfig o1, RuleActionConfig o2) {
			// Compares case-insensitively, so "alpha" sorts before "Beta"; a null name sorts
			// before any non-null one, and two nulls are equal.
			String n1 = o1.getName();
			String n2 = o2.getName();
			if (n1 == null) {
				return n2 == null ? 0 : -1;
			}
			if (n2 == null) {
				return 1;
			}
			return n1.compareToIgnoreCase(n2);
		}
	};

	/** When in the life of an incident the action runs. */
	public enum RaisePoint {
		/**
		 * The ordinal of each constant is what saveState stores, so reordering or inserting
		 * constants changes the meaning of stored actions.
		 */
		begin, end, beginAndEnd;

		/** The raise point of the ordinal; begin for an unknown one. */
		public static RaisePoint fromOrd(int ord) {
			// Out-of-range ordinals map to begin: fromOrd(2) is beginAndEnd, while fromOrd(3) and
			// fromOrd(-1) are begin.
			return ord >= 0 && ord < values().length ? values()[ord] : begin;
		}

		/** @return the raise point in words, e.g. "begin and end" */
		public String stringify() {
			// Puts a space before each capital and lowercases with a fixed locale: beginAndEnd
			// becomes "begin And End", then "begin and end"; begin stays "begin".
			return name().replaceAll("([A-Z])", " $1").toLowerCase(Locale.ENGLISH);
		}
	}

	/** When a smart alert runs: when the alerted object becomes unhealthy, healthy again, or both. */
	public enum SmartRaisePoint {
		/**
		 * Stored by ordinal under the smart execution key, so the same ordering rule as for
		 * RaisePoint holds.
		 */
		begin, end, beginAndEnd;

		/** The raise point of the ordinal; begin for an unknown one. */
		public static SmartRaisePoint fromOrd(int ord) {
			return ord >= 0 && ord < values().length ? values()[ord] : begin;
		}
	}

	/**
	 * Name, key and role key all start as the logging action, so a fresh instance names a plugin
	 * and is not obsolete.
	 */
	private String name = LOGGING_ACTION;
	private String type;
	private String displayType;
	private String key = LOGGING_ACTION;
	private String roleKey = LOGGING_ACTION;
	private int roleType;
	private String sourceBundleName;
	private String roleSourceBundleName;
	/**
	 * Never null: the setter maps null to the empty version, and saveState calls toString on it
	 * without a check.
	 */
	private Version bundleVersion = Version.emptyVersion;
	private String user;
	private ClientServerConstants.Severity severity = ClientServerConstants.Severity.informational;
	private RaisePoint raisePoint = RaisePoint.begin;
	private SmartRaisePoint smartRaisePoint = SmartRaisePoint.begin;
	private boolean smartAlert;
	/**
	 * Handed out live by getPluginPropertyConfigs, so edits by callers change this action;
	 * copyStateFrom and restoreValidatedState replace the list object itself.
	 */
	private List<PluginPropertyInstanceConfig> pluginPropertyConfigs = new ArrayList<PluginPropertyInstanceConfig>();

	public RuleActionConfig() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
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

	public Version getBundleVersion() {
		return bundleVersion;
	}

	public void setBundleVersion(Version bundleVersion) {
		this.bundleVersion = bundleVersion == null ? Version.emptyVersion : bundleVersion;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public ClientServerConstants.Severity getSeverity() {
		return severity;
	}

	public void setSeverity(ClientServerConstants.Severity severity) {
		this.severity = severity;
	}

	public RaisePoint getRaisePoint() {
		return raisePoint;
	}

	public void setRaisePoint(RaisePoint raisePoint) {
		this.raisePoint = raisePoint;
	}

	public SmartRaisePoint getSmartRaisePoint() {
		return smartRaisePoint;
	}

	public void setSmartRaisePoint(SmartRaisePoint smartRaisePoint) {
		this.smartRaisePoint = smartRaisePoint;
	}

	public boolean isSmartAlert() {
		return smartAlert;
	}

	public void setSmartAlert(boolean smartAlert) {
		this.smartAlert = smartAlert;
	}

	/** An action that names no plugin (neither key nor role key) can no longer run. */
	public boolean isObsolete() {
		// Both keys start as the logging action, but restoreValidatedState sets each to null when
		// its value is absent, so a restored action lacking both becomes obsolete.
		return key == null && roleKey == null;
	}

	public Collection<PluginPropertyInstanceConfig> getPluginPropertyConfigs() {
		return pluginPropertyConfigs;
	}

	/** The property of the key, or null. */
	public PluginPropertyInstanceConfig getPluginPropertyConfig(String propertyKey) {
		for (PluginPropertyInstanceConfig config : pluginPropertyConfigs) {
			// A null key matches a property whose key is null; the first match in list order wins.
			if (propertyKey == null ? config.getKey() == null : propertyKey.equals(config.getKey())) {
				return config;
			}
		}
		return null;
	}

	/** Adds the property, replacing one of the same key. */
	public void addPluginPropertyConfig(PluginPropertyInstanceConfig config) {
		// config must not be null; a replaced property is removed and the new one appended, so
		// replacing a in [a, b] gives [b, a'].
		PluginPropertyInstanceConfig old = getPluginPropertyConfig(config.getKey());
		if (old != null) {
			pluginPropertyConfigs.remove(old);
		}
		pluginPropertyConfigs.add(config);
	}

	public void removePluginPropertyConfig(PluginPropertyInstanceConfig config) {
		pluginPropertyConfigs.remove(config);
	}

	public void clearPluginPropertyConfigs() {
		pluginPropertyConfigs.clear();
	}

	/**
	 * Makes the properties match the properties of the plugin type: properties the type no longer
	 * has are dropped, properties the action lacks are added with the type's default value.
	 */
	public void alignPropertyConfgsWithCorrespondingType(PluginTypeConfig typeConfig) {
		// Without a type the properties stay untouched.
		if (typeConfig == null) {
			return;
		}
		// Removes through the iterator, since removing from the list inside a for-each loop would
		// throw ConcurrentModificationException.
		for (Iterator<PluginPropertyInstanceConfig> it = pluginPropertyConfigs.iterator(); it.hasNext();) {
			if (typeConfig.getPluginPropertyConfig(it.next().getKey()) == null) {
				it.remove();
			}
		}
		// Missing properties are appended in the type's order with values from createInstance;
		// properties already present keep their values.
		for (PluginPropertyTypeConfig typeProperty : typeConfig.getPluginPropertyConfigs()) {
			if (getPluginPropertyConfig(typeProperty.getKey()) == null) {
				pluginPropertyConfigs.add(typeProperty.createInstance());
			}
		}
	}

	/** Takes over the whole state of the other action, properties copied. */
	public void copyStateFrom(RuleActionConfig other) {
		name = other.name;
		type = other.type;
		displayType = other.displayType;
		key = other.key;
		roleKey = other.roleKey;
		roleType = other.roleType;
		sourceBundleName = other.sourceBundleName;
		roleSourceBundleName = other.roleSourceBundleName;
		bundleVersion = other.bundleVersion;
		user = other.user;
		severity = other.severity;
		raisePoint = other.raisePoint;
		smartRaisePoint = other.smartRaisePoint;
		smartAlert = other.smartAlert;
		// A new list of cloned properties, so this action and other never share a property object;
		// all other fields are copied as references.
		pluginPropertyConfigs = new ArrayList<PluginPropertyInstanceConfig>(other.pluginPropertyConfigs.size());
		for (PluginPropertyInstanceConfig property : other.pluginPropertyConfigs) {
			pluginPropertyConfigs.add(property.clone());
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(NAME_KEY, name);
		memento.putString(TYPE_KEY, type);
		memento.putString(DISPLAY_TYPE_KEY, displayType);
		memento.putString(KEY_KEY, key);
		memento.putString(ROLE_KEY_KEY, roleKey);
		memento.putInteger(ROLE_TYPE_KEY, roleType);
		memento.putString(SOURCE_BUNDLE_KEY, sourceBundleName);
		memento.putString(ROLE_SOURCE_BUNDLE_KEY, roleSourceBundleName);
		memento.putString(BUNDLE_VERSION_KEY, bundleVersion.toString());
		memento.putString(USER_KEY, user);
		// A null severity writes no severity value at all.
		if (severity != null) {
			memento.putString(SEVERITY_KEY, severity.getExternalId());
		}
		// Raise points are stored as ordinals and read back through fromOrd.
		memento.putInteger(EXECUTION_KEY, raisePoint.ordinal());
		memento.putInteger(SMART_EXECUTION_KEY, smartRaisePoint.ordinal());
		memento.putBoolean(SMART_ALERT_KEY, smartAlert);
		// Each property becomes a child memento written through the cache; restoreValidatedState
		// reads them back by PluginPropertyInstanceConfig.MEMENTO_TYPE_ID.
		for (PluginPropertyInstanceConfig property : pluginPropertyConfigs) {
			cache.addMementoChild(memento, property);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Each read passes the current value as fallback, so a field absent from the memento keeps
		// its value.
		name = memento.getString(NAME_KEY, name);
		type = memento.getString(TYPE_KEY, type);
		displayType = memento.getString(DISPLAY_TYPE_KEY, displayType);
		// Unlike the other fields, key and role key fall back to null and not to the logging
		// action, which can make the action obsolete.
		key = memento.getString(KEY_KEY, null);
		roleKey = memento.getString(ROLE_KEY_KEY, null);
		roleType = memento.getInteger(ROLE_TYPE_KEY, roleType);
		sourceBundleName = memento.getString(SOURCE_BUNDLE_KEY, sourceBundleName);
		roleSourceBundleName = memento.getString(ROLE_SOURCE_BUNDLE_KEY, roleSourceBundleName);
		// The version changes only when stored; malformed text makes Version.parseVersion throw
		// IllegalArgumentException.
		String version = memento.getString(BUNDLE_VERSION_KEY, null);
		if (version != null) {
			bundleVersion = Version.parseVersion(version);
		}
		user = memento.getString(USER_KEY, user);
		// A missing or unknown severity, for which the lookup yields null, keeps the current
		// severity.
		ClientServerConstants.Severity storedSeverity = ClientServerConstants.Severity.fromExternalId(memento.getString(SEVERITY_KEY, null));
		if (storedSeverity != null) {
			severity = storedSeverity;
		}
		// An unknown stored ordinal such as 7 turns into begin instead of failing.
		raisePoint = RaisePoint.fromOrd(memento.getInteger(EXECUTION_KEY, raisePoint.ordinal()));
		smartRaisePoint = SmartRaisePoint.fromOrd(memento.getInteger(SMART_EXECUTION_KEY, smartRaisePoint.ordinal()));
		smartAlert = memento.getBoolean(SMART_ALERT_KEY, smartAlert);
		MementoInterface[] properties = memento.getChildren(PluginPropertyInstanceConfig.MEMENTO_TYPE_ID);
		// Without a children array the existing properties stay; otherwise the list is rebuilt,
		// each child restored into a fresh PluginPropertyInstanceConfig.
		if (properties != null) {
			pluginPropertyConfigs = new ArrayList<PluginPropertyInstanceConfig>(properties.length);
			for (MementoInterface property : properties) {
				pluginPropertyConfigs.add(cache.restoreObjectState(property, new PluginPropertyInstanceConfig()));
			}
		}
	}

	/** A copy whose properties are copies too. */
	@Override
	public RuleActionConfig clone() {
		RuleActionConfig clone = (RuleActionConfig) super.clone();
		// copyStateFrom gives the clone its own list of cloned properties, so editing them leaves
		// this action unchanged.
		clone.copyStateFrom(this);
		return clone;
	}

	@Override
	public String toString() {
		// Shows the name alone, which is null if it was set to null.
		return name;
	}
}

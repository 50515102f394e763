/*
 * Holds the description of one role of a plug-in type in plain fields, and writes them to and
 * reads them back from a memento under fixed key constants. saveState and restoreValidatedState
 * share those constants, so a key renamed on one side only would make saved roles lose that field.
 * The loaded flag is set at runtime and is neither saved nor restored.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import org.osgi.framework.Version;

/**
 * One role a plugin type offers (monitor, task, action, ...): its key, name, role type bit and
 * the class that implements it, with the bundle it comes from.
 */
public class PluginRole extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "pluginrole";

	private static final String KEY_KEY = "key";
	private static final String NAME_KEY = "name";
	private static final String TYPE_KEY = "type";
	private static final String CLASSNAME_KEY = "classname";
	private static final String BUNDLE_KEY = "bundle";
	private static final String BUNDLE_VERSION_KEY = "bundleversion";

	private String key;
	private String name;
	/**
	 * PluginTypeConfig.getCombinedType ORs this value over all roles of a type.
	 */
	private int type;
	private String classname;
	private String sourceBundleName;
	private Version bundleVersion;
	/** whether the bundle that implements the role is loaded; runtime state only */
	private boolean extensionLoaded;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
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

	public boolean isExtensionLoaded() {
		return extensionLoaded;
	}

	public void setExtensionLoaded(boolean extensionLoaded) {
		this.extensionLoaded = extensionLoaded;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(KEY_KEY, key);
		memento.putString(NAME_KEY, name);
		memento.putInteger(TYPE_KEY, type);
		memento.putString(CLASSNAME_KEY, classname);
		memento.putString(BUNDLE_KEY, sourceBundleName);
		// The version entry is written only when a version is set.
		if (bundleVersion != null) {
			memento.putString(BUNDLE_VERSION_KEY, bundleVersion.toString());
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		key = memento.getString(KEY_KEY, key);
		name = memento.getString(NAME_KEY, name);
		type = memento.getInteger(TYPE_KEY, type);
		classname = memento.getString(CLASSNAME_KEY, classname);
		sourceBundleName = memento.getString(BUNDLE_KEY, sourceBundleName);
		// Read with null as the fallback, so a null result skips parsing and bundleVersion keeps
		// its current value; Version.parseVersion throws IllegalArgumentException on a malformed
		// string, and the toString form that saveState writes parses back.
		String version = memento.getString(BUNDLE_VERSION_KEY, null);
		if (version != null) {
			bundleVersion = Version.parseVersion(version);
		}
	}

	@Override
	public PluginRole clone() {
		// Only the superclass clone is used: the strings and the OSGi Version are immutable, so no
		// field needs a copy of its own.
		return (PluginRole) super.clone();
	}

	@Override
	public String toString() {
		// Returns null while no key is set.
		return key;
	}
}

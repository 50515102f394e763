/*
 * Holds a server's debug flag values as a name-to-value map, plus the names of debug flags known
 * at save time, and persists both through the memento framework. saveState writes the flags map
 * under one child and the registry of DebugFlagUtils, not the registeredFlags field, under
 * another; restoreValidatedState rebuilds both fields from those two children. setFlags fires a
 * property change for the flags property, while the getters hand out read-only views of the live
 * fields. Equality and hashing consider only the flags map.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores debug parameters of server, together with the names of the registered debug flags.
 * */
public class ServerCollectorDebugFlagsConfig extends AbstractEditableConfig {

	/** Unique identifier of ServerCollectorDebugFlagsConfig type into memento. */
	public static final String MEMENTO_TYPE_ID = "debugflagsconfig";

	/** Error code for missing ini file */
	public static final byte ERRCODE_NO_INIFILE = 10;

	//serialization keys
	private static final String DEBUG_FLAGS_KEY = "debugflags";
	private static final String FLAG_KEY = "flag";
	private static final String FLAG_NAME_KEY = "flagname";
	private static final String VALUE_KEY = "value";
	private static final String REGISTERED_FLAGS_KEY ="registeredflags";

	/** Name of flags property */
	public static final String PROPERTY_DEBUG_FLAGS = "flags";

	/** Maps flag name to flag value */
	private Map<String, String> flags = new HashMap<String, String>();

	/**
	 * Filled only by restoreValidatedState or setRegisteredFlags; saveState ignores it and writes
	 * the global registry instead, so a save/restore round trip replaces its contents with that
	 * registry.
	 */
	private Set<String> registeredFlags = new HashSet<String>();

	@Override
	public void saveState(final MementoInterface mi, final MementoCacheInterface mci) {

		// The debugflags child is created even when there are no flags, so a restore always finds
		// it, just with no flag children.
		MementoInterface debugFlagsMemento = mi.createChild(DEBUG_FLAGS_KEY);
		if (flags != null && !flags.isEmpty()) {
			for (Map.Entry<String, String> entry : flags.entrySet()) {
				MementoInterface flagMemento = debugFlagsMemento.createChild(FLAG_KEY);
				flagMemento.putString(FLAG_NAME_KEY, entry.getKey());
				flagMemento.putString(VALUE_KEY, entry.getValue());
			}
		}
		
		// Like the flags child, this child is always written, empty when DebugFlagUtils reports no
		// registered flags.
		MementoInterface registeredFlagsMemento = mi.createChild(REGISTERED_FLAGS_KEY);
		if (registeredFlagsMemento != null && !DebugFlagUtils.getRegisteredDebugFlags().isEmpty()){
			for (String s : DebugFlagUtils.getRegisteredDebugFlags()) {
				registeredFlagsMemento.createChild(FLAG_KEY).putString(FLAG_NAME_KEY, s);
			}
		}
	}

	@Override
	protected void restoreValidatedState(final MementoInterface mi, final StatefulObjectCacheInterface soci) {
		MementoInterface[] flagChildren = mi.getChild(DEBUG_FLAGS_KEY).getChildren(FLAG_KEY);
		// The map is sized to the number of saved entries. An entry lacking a name is stored under
		// the key "", and a repeated name keeps the value read last, e.g. two entries "x"=1 and
		// "x"=2 restore as "x"=2.
		flags = new HashMap<String, String>(flagChildren == null ? 0 : flagChildren.length);
		if (flagChildren != null) {
			for (MementoInterface flagChild : flagChildren) {
				String flagName = flagChild.getString(FLAG_NAME_KEY, "");
				String flagValue = flagChild.getString(VALUE_KEY, "");
				flags.put(flagName, flagValue);
			}
		}
		
		MementoInterface[] registeredFlagChildren = mi.getChild(REGISTERED_FLAGS_KEY).getChildren(FLAG_KEY);
		// Names missing in the memento become "", and duplicates collapse into one set element.
		registeredFlags = new HashSet<String>(registeredFlagChildren == null ? 0 : registeredFlagChildren.length);
		if (registeredFlagChildren != null) {
			for (MementoInterface flagChild : registeredFlagChildren) {
				String flagName = flagChild.getString(FLAG_NAME_KEY, "");
				registeredFlags.add(flagName);
			}
		}
	}
	
	/**
	 * Read-only view of the live set, so a later restore or setRegisteredFlags call is not
	 * reflected in it.
	 */
	public Set<String> getRegisteredFlags() {
		return Collections.unmodifiableSet(registeredFlags);
	}

	/**
	 * Sets property flags, firing property change event.
	 *
	 * @param flags
	 *            flags value to set
	 */
	public void setFlags(final Map<String, String> flags) {
		// The caller's map is kept as is, without a copy, so later changes the caller makes to it
		// show through getFlags and getFlagNameSet without any event.
		Map<String, String> oldFlags = this.flags;
		this.flags = flags;
		firePropertyChange(PROPERTY_DEBUG_FLAGS, oldFlags, this.flags);
	}

	/**
	 * @return immutable map of flag name to flag value.
	 */
	public Map<String, String> getFlags() {
		return Collections.unmodifiableMap(flags);
	}

	/**
	 * @return immutable set of flag names.
	 */
	public Set<String> getFlagNameSet() {
		return Collections.unmodifiableSet(flags.keySet());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServerCollectorDebugFlagsConfig [flags=");
		builder.append(flags);
		builder.append("]");
		return builder.toString();
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ServerCollectorDebugFlagsConfig();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Only flags is hashed, matching equals, which also leaves registeredFlags out.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((flags == null) ? 0 : flags.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ServerCollectorDebugFlagsConfig)) {
			return false;
		}
		ServerCollectorDebugFlagsConfig other = (ServerCollectorDebugFlagsConfig) obj;
		if (flags == null) {
			if (other.flags != null) {
				return false;
			}
		} else if (!flags.equals(other.flags)) {
			return false;
		}
		return true;
	}

	/**
	 * The given set is kept without a copy and no property change is fired, unlike setFlags.
	 */
	public void setRegisteredFlags(Set<String> registeredFlags) {
		this.registeredFlags = registeredFlags;
	}

}

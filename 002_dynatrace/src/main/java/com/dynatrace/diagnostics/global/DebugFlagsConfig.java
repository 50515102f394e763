/*
 * Maps debug flag names to tri-state values. Flags are written as memento children named flag,
 * each with a key and a byte value, and on restore only keys that start with the debug prefix are
 * taken. getProperties turns the flags into boolean strings, resolving automatic flags from a
 * supplied property set.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.capabilities.CapabilitiesConfigInterface;
import com.dynatrace.diagnostics.global.capabilities.TriState;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", 
	"com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory",
    "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class DebugFlagsConfig implements CapabilitiesConfigInterface<TriState>, Copyable, StatefulObjectInterface {

	// Keys are flag names. restoreState adds to this map without clearing it.
	private Map<String, TriState> flags = new HashMap<String, TriState>();
	
	@Override
	public String getFieldPrefix() {
		return "debug";
	}

	public String getMementoTypeId() {
		return "debugflags";
	}

	/**
	 * Sets a debug flag given its' byte value.
	 * For more details, @see TriState#fromByte(byte) 
	 * @param capabilityName
	 * @param capabilityValue
	 */
	public final void set(String capabilityName, byte capabilityValue) {
		set(capabilityName, TriState.fromByte(capabilityValue));
	}
	
	@Override
	public final void set(String capabilityName, TriState capabilityValue) {
		flags.put(capabilityName, capabilityValue);
	}

	public final void remove(String capabilityName) {
		flags.remove(capabilityName);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		MementoInterface[] children = memento.getChildren("flag");
		
		if (children == null) {
			return;
		}
		
		for (MementoInterface child : children) {
			String key = child.getString("key", null);
			
			// Children without a key are ignored.
			if (key == null) {
				continue;
			}
			
			// Keys outside the debug prefix are dropped, so a flag set under another name survives
			// a save but not a restore.
			if (!key.startsWith(getFieldPrefix())) {
				continue;
			}
			
			// A missing value defaults to AUTOMATIC.
			TriState value = TriState.fromString(child.getString("value", TriState.AUTOMATIC.name()));
			
			flags.put(key, value);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		for (Map.Entry<String, TriState> entry : flags.entrySet()) {
			MementoInterface debugMemento = new GenericMemento("flag");
			
			debugMemento.putString("key", entry.getKey());
			debugMemento.putByte("value", entry.getValue().toByte());
			
			memento.addChild(debugMemento);
		}
	}

	@Override
	public DebugFlagsConfig deepCopy() throws ObjectCopyException {
		// Both copy methods end in clone, so deep and shallow copies are the same: a new map
		// holding the same keys and values.
		return shallowCopy();
	}

	@Override
	public DebugFlagsConfig shallowCopy() throws ObjectCopyException {
		return clone();
	}
	
	@Override
	public DebugFlagsConfig clone() {
		DebugFlagsConfig c;
		try {
			c = (DebugFlagsConfig)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
		
		// super.clone would share the map, so a new HashMap is made here; the TriState values
		// themselves are shared.
		c.flags = new HashMap<String, TriState>(this.flags);
		
		return c;
	}

	@Override
	public TriState get(String key) throws Exception {
	    return flags.get(key);
	}

	@Override
	public Collection<String> getNames() throws Exception {
	    // This is the live key view, so removing from it removes flags.
	    return flags.keySet();
	}

	public String toString() {
		return flags.toString();
	}
	
	public Map<String, TriState> getFlags() {
		// Returns the live map, not a copy.
		return this.flags;
	}
	
	public Properties getProperties(final Properties all) {
        Properties result = new Properties();

        // Only flags present in this config appear in the result. An AUTOMATIC flag takes its
        // value from all, or false when all lacks the key; FORCE_ON gives true; any other state
        // gives false.
        for (String key : flags.keySet()) {
            String prop = all.getProperty(key, Boolean.FALSE.toString());
            TriState flag = flags.get(key);
            if (flag == TriState.AUTOMATIC) {
                result.put(key, prop);
            } else {
                result.put(key, Boolean.toString(flag == TriState.FORCE_ON));
            }
        }

        return result;
    }
}

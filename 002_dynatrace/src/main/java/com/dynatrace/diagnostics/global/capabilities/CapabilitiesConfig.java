package com.dynatrace.diagnostics.global.capabilities;

import com.dynatrace.diagnostics.global.capabilities.AbstractCapabilities.CapabilityType;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.Map;
import java.util.TreeMap;

/**
 * How an agent is told to use each capability of one type: a byte per capability index,
 * {@link #OFF}, {@link #ON} or {@link #AUTOMATIC} (the agent decides, see
 * {@link AbstractCapabilities#getAutomaticCapabilility}). The capabilities are named by the
 * constants of {@link #getDummyCapabilities()} that start with {@link #getFieldPrefix()}.
 */
public class CapabilitiesConfig implements Copyable, StatefulObjectInterface {

	public static final byte OFF = 0;
	public static final byte ON = 1;
	public static final byte AUTOMATIC = 2;

	private static final String CAPABILITY = "capability";
	private static final String INDEX_KEY = "index";
	private static final String VALUE_KEY = "value";

	private final CapabilityType type;
	/** the capabilities not set to automatic */
	private Map<Integer, Byte> states = new TreeMap<Integer, Byte>();

	public CapabilitiesConfig(CapabilityType type) {
		this.type = type;
	}

	public CapabilityType getType() {
		return type;
	}

	/** @return the setting of the capability of the given index, {@link #AUTOMATIC} if not set */
	public byte get(int index) {
		Byte state = states.get(index);
		return state == null ? AUTOMATIC : state;
	}

	public void set(int index, byte state) {
		if (state == AUTOMATIC) {
			states.remove(index);
		} else {
			states.put(index, state);
		}
	}

	/** @return the prefix of the names of the constants of this type in {@link AgentCapabilities} */
	public String getFieldPrefix() {
		switch (type) {
		case jvmti:
			return "JVMTI_CAN_";
		case jvmtiEventNotifications:
			return "JVMTI_EVENT_";
		case jvmpi:
			return "JVMPI_";
		case dotnet:
			return "DOTNET_";
		default:
			return type.name();
		}
	}

	/** @return capabilities of this type, whose class names the capabilities */
	public AbstractCapabilities getDummyCapabilities() {
		return new AgentCapabilities(type);
	}

	@Override
	public String getMementoTypeId() {
		return type.name();
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (Map.Entry<Integer, Byte> entry : states.entrySet()) {
			MementoInterface child = new GenericMemento(CAPABILITY);
			child.putInteger(INDEX_KEY, entry.getKey());
			child.putByte(VALUE_KEY, entry.getValue());
			memento.addChild(child);
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		states.clear();
		MementoInterface[] children = memento.getChildren(CAPABILITY);
		if (children == null) {
			return;
		}
		for (MementoInterface child : children) {
			Integer index = child.getInteger(INDEX_KEY);
			if (index != null) {
				set(index, child.getByte(VALUE_KEY, AUTOMATIC));
			}
		}
	}

	@Override
	public CapabilitiesConfig clone() {
		try {
			CapabilitiesConfig clone = (CapabilitiesConfig) super.clone();
			clone.states = new TreeMap<Integer, Byte>(states);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public CapabilitiesConfig deepCopy() throws ObjectCopyException {
		return clone();
	}

	@Override
	public CapabilitiesConfig shallowCopy() {
		return clone();
	}
}

package com.dynatrace.diagnostics.global.capabilities;

import java.util.BitSet;

/**
 * Capabilities of one {@link AbstractCapabilities.CapabilityType}. The public int constants name
 * capabilities by the index of their bit; the prefix of a name tells its type (see
 * {@link CapabilitiesConfig#getFieldPrefix()}). Only the capabilities the code sets by index are
 * named.
 */
public class AgentCapabilities extends AbstractCapabilities implements Cloneable {

	/** JVMTI: redefining loaded classes, which hot sensor placement needs */
	public static final int JVMTI_CAN_REDEFINE_CLASSES = 9;

	/** .NET: monitoring the garbage collector, which memory dumps need */
	public static final int DOTNET_MONITOR_GC = 7;

	private final CapabilityType type;

	public AgentCapabilities(CapabilityType type) {
		super(new BitSet());
		this.type = type;
	}

	@Override
	String getName() {
		return type.name();
	}

	@Override
	public CapabilityType getType() {
		return type;
	}

	@Override
	public AgentCapabilities deepCopy() {
		return (AgentCapabilities) clone();
	}

	@Override
	public AgentCapabilities shallowCopy() {
		return (AgentCapabilities) clone();
	}
}

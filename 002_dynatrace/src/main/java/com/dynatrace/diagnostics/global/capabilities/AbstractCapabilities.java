/*
 * Wraps a BitSet of capability flags behind a shared API for reading, setting, intersecting,
 * comparing and deep-copying them, while each subclass supplies its name and its CapabilityType.
 * The static getAutomaticCapabilility decides, from a capability type, a bit index and a runtime
 * vendor, whether a flag counts as automatic.
 */
package com.dynatrace.diagnostics.global.capabilities;

import com.dynatrace.diagnostics.global.RuntimeVendor;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.BitSet;

@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
		"com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
public abstract class AbstractCapabilities implements Copyable {

	// The constructor and setBitSet store the caller's BitSet by reference, and getBitSet hands
	// out that same object, so changes made outside show through here.
	protected BitSet bitSet;

	public enum CapabilityType {
		jvmti, jvmtiEventNotifications,
		jvmpi, dotnet, unknown
	}
	
	
	public AbstractCapabilities(BitSet pBitSet) {
		bitSet = pBitSet;
	}
	
	public final BitSet getBitSet() {
		return bitSet;
	}
	
	public final void set(int bitIndex, boolean value) {
		bitSet.set(bitIndex, value);
	}
	
	public final boolean get(int bitIndex) {
		return bitSet.get(bitIndex);
	}
	
	// BitSet.size reports the bits of space the set uses, not how many bits are set, so it can be
	// larger than the highest index ever set.
	public final int size() {
		return bitSet.size();
	}
	
	// Intersects in place, so this set keeps only the bits that are also set in the argument.
	public final void and(AbstractCapabilities set) {
		bitSet.and(set.bitSet);
	}
	
	public void setBitSet(BitSet pBitSet) {
		bitSet = pBitSet;
	}
	
	@Override
	public String toString() {
		return bitSet.toString();
	}
	
	abstract String getName();
	public abstract CapabilityType getType();
	
	@Override
	public boolean equals(Object obj) {
		// The exact runtime class must match, so two different subclasses with equal bits are
		// unequal; hashCode mixes in the class hash to agree with this.
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		AbstractCapabilities other = (AbstractCapabilities) obj;
		return bitSet.equals(other.bitSet);
	}
	
	@Override
	public int hashCode() {
		int prime = 31;
		return prime * getClass().hashCode() + bitSet.hashCode();
	}
	
	@Override
	public AbstractCapabilities clone() {
		try {
			AbstractCapabilities theClone = (AbstractCapabilities) super.clone();
			// Deep-copies the flags so the clone and the original do not share one BitSet.
			theClone.bitSet = (BitSet) bitSet.clone();
			return theClone;
		} catch (CloneNotSupportedException err) {
			throw new InternalError(err.getMessage());
		}
	}
	
	// Returns false only for jvmti bit 9 with the one vendor tested in that branch, and for dotnet
	// bit 7. An unknown type fails the assert when assertions are enabled and otherwise returns
	// true.
	public static boolean getAutomaticCapabilility(RuntimeVendor capabilitiesTargetRuntimeVendor, CapabilityType capabilityBit, int bitIndex) {
		switch (capabilityBit) {
		case jvmti:
			switch(bitIndex) {
				case 9:
					if (capabilitiesTargetRuntimeVendor == RuntimeVendor.Ibm) {
						return false;
					}
					return true;
				default:
					return true;
			}
		case jvmpi:
		case jvmtiEventNotifications:
			return true;
		case dotnet:
			switch(bitIndex) {
				case 7:
					return false;
				default:
					return true;
			}
		default:
			assert (false);
			return true;
		}
	}
}

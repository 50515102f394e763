/*
 * Represents a host by its name and a runtime id. It saves and restores both values through a
 * key-value memento, under the type id "host". The name is what getAddress and toString return,
 * and name and runtime id together decide equality and hash code.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.PluginEnvironment;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class HostImpl extends AbstractStatefulObject implements PluginEnvironment.Host, Serializable {

	private static final long serialVersionUID = 1L;
	public static final String MEMENTO_TYPE_ID = "host";
	
    private final static String NAME_KEY = "name";
    private String name;
    
    private final static String RUNTIME_ID_KEY = "runtimeid";
    /**
     * 0 until setRuntimeId or a restored memento supplies another value.
     */
    private int runtimeId = 0;
    
    public HostImpl(String address) {
        // The address passed in is stored as the name, which is why getAddress returns the name
        // field.
        this.name = address;
    }
    
    public HostImpl() {
        this.name = null;
    }
    
    @Override
    public String getAddress() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {

		// Reads the same two keys that saveState(memento, cache) writes, so a key rename has to be
		// made in both places or restored hosts lose that value.
		this.name = memento.getString(NAME_KEY, this.name);
		this.runtimeId = memento.getInteger(RUNTIME_ID_KEY, this.runtimeId);
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {

		memento.putString(NAME_KEY, this.name);
		memento.putInteger(RUNTIME_ID_KEY, this.runtimeId);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public String toString() {
		return name;
	}

	public void setRuntimeId(int runtimeId) {
		this.runtimeId = runtimeId;
	}
	
	public int getRuntimeId() {
		return runtimeId;
	}
	
	@Override
	public int hashCode() {
		// Example: name null and runtime id 5 give 31 * (31 * 1 + 0) + 5 = 966. Both inputs have
		// setters, so the hash changes whenever either is changed.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + runtimeId;
		return result;
	}
	
	/** determine equality based on host name and runtime id */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// getClass rather than instanceof means a subclass instance is never equal to a plain
		// HostImpl, even with the same name and runtime id.
		if (getClass() != obj.getClass()) return false;
		HostImpl other = (HostImpl)obj;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (runtimeId != other.runtimeId) return false;
		return true;
	}
}

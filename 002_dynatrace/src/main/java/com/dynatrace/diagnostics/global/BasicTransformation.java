/*
 * Links a transformation id to a meta method that may be resolved later. An instance built from a
 * MetaMethod is ready at once. A deserialized instance is given only a class key, and
 * getMetaMethod blocks until metaClassFound passes in the class, setMetaMethodFromClass finds the
 * method by id, and the waiters are woken. equals and hashCode use only the transformation id,
 * while equalsWithoutTransformationId compares the content. The api set and the dynamic api map
 * may be null; add methods create them on first use.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassListener;
import com.dynatrace.diagnostics.global.customexternalcalls.CustomExternalCallConfig;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaMethodReference;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SerializedBy({"com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory",
		"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory"})
public class BasicTransformation implements MetaClassListener {

	// The only field that equals and hashCode use.
	protected long transformationId;

	private Set<String> apis;
	private Map<Integer, String> dynamicApis;
	// Id used to find the method inside its MetaClass once the class arrives.
	private int metaMethodId;

	// Volatile, so a value set in setMetaMethodFromClass is seen on the unlocked fast path of
	// getMetaMethod.
	@ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory",
			"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory"})
	protected volatile boolean metaMethodAvailable = true;

	@ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
	private MetaClassKey metaClassKey;
	
	@ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory",
			"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory"})
	private final MetaMethodReference metaMethodReference;
	
	// Compared by equalsWithoutTransformationId; its bits are not interpreted here.
	private int captureBitSet;

	// Starts true for every instance built by a constructor.
	@ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory",
			"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory"})
	private transient boolean dirty = true;
	
    private boolean defaultTransformerApplied = false;
    
    private boolean blackListed = false;

	private CustomExternalCallConfig customExternalCallConfig;


	// Sets no class key and marks the method unavailable, so getMetaMethod returns null, or fails
	// an enabled assertion, until a key and then a class are supplied.
	public BasicTransformation() {
		this.metaMethodReference = new MetaMethodReference(MetaMethod.UNKNOWN_METHOD);
		this.metaMethodAvailable = false;
	}

	// The method is available at once because the flag keeps its initial true; the assertion runs
	// only when assertions are enabled, and only after the fields are set.
	public BasicTransformation(MetaMethod metaMethod) {
		this.metaMethodReference = new MetaMethodReference(MetaMethod.UNKNOWN_METHOD);
		this.metaMethodReference.setMetaMethod(metaMethod);
		this.metaMethodId = metaMethod.getId();
		this.metaClassKey = metaMethod.getMetaClass().getKey();
		assert metaMethod.getId() != -1;
	}

	// Copies the given set, so later changes to the caller's set are not seen here.
	public BasicTransformation(MetaMethod metaMethod, Set<String> apis) {
		this(metaMethod);
		this.apis = new HashSet<String>(apis);
	}

	// Marks the method unavailable, so getMetaMethod blocks until setMetaMethodFromClass is
	// called.
	public void initDeserializedTransformation(MetaClassKey metaClassKey) {
		this.metaClassKey = metaClassKey;
		this.metaMethodAvailable = false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof BasicTransformation))
			return false;

		BasicTransformation other = (BasicTransformation) obj;
		return this.transformationId == other.transformationId;
	}

	// Compares method id, capture bits, availability flag, custom external call config (null-safe)
	// and class key; the apis, dynamic apis, blacklist flag and default-transformer flag are
	// ignored.
	public boolean equalsWithoutTransformationId(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof BasicTransformation))
			return false;
		BasicTransformation other = (BasicTransformation) obj;
		if (metaMethodId != other.metaMethodId) {
			return false;
		}
		if (captureBitSet != other.captureBitSet) {
			return false;
		}
		if (metaMethodAvailable != other.metaMethodAvailable) {
			return false;
		}
		if (!Objects.equals(customExternalCallConfig, other.customExternalCallConfig)) {
			return false;
		}
		return metaClassKey.equals(other.metaClassKey);
	}

	// Example: id 0x100000002 gives 1 ^ 2 = 3. Ids that equals treats as equal always hash alike.
	@Override
	public int hashCode() {
		/* XOR the upper and lower 32 bits of the transformation id */
		return (int) (transformationId >> 32) ^ (int) (transformationId);
	}

	public boolean isInitialized() {
		return metaMethodAvailable;
	}

	public MetaMethodReference getMetaMethodReference() {
		return metaMethodReference;
	}

	// When a class key is known, this blocks until setMetaMethodFromClass runs. An interrupt ends
	// the wait, restores the interrupt flag and returns what the reference holds. With no key it returns null.
	public MetaMethod getMetaMethod() {
		if (metaMethodAvailable) {
			return metaMethodReference.getMetaMethod();
		}

		if (metaClassKey != null) {
			synchronized (this) {
				while (!metaMethodAvailable) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return metaMethodReference.getMetaMethod();
					}
				}
				// Calls itself once more, and with the flag now set this takes the fast path.
				return getMetaMethod();
			}
		}

		assert false : "Here be dragons.";
		return null;// should never happen
	}

	public long getTransformationId() {
		return transformationId;
	}

	public Set<String> getApis() {
		return apis;
	}

	public void setTransformationId(long tid) {
		this.transformationId = tid;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" TID=#").append(transformationId);
		// The reference starts with UNKNOWN_METHOD, so that name is printed while nothing is
		// resolved.
		sb.append(" m=").append(metaMethodReference.getMetaMethod().getName());
		return sb.toString();
	}

	public int getCaptureBitSet() {
		return captureBitSet;
	}

	public void setCaptureBitSet(int captureBitSet) {
		this.captureBitSet = captureBitSet;
	}

	public MetaClassKey getMetaClassKey() {
		return metaClassKey;
	}

	// Resolves the method by metaMethodId, first by index and then by scanning. If mc is null or
	// no method matches, the reference and class key keep their values, but the flag is still set
	// and waiters are woken, so getMetaMethod then returns the reference's previous value.
	public void setMetaMethodFromClass(MetaClass mc) {
		if (mc != null) {
			MetaMethod mm = null;

			/* Usually the id is the same as the index in the array, thus we start by using it as an index  */
			if (mc.getMethods().length > metaMethodId && mc.getMethods()[metaMethodId].getId() == metaMethodId) {
				// Example: an id of 5, where the entry at index 5 also has id 5, is taken
				// directly, without the scan.
				mm = mc.getMethods()[metaMethodId];
			} else {
				for (MetaMethod method : mc.getMethods()) {
					if (method.getId() == metaMethodId) {
						mm = method;
						break;
					}
				}
			}

			if (mm != null) {
				this.metaMethodReference.setMetaMethod(mm);
				this.metaClassKey = mc.getKey();
            }
        }

		// Set before the monitor is taken. A waiter that saw the flag as false holds the monitor
		// until it calls wait, so this notifyAll cannot run before that waiter is waiting.
		metaMethodAvailable = true;
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public int getMetaMethodId() {
		return metaMethodId;
	}

	public void setMetaMethodId(int metaMethodId) {
		this.metaMethodId = metaMethodId;
	}

	@Override
	public void metaClassFound(MetaClass metaClass) {
		setMetaMethodFromClass(metaClass);
	}

	// Null values are ignored; the set is created on first use.
	public void addApi(String api) {
		if (api == null)
			return;

		if (apis == null) {
			apis = new HashSet<>(4);
		}
		apis.add(api);
	}

	public void removeApi(String api) {
		if (api == null)
			return;

		if (apis == null) {
			return;
		}
		apis.remove(api);
	}

	// A second value for the same id replaces the first.
	public void addDynamicApi(Integer dynamicArgumentId, String value) {
		if (dynamicApis == null) {
			dynamicApis = new HashMap<>(4);
		}
		dynamicApis.put(dynamicArgumentId, value);
	}

	/**
	 * Map from argument/variable index to the actual value used
	 *
	 * @return map of dynamic argument values
	 */
	public Map<Integer, String> getDynamicApis() {
		return dynamicApis;
	}

	public void setMetaClassKey(MetaClassKey metaClassKey) {
		this.metaClassKey = metaClassKey;
	}

	// Changes the flag without waking threads blocked in getMetaMethod; only
	// setMetaMethodFromClass notifies them.
	public void setInitialized(boolean initialized) {
		this.metaMethodAvailable = initialized;
	}

	public void setDefaultTransformerApplied(boolean defaultTransformerApplied) {
		this.defaultTransformerApplied = defaultTransformerApplied;
	}

	public boolean isDefaultTransformerApplied() {
		return this.defaultTransformerApplied;
	}
	
	public boolean isBlackListed() {
		return blackListed;
	}

	public void setBlackListed(boolean blackListed) {
		this.blackListed = blackListed;
	}
	
	public CustomExternalCallConfig getCustomExternalCallConfig() {
		return customExternalCallConfig;
	}

	public void setCustomExternalCallConfig(CustomExternalCallConfig customExternalCallConfig) {
		this.customExternalCallConfig = customExternalCallConfig;
	}
}

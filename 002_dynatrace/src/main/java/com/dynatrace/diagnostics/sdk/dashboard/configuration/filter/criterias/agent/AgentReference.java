/*
 * Immutable identity of an agent as a name and host pair, persisted to and restored from a memento
 * under the "name" and "host" keys. Both setters reject null and store the string returned by the
 * shared STRING_CACHE. Assertions guard against a field being reassigned to a different value once
 * set. Instances come from explicit values, from an AgentRecord, or from a memento through
 * restoreState.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent;

import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.sdk.analytics.AgentReferenceInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.StringCache;
import com.dynatrace.diagnostics.util.modern.StringCacheFactory;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.SerializerTestConstructor;

/**
 * <p>Represents the identity of a specific agent by its name and host.</p>
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class AgentReference extends AbstractStatefulObject implements AgentReferenceInterface {

	// Shared by all instances; every stored name and host passes through it.
	private static final StringCache STRING_CACHE = StringCacheFactory.createStringCache();

    public static final String MEMENTO_TYPE_ID = "agentref";

	private static final String MEMENTO_NAME_KEY = "name";
	private static final String MEMENTO_HOST_KEY = "host";

	private String name;
	private String host;

	@SerializerTestConstructor
    public AgentReference(String name, String host) {
        setName(name);
        setHost(host);
    }

    public AgentReference(AgentRecord record) {
    	this(record.getName(), record.getHostName());
    }

	// Fields stay null until restoreState fills them from the memento.
	public AgentReference(MementoInterface memento) {
		restoreState(memento);
	}

	@Override
	public final void restoreState(MementoInterface memento) {
		super.restoreState(memento);
	}


    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getHost() {
    	return host;
    }

	// Joins the two parts with '@', for example name "a" and host "h" give "a@h".
	public String getAgentAndHost() {
		return name + "@" + host;
	}

	// Setting the same value again is a no-op. A different value on an already-set field fails the
	// assert when assertions are enabled.
	private void setName(String name) {
    	if (name == null) {
    		throw new IllegalArgumentException("Agent name must not be null");
    	}

		if (name.equals(this.name)) {
			return;
		}

		assert this.name == null : "must not change immutable object from " + this.name + " to " + name;

		this.name = STRING_CACHE.cache(name);
	}

	private void setHost(String host) {
    	if (host == null) {
    		throw new IllegalArgumentException("Host name must not be null");
    	}

		if (host.equals(this.host)) {
			return;
		}

		assert this.host == null : "must not change immutable object from " + this.host + " to " + host;

		this.host = STRING_CACHE.cache(host);
	}


	// A missing key yields null, which the setters reject with IllegalArgumentException, so a
	// memento lacking either key cannot be restored.
	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface soci) {
			setName(memento.getString(MEMENTO_NAME_KEY, null));
			setHost(memento.getString(MEMENTO_HOST_KEY, null));
	}

	@Override
	public void saveState(MementoInterface destMemento, MementoCacheInterface mci) {
		destMemento.putString(MEMENTO_NAME_KEY, name);
		destMemento.putString(MEMENTO_HOST_KEY, host);
	}


    @Override
    public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}


    // Combines host first, then name, using the usual 31-multiplier scheme.
    @Override
    public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((host == null) ? 0 : host.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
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
            if (!(obj instanceof AgentReference)) {
                    return false;
            }
            AgentReference other = (AgentReference) obj;
            // Host and name are compared by reference with != rather than with equals().
            if (this.host != other.host) {
                    return false;
            }
            if (this.name != other.name) {
                    return false;
            }
            return true;
    }

    // Returns only the name; the host is not included.
    @Override
    public String toString() {
            return this.name;
    }


}

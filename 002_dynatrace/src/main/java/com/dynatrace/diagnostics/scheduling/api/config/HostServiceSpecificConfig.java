/*
 * Pairs a service id with a host and stores the pair as a memento: the service id as a string
 * entry and the host as a child memento, which restore finds by the host's type id. Equality and
 * hash code use both fields, so two configs naming the same service on the same host can stand in
 * for each other in hash-based sets and maps.
 */
package com.dynatrace.diagnostics.scheduling.api.config;

import com.dynatrace.diagnostics.sdk.HostImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.Serializable;
import java.util.Objects;

/**
 * One host a monitor runs against, for one service. Two configs are equal when host and service
 * are equal, so sets of them can be intersected.
 */
public class HostServiceSpecificConfig extends AbstractStatefulObject implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String MEMENTO_TYPE_ID = "hostservicespecificconfig";

	private static final String SERVICE_ID_KEY = "serviceid";

	private String serviceId;
	/**
	 * Starts as an empty HostImpl, so a restore that finds no host child keeps this default.
	 */
	private HostImpl host = new HostImpl();

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public HostImpl getHost() {
		return host;
	}

	public void setHost(HostImpl host) {
		this.host = host;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putString(SERVICE_ID_KEY, serviceId);
		mementoCache.addMementoChild(memento, host);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		// Passes the current value as the default, so a memento without the key leaves the service
		// id unchanged.
		serviceId = memento.getString(SERVICE_ID_KEY, serviceId);
		MementoInterface hostMemento = memento.getChild(HostImpl.MEMENTO_TYPE_ID);
		if (hostMemento != null) {
			// Restores into a new HostImpl through the object cache, and the object the cache
			// returns becomes the host.
			host = objectCache.restoreObjectState(hostMemento, new HostImpl());
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Requires an exact class match, so a subclass instance never equals a base instance and
		// equals stays symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		HostServiceSpecificConfig other = (HostServiceSpecificConfig) obj;
		return Objects.equals(serviceId, other.serviceId) && Objects.equals(host, other.host);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares; changing serviceId or host while the
		// config sits in a hash set makes it unfindable there.
		return Objects.hash(serviceId, host);
	}

	@Override
	public String toString() {
		return serviceId + "@" + host;
	}
}

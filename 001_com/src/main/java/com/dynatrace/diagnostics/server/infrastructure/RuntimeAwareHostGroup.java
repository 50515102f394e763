/*
 * Host group whose hosts sit in a concurrent map keyed by host name. The constructor and addHost
 * are package-private, so only code in this package can build and fill a group. Its type is always
 * HostGroup and its timeout always 0.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RuntimeAwareHostGroup implements HostGroup {

	private final String name;
	private final String description;
	private final String id;
	private final ConcurrentMap<String, Host> hosts;

	RuntimeAwareHostGroup(final String id, final String name, final String description) {
		this.hosts = new ConcurrentHashMap<String, Host>();
		this.id = id;
		this.name = name;
		this.description = description;
	}

	void addHost(Host h) {
		// A host with the same name replaces the earlier entry, and containsHost checks this same
		// name key. A null name throws.
		hosts.put(h.getName(), h);
	}

	public Collection<? extends Host> getHosts() {
		// The result is a live view, so hosts added later appear in it.
		return hosts.values();
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getId() {
		return id;
	}

	public boolean containsHost(String hostName) {
		return hosts.containsKey(hostName);
	}

	public InfrastructureType getType() {
		return InfrastructureType.HostGroup;
	}

	@Override
	public long getTimeout() {
		return 0;
	}

}

/*
 * Keeps the CMDB configuration as four reference containers plus a runtime revision, and saves
 * them as child mementos of one config memento. Restoring rebuilds each container from its child.
 * It then links each host's key-only site and group references to the restored sites and host
 * groups, so the restore steps must run in that order. saveState(boolean) can leave the revision
 * out of the memento.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The CMDB configuration: collectors, hosts, host groups and sites. The runtime revision
 * changes with every change at runtime and is not saved to files.
 */
public class CmdbConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "cmdbconfig";

	/**
	 * Read back with 0 as the default, so a memento saved without this attribute restores revision
	 * 0.
	 */
	private static final String RUNTIME_REVISION_KEY = "runtimerevision";

	private CmdbCollectorReferenceContainer collectors = new CmdbCollectorReferenceContainer();
	private CmdbHostReferenceContainer hosts = new CmdbHostReferenceContainer();
	private CmdbHostgroupReferenceContainer hostgroups = new CmdbHostgroupReferenceContainer();
	private CmdbSiteReferenceContainer sites = new CmdbSiteReferenceContainer();
	private long runtimeRevision;

	public CmdbCollectorReferenceContainer getCollectors() {
		return collectors;
	}

	public CmdbHostReferenceContainer getHosts() {
		return hosts;
	}

	public CmdbHostReferenceContainer getHostReferenceContainer() {
		return hosts;
	}

	public CmdbHostgroupReferenceContainer getHostgroups() {
		return hostgroups;
	}

	public CmdbSiteReferenceContainer getSites() {
		return sites;
	}

	public CmdbSiteReferenceContainer getCmdbSiteReferenceContainer() {
		return sites;
	}

	public long getRuntimeRevision() {
		return runtimeRevision;
	}

	public void setRuntimeRevision(long runtimeRevision) {
		this.runtimeRevision = runtimeRevision;
	}

	/**
	 * @param withRuntimeRevision whether the runtime revision is saved too (not for files)
	 */
	public MementoInterface saveState(boolean withRuntimeRevision) {
		MementoInterface memento = saveState();
		// Drops the revision attribute when it is not wanted, for example when saving to a file,
		// and keeps all other content.
		if (!withRuntimeRevision) {
			memento.removeAttribute(RUNTIME_REVISION_KEY);
		}
		return memento;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putLong(RUNTIME_REVISION_KEY, runtimeRevision);
		cache.addMementoChild(memento, collectors);
		cache.addMementoChild(memento, hosts);
		cache.addMementoChild(memento, hostgroups);
		cache.addMementoChild(memento, sites);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		runtimeRevision = memento.getLong(RUNTIME_REVISION_KEY, 0L);
		// Each container is restored into a new instance. When its child memento is missing, the
		// new empty container replaces the old one, so stale entries are not kept.
		collectors = restore(memento, cache, new CmdbCollectorReferenceContainer());
		hosts = restore(memento, cache, new CmdbHostReferenceContainer());
		hostgroups = restore(memento, cache, new CmdbHostgroupReferenceContainer());
		sites = restore(memento, cache, new CmdbSiteReferenceContainer());
		// Must run after sites and hostgroups are restored, because hosts come back holding
		// key-only references that resolveReferences swaps for the containers' own references.
		// Hosts without a data object are skipped.
		for (CmdbHostReference host : hosts) {
			if (host.getDataObjectReadOnly() != null) {
				host.getDataObjectReadOnly().resolveReferences(sites, hostgroups);
			}
		}
	}

	private static <C extends AbstractStatefulObject> C restore(MementoInterface memento, StatefulObjectCacheInterface cache, C container) {
		// Finds the child by the container's memento type id, for example "cmdbhosts" for the
		// hosts.
		MementoInterface child = memento.getChild(container.getMementoTypeId());
		return child == null ? container : cache.restoreObjectState(child, container);
	}
}

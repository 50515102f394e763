/*
 * Holds one CMDB host's address, description, site and host groups, and saves the site and each
 * group by key id alone. Restoring creates key-only references. CmdbConfig then calls
 * resolveReferences with its site and host group containers, which replaces those references with
 * the configuration's own.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import java.util.ArrayList;
import java.util.List;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A host of the CMDB configuration: its address, the site it stands at and the host groups it
 * belongs to. Site and groups are saved by key id and resolved by the {@link CmdbConfig}.
 */
public class CmdbHost extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "cmdbhost";

	private static final String ADDRESS_KEY = "address";
	private static final String DESCRIPTION_KEY = "description";
	private static final String SITE_KEY = "site";
	/**
	 * Each host group is saved as a separate child of this name, with its key id under NAME_KEY.
	 */
	private static final String HOSTGROUP_KEY = "hostgroup";
	private static final String NAME_KEY = "name";

	private String address;
	private String description;
	private CmdbSiteReference site;
	private List<CmdbHostgroupReference> hostgroups = new ArrayList<CmdbHostgroupReference>();

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** the site, null if none */
	public CmdbSiteReference getSite() {
		return site;
	}

	public void setSite(CmdbSiteReference site) {
		this.site = site;
	}

	/** the live list of groups */
	public List<CmdbHostgroupReference> getHostgroups() {
		return hostgroups;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(ADDRESS_KEY, address);
		memento.putString(DESCRIPTION_KEY, description);
		// Without a site no attribute is written, and restoring then yields a null site.
		if (site != null) {
			memento.putString(SITE_KEY, site.getKeyId());
		}
		// Only key ids are saved: groups "web" and "db" become two hostgroup children named "web"
		// and "db", without any of the group data.
		for (CmdbHostgroupReference group : hostgroups) {
			memento.createChild(HOSTGROUP_KEY).putString(NAME_KEY, group.getKeyId());
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		address = memento.getString(ADDRESS_KEY, null);
		description = memento.getString(DESCRIPTION_KEY, null);
		String siteKey = memento.getString(SITE_KEY, null);
		site = siteKey == null ? null : new CmdbSiteReference(siteKey);
		// A new list replaces the old one, so groups held before the restore are dropped.
		hostgroups = new ArrayList<CmdbHostgroupReference>();
		for (MementoInterface child : memento.getChildren(HOSTGROUP_KEY)) {
			hostgroups.add(new CmdbHostgroupReference(child.getString(NAME_KEY, null)));
		}
	}

	/** Puts the references of the configuration in place of those known by key id alone. */
	void resolveReferences(CmdbSiteReferenceContainer sites, CmdbHostgroupReferenceContainer groups) {
		// A site the configuration does not know stays a key-only reference rather than becoming
		// null.
		if (site != null && sites.get(site.getKeyId()) != null) {
			site = sites.get(site.getKeyId());
		}
		// The indexed loop lets each known group replace its key-only reference at the same
		// position, which keeps the order. Unknown groups stay as they are.
		for (int i = 0; i < hostgroups.size(); i++) {
			CmdbHostgroupReference known = groups.get(hostgroups.get(i).getKeyId());
			if (known != null) {
				hostgroups.set(i, known);
			}
		}
	}

	@Override
	public CmdbHost clone() {
		CmdbHost clone = (CmdbHost) super.clone();
		// Copies the list so that adding or removing groups on the clone leaves the original
		// unchanged. The new list holds the same reference objects.
		clone.hostgroups = new ArrayList<CmdbHostgroupReference>(hostgroups);
		return clone;
	}
}

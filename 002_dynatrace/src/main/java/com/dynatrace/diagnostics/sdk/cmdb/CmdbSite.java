/*
 * Keeps a CMDB site's description and its list of CmdbSiteIp entries. It saves each entry as its
 * own child memento and rebuilds the list from those children on restore.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import java.util.ArrayList;
import java.util.List;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A site (location) of the CMDB configuration and the IP addresses that belong to it.
 */
public class CmdbSite extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "cmdbsite";

	private static final String DESCRIPTION_KEY = "description";

	private String description;
	private List<CmdbSiteIp> ips = new ArrayList<CmdbSiteIp>();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** the live list of addresses */
	public List<CmdbSiteIp> getIps() {
		return ips;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(DESCRIPTION_KEY, description);
		// Each address goes through the cache as a separate child, so a site with three addresses
		// gets three children.
		for (CmdbSiteIp ip : ips) {
			cache.addMementoChild(memento, ip);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		description = memento.getString(DESCRIPTION_KEY, null);
		// A new list replaces the old one, so addresses held before the restore are dropped.
		ips = new ArrayList<CmdbSiteIp>();
		// Children are read back by CmdbSiteIp's memento type id, each into a new CmdbSiteIp.
		for (MementoInterface child : memento.getChildren(CmdbSiteIp.MEMENTO_TYPE_ID)) {
			ips.add(cache.restoreObjectState(child, new CmdbSiteIp()));
		}
	}

	@Override
	public CmdbSite clone() {
		CmdbSite clone = (CmdbSite) super.clone();
		// Copies the list so the clone's addresses can change apart from the original's; both
		// lists hold the same CmdbSiteIp objects.
		clone.ips = new ArrayList<CmdbSiteIp>(ips);
		return clone;
	}
}

/*
 * Holds one address string of a site and carries it through the memento mechanism. saveState
 * writes it under the "ip" key and restoreValidatedState reads it back, so both sides depend on
 * that one key.
 */
package com.dynatrace.diagnostics.sdk.cmdb;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * An IP address or address pattern that belongs to a site.
 */
public class CmdbSiteIp extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "cmdbsiteip";

	private static final String IP_KEY = "ip";

	private String ip;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(IP_KEY, ip);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A memento without the key restores ip as null.
		ip = memento.getString(IP_KEY, null);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality looks only at ip, and two null ips count as equal; hashCode hashes the same
		// field, so equal objects share a hash.
		return obj instanceof CmdbSiteIp && java.util.Objects.equals(ip, ((CmdbSiteIp) obj).ip);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(ip);
	}
}

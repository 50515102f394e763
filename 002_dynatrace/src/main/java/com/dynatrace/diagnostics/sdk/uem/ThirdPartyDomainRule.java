/*
 * A domain pattern paired with a third party type that round-trips through a memento. saveState
 * writes the pattern and the type under two keys, and restoreValidatedState reads them back under
 * the same keys, so the keys must stay in step. Equality and the hash both use the pattern and the
 * type, and either may be null.
 */
package com.dynatrace.diagnostics.sdk.uem;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A domain pattern (e.g. "*.example.net") and the kind of third party its resources come from.
 * Equal when pattern and kind are equal.
 */
public class ThirdPartyDomainRule extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "uemdomain";

	private static final String DOMAIN_KEY = "domain";
	private static final String TYPE_KEY = "type";

	public enum ThirdPartyType {
		ThirdParty,
		CDN,
		Ignored
	}

	private String domain;
	private ThirdPartyType type;

	public ThirdPartyDomainRule(String domain, ThirdPartyType type) {
		this.domain = domain;
		this.type = type;
	}

	public String getDomain() {
		return domain;
	}

	public ThirdPartyType getType() {
		return type;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(DOMAIN_KEY, domain);
		memento.putEnum(TYPE_KEY, type);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// The current domain is passed as the fallback, and the type falls back to ThirdParty.
		domain = memento.getString(DOMAIN_KEY, domain);
		type = memento.getEnum(TYPE_KEY, ThirdPartyType.ThirdParty);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public int hashCode() {
		// Matches equals: it uses the same two fields, and a null field counts as 0.
		return (domain == null ? 0 : domain.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ThirdPartyDomainRule)) {
			return false;
		}
		ThirdPartyDomainRule other = (ThirdPartyDomainRule) obj;
		return (domain == null ? other.domain == null : domain.equals(other.domain)) && type == other.type;
	}

	@Override
	public String toString() {
		return domain + " (" + type + ")";
	}
}

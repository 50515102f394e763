/*
 * Holds the ordered list of third-party domain rules of the UEM configuration, each a host pattern
 * with a type, and persists it in a memento. A new instance starts with a built-in list of CDN
 * host patterns ending in a "*" rule of type ThirdParty. saveState writes one "uemdomain" node per
 * rule under "uemdomainthirdparty" and restoreValidatedState reads them back in the same order.
 * Equality and hash code depend only on the rule list, so two configs with equal rules in the same
 * order compare equal.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.uem.ThirdPartyDomainRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UEMDomainConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "uemdomainconfig";

	private List<ThirdPartyDomainRule> thirdPartyDomains = new ArrayList<ThirdPartyDomainRule>();

	public static final ThirdPartyDomainRule[] DEFAULT_THIRD_PARTY_DOMAINS = {
		new ThirdPartyDomainRule("*.akamai.net", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.akamaihd.net", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.aspnetcdn.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.bootstrapcdn.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.cdnify.io", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("cdnjs.cloudflare.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.cloudapp.net", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.msecnd.net", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.cloudfront.net", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.edgecastcdn.net", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.gstatic.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.jsdelivr.net", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.jsdelivr.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.jquery.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.kxcdn.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.llnw.net", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.lswcdn.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.overture.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.skyparkcdn.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.skyparkcdn.ru", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*.yahooapis.com", ThirdPartyDomainRule.ThirdPartyType.CDN),
		new ThirdPartyDomainRule("*", ThirdPartyDomainRule.ThirdPartyType.ThirdParty)
	};

	public UEMDomainConfig() {
		// Arrays.asList returns a fixed-size view backed by the shared static array, so until
		// restore, clone or a setter replaces it the list does not accept adds or removals.
		this.setThirdPartyDomains(Arrays.asList(DEFAULT_THIRD_PARTY_DOMAINS));
	}

	@Override
	public void saveState(MementoInterface parent, MementoCacheInterface cache) {
		MementoInterface childNode = parent.createChild("uemdomainthirdparty");
		for (ThirdPartyDomainRule item : thirdPartyDomains) {
			item.saveState(childNode.createChild("uemdomain"), cache);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// The list is replaced by an empty one before anything is read, so a memento without the
		// node or its children leaves no rules, not the defaults.
		thirdPartyDomains = new ArrayList<ThirdPartyDomainRule>();
		MementoInterface childNode = memento.getChild("uemdomainthirdparty");
		if (childNode == null) {
			return;
		}
		MementoInterface[] nodes = childNode.getChildren("uemdomain");
		if (nodes == null) {
			return;
		}
		for (MementoInterface n : nodes) {
			// Each stored rule is restored into a placeholder with an empty pattern and type
			// ThirdParty.
			ThirdPartyDomainRule tpd = cache.restoreObjectState(n, new ThirdPartyDomainRule("", ThirdPartyDomainRule.ThirdPartyType.ThirdParty));
			thirdPartyDomains.add(tpd);
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public List<ThirdPartyDomainRule> getThirdPartyDomains() {
		// Returns the live list; setThirdPartyDomains likewise stores the given list without
		// copying.
		return thirdPartyDomains;
	}

	public void setThirdPartyDomains(List<ThirdPartyDomainRule> thirdPartyDomains) {
		this.thirdPartyDomains =  thirdPartyDomains;
	}

	@Override
	public AbstractEditableConfig clone() {
		UEMDomainConfig rv = (UEMDomainConfig) super.clone();

		// The list is copied, but its rule objects are shared with the original.
		rv.thirdPartyDomains = new ArrayList<ThirdPartyDomainRule>(this.thirdPartyDomains);
		return rv;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UEMDomainConfig)) {
			return false;
		}
		UEMDomainConfig other = (UEMDomainConfig) obj;
		if (!this.thirdPartyDomains.equals(other.getThirdPartyDomains())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// With an empty list, whose hash is 1, the result is 31 * 1 + 1 = 32.
		final int prime = 31;
		int result = 1;
		result = prime * result + this.thirdPartyDomains.hashCode();
		return result;
	}

}

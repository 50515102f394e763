package com.dynatrace.diagnostics.sdk.uem;

import java.util.List;

import com.dynatrace.diagnostics.sdk.agent.shared.ToplevelDomain;

/**
 * Classifies the domains of the resources a page loads (W3C resource timings): the page's own
 * domain, a CDN or a third party, by the configured domain rules.
 */
public final class W3CResourceURLUtils {

	private W3CResourceURLUtils() {
	}

	/** The host of a URL, in lower case; null if it has none. */
	public static String getDomainFromURL(String url) {
		return ThirdPartyURLUtils.getDomainFromURL(url);
	}

	/**
	 * A domain matching a rule has the rule's type. Otherwise it is first party if it shares the
	 * page's private domain (for instance img.shop.example.com on www.shop.example.com), else
	 * third party. A missing domain is first party.
	 */
	public static ResourceDomainRule.W3CResourceType getResourceDomainMatching(String domain, List<ThirdPartyDomainRule> rules, String rootDomain) {
		if (domain == null) {
			return ResourceDomainRule.W3CResourceType.FirstParty;
		}
		ThirdPartyDomainRule rule = ThirdPartyURLUtils.findRule(domain, rules);
		if (rule != null) {
			return rule.getType() == ThirdPartyDomainRule.ThirdPartyType.CDN ? ResourceDomainRule.W3CResourceType.CDN
					: ResourceDomainRule.W3CResourceType.ThirdParty;
		}
		if (rootDomain != null && ThirdPartyURLUtils.isSameOrSubdomain(domain, ToplevelDomain.getTopPrivateDomain(rootDomain))) {
			return ResourceDomainRule.W3CResourceType.FirstParty;
		}
		return ResourceDomainRule.W3CResourceType.ThirdParty;
	}
}

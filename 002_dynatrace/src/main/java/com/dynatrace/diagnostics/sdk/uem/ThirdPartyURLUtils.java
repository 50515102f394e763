package com.dynatrace.diagnostics.sdk.uem;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

/**
 * Domains of third party requests and the domain rules they match.
 */
public final class ThirdPartyURLUtils {

	private ThirdPartyURLUtils() {
	}

	/**
	 * The host of a URL, in lower case; a URL without scheme is read as http. Null if the URL
	 * has no host.
	 */
	public static String getDomainFromURL(String url) {
		if (url == null || url.trim().isEmpty()) {
			return null;
		}
		String text = url.trim();
		if (text.startsWith("//")) {
			text = "http:" + text;
		} else if (!text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			text = "http://" + text;
		}
		try {
			String host = new URI(text).getHost();
			return host == null || host.isEmpty() ? null : host.toLowerCase(Locale.ENGLISH);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * The type of the first rule whose domain is the domain or a parent domain of it; third party
	 * if no rule matches.
	 */
	public static ThirdPartyDomainRule.ThirdPartyType getThirdPartyDomainMatching(String domain, List<ThirdPartyDomainRule> rules) {
		ThirdPartyDomainRule rule = findRule(domain, rules);
		return rule == null ? ThirdPartyDomainRule.ThirdPartyType.ThirdParty : rule.getType();
	}

	static ThirdPartyDomainRule findRule(String domain, List<ThirdPartyDomainRule> rules) {
		if (domain == null || rules == null) {
			return null;
		}
		for (ThirdPartyDomainRule rule : rules) {
			if (isSameOrSubdomain(domain, rule.getDomain())) {
				return rule;
			}
		}
		return null;
	}

	/** Whether the domain is the parent domain or lies below it (any case). */
	static boolean isSameOrSubdomain(String domain, String parent) {
		if (domain == null || parent == null || parent.isEmpty()) {
			return false;
		}
		String d = domain.toLowerCase(Locale.ENGLISH);
		String p = parent.toLowerCase(Locale.ENGLISH);
		if (p.startsWith("*")) {
			p = p.substring(1);
			if (p.startsWith(".")) {
				p = p.substring(1);
			}
		}
		return d.equals(p) || d.endsWith("." + p);
	}
}

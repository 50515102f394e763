/*
 * Checks that a host under a wildcard entry of the default third-party domain list gets that
 * entry's type, here CDN.
 */
package com.dynatrace.diagnostics.sdk.uem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.global.UEMDomainConfig;

class ThirdPartyURLUtilsTest {

	@Test
	void wildcardDefaultRuleMatchesItsSubdomains() {
		assertEquals(ThirdPartyDomainRule.ThirdPartyType.CDN, ThirdPartyURLUtils.getThirdPartyDomainMatching("d111.cloudfront.net",
				Arrays.asList(UEMDomainConfig.DEFAULT_THIRD_PARTY_DOMAINS)));
	}
}

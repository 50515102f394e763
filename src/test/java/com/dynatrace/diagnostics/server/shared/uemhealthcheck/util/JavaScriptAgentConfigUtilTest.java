/*
 * Checks that getAbsoluteUrl resolves a protocol-relative URL by taking the page's https scheme
 * while keeping the URL's own host and path.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JavaScriptAgentConfigUtilTest {

	@Test
	void aProtocolRelativeUrlKeepsItsHostAndTakesTheServersProtocol() {
		assertEquals("https://cdn.example.com/agent.js",
				JavaScriptAgentConfigUtil.getAbsoluteUrl("//cdn.example.com/agent.js", "https://shop.example.com/index.html"));
	}
}

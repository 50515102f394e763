/*
 * Checks that HealthCheckZipUtils.unGZip, given plain UTF-8 bytes rather than gzip data, removes
 * the marker and leaves the multi-byte text before it intact.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HealthCheckZipUtilsTest {

	@Test
	void theMarkerIsRemovedAfterMultiByteCharacters() throws Exception {
		// ü and ß take two bytes each, so the marker starts two bytes later than its character
		// position.
		byte[] body = "<p>Grüße</p><<<HEALTHCHECKRESULT:INVALID_HTML>>><html>".getBytes(StandardCharsets.UTF_8);

		byte[] result = HealthCheckZipUtils.unGZip(body, "<<<HEALTHCHECKRESULT:INVALID_HTML>>>");

		assertEquals("<p>Grüße</p><html>", new String(result, StandardCharsets.UTF_8));
	}
}

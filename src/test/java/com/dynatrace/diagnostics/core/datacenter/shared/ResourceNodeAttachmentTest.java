/*
 * Checks that getResponseHeaders returns null for input that is only an HTTP status line.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ResourceNodeAttachmentTest {

	@Test
	void statusLineAloneGivesNoResponseHeaders() {
		assertNull(ResourceNodeAttachment.getResponseHeaders("HTTP/1.1 200 OK", true));
	}
}

package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;

import org.junit.jupiter.api.Test;

/**
 * The status column of the network tables sorts requests without a status line before those with
 * one, whichever side of the comparison they are on.
 */
class NetworkRequestsTableConfigWithStatusTest {

	private static NetworkActivity request(String responseHeaders) {
		NetworkRequest request = new NetworkRequest(0, "http://example.com/");
		request.setResponseHeaders(responseHeaders);
		return new NetworkActivity(request);
	}

	@Test
	void requestWithoutStatusSortsBeforeOneWithStatus() {
		NetworkRequestsTableConfigWithStatus config = new NetworkRequestsTableConfigWithStatus();
		NetworkActivity ok = request("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n");
		NetworkActivity none = request(null);

		assertTrue(config.compare(ok, none, NetworkRequestsTableConfig.COLUMN_STATUS) > 0);
		assertTrue(config.compare(none, ok, NetworkRequestsTableConfig.COLUMN_STATUS) < 0);
		assertEquals(0, config.compare(none, request(null), NetworkRequestsTableConfig.COLUMN_STATUS));
	}
}

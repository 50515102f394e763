/*
 * Compares two network activities on the cache-setting column. Each activity is built from a
 * request whose only header after the status line is the same Expires date, and the comparison
 * must be 0 in both argument orders.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The cache column of the network tables sorts by expiry date; requests that expire at the same
 * moment are equal.
 */
class NetworkRequestsTableConfigWithCacheTest {

	/**
	 * Every request gets the same URL, constructor argument and 200 status line, so the Expires
	 * value is the only thing that differs.
	 */
	private static NetworkActivity request(String expires) {
		NetworkRequest request = new NetworkRequest(0, "http://example.com/style.css");
		request.setResponseHeaders("HTTP/1.1 200 OK\r\nExpires: " + expires + "\r\n");
		return new NetworkActivity(request);
	}

	@Test
	void sameExpiryDateComparesEqual() {
		NetworkRequestsTableConfigWithCache config = new NetworkRequestsTableConfigWithCache();
		// A fixed reference date at the epoch keeps the comparison independent of the current
		// clock, and both expiry dates lie after it.
		config.setReferenceDate(new Date(0));
		NetworkActivity a = request("Thu, 01 Dec 2030 16:00:00 GMT");
		NetworkActivity b = request("Thu, 01 Dec 2030 16:00:00 GMT");

		// Checking both orders catches a comparison that gives a nonzero result for equal dates
		// depending on which side a request is on.
		assertEquals(0, config.compare(a, b, NetworkRequestsTableConfigWithCache.COLUMN_CACHESETTING));
		assertEquals(0, config.compare(b, a, NetworkRequestsTableConfigWithCache.COLUMN_CACHESETTING));
	}
}

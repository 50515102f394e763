/*
 * Holds the caching result for one request: its category, its expiry date, and whether the expiry
 * came from Expires or max-age.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import java.util.Date;

public class AutoAnalysisCacheControl {
		public CacheSetting cacheSetting;
		public Date expiresDate;
		public boolean usesExpiresHeader = true;
		
		public enum CacheSetting {
			NoExpiresHeader,
			PastExpiresHeader,
			ShortTimeExpiresHeader,
			FarFutureExpiresHeader
		}
		
	}

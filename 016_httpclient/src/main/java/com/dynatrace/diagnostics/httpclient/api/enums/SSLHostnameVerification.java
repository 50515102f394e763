package com.dynatrace.diagnostics.httpclient.api.enums;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * This enum eases the configuration of the HostnameVerifier.
 */
public enum SSLHostnameVerification {

	ALLOW_ALL {
		@Override
		public X509HostnameVerifier getHostnameVerifier() {
			return new AllowAllHostnameVerifier();
		}
	},

	DEFAULT {
		@Override
		public X509HostnameVerifier getHostnameVerifier() {
			return new StrictHostnameVerifier();
		}
	},

	BROWSER_COMPAT {
		@Override
		public X509HostnameVerifier getHostnameVerifier() {
			return new BrowserCompatHostnameVerifier();
		}
	};

	/**
	 * This method will be used by the {@link DynaTraceHttpClient} during the creation process.<br>
	 * 
	 * @return a new instance of {@link X509HostnameVerifier}
	 */
	public abstract X509HostnameVerifier getHostnameVerifier();
}

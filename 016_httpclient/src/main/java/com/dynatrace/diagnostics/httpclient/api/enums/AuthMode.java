package com.dynatrace.diagnostics.httpclient.api.enums;

import org.apache.http.impl.auth.AuthSchemeBase;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.auth.NTLMScheme;

/**
 * This enum eases the configuration of the preemptiv authentication scheme.
 */
public enum AuthMode {
	BASIC("Basic") {
		@Override
		public AuthSchemeBase getAuthScheme() {
			return new BasicScheme();
		}
	},
	DIGEST("Digest") {
		@Override
		public AuthSchemeBase getAuthScheme() {
			return new DigestScheme();
		}
	},
	
	NTLM("NTLM"){
		@Override
		public AuthSchemeBase getAuthScheme() {
			return new NTLMScheme();
		}
	};

	private String identifier;

	private AuthMode(String identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * This method will be used by the {@link DynaTraceHttpClient} to init the preemptiv authorization.
	 * 
	 * @return a new instance of the {@link AuthSchemeBase}
	 */
	public abstract AuthSchemeBase getAuthScheme();
}

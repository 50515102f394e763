package com.dynatrace.diagnostics.httpclient.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;

/**
 * A SSL trust strategy which trusts all certificates. Use this with care.
 * 
 * @see {@link TrustStrategy}
 */
public class TrustAllStrategy implements TrustStrategy {

	public TrustAllStrategy() {
		super();
	}

	@Override
	public boolean isTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		return true;
	}

}

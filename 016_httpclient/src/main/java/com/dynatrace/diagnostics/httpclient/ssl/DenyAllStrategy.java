package com.dynatrace.diagnostics.httpclient.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;

/**
 * A SSL trust strategy which denies always trust. Use this with care.
 * 
 * @see {@link TrustStrategy}
 */
public class DenyAllStrategy implements TrustStrategy {

	public DenyAllStrategy() {
		super();
	}

	@Override
	public boolean isTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		// false would only hand the chain on to the trust material's own check
		throw new CertificateException("certificates are never trusted by this strategy");
	}

}

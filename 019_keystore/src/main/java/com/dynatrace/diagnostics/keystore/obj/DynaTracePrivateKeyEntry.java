package com.dynatrace.diagnostics.keystore.obj;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A private key with its certificate chain (the key's own certificate first), stored in a keystore
 * under its alias.
 */
public class DynaTracePrivateKeyEntry {

	private final String alias;
	private final PrivateKey key;
	private final X509Certificate[] certChain;

	public DynaTracePrivateKeyEntry(String alias, PrivateKey key, X509Certificate[] certChain) {
		this.alias = alias;
		this.key = key;
		this.certChain = certChain;
	}

	public String getAlias() {
		return alias;
	}

	public PrivateKey getKey() {
		return key;
	}

	public X509Certificate[] getCertChain() {
		return certChain;
	}
}

/*
 * Pairs an alias with an X509 certificate in two final fields set once by the constructor, which
 * stores both references as given without checking them.
 */
package com.dynatrace.diagnostics.keystore.obj;

import java.security.cert.X509Certificate;

/**
 * A certificate stored in a keystore under its alias.
 */
public class DynaTraceCertificateEntry {

	private final String alias;
	private final X509Certificate certificate;

	public DynaTraceCertificateEntry(String alias, X509Certificate certificate) {
		this.alias = alias;
		this.certificate = certificate;
	}

	public String getAlias() {
		return alias;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}
}

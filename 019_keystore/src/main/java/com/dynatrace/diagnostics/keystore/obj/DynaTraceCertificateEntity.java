package com.dynatrace.diagnostics.keystore.obj;

import java.util.List;

/**
 * The certificates a keystore request carries, or the error that kept it from carrying them.
 */
public class DynaTraceCertificateEntity {

	private final KeyStoreRequestErrorCode errorCode;
	private final List<DynaTraceCertificateEntry> certs;

	/**
	 * A failed request: it holds no certificate list.
	 */
	public DynaTraceCertificateEntity(KeyStoreRequestErrorCode errorCode) {
		this.errorCode = errorCode;
		this.certs = null;
	}

	public DynaTraceCertificateEntity(List<DynaTraceCertificateEntry> certs) {
		this.errorCode = KeyStoreRequestErrorCode.NO_ERROR;
		this.certs = certs;
	}

	public KeyStoreRequestErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the certificates, null for a failed request
	 */
	public List<DynaTraceCertificateEntry> getCerts() {
		return certs;
	}
}

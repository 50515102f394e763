package com.dynatrace.diagnostics.keystore.obj;

import java.util.List;

/**
 * The private keys a keystore request carries, or the error that kept it from carrying them.
 */
public class DynaTracePrivateKeyEntity {

	private final KeyStoreRequestErrorCode errorCode;
	private final List<DynaTracePrivateKeyEntry> keys;

	/**
	 * A failed request: it holds no key list.
	 */
	public DynaTracePrivateKeyEntity(KeyStoreRequestErrorCode errorCode) {
		this.errorCode = errorCode;
		this.keys = null;
	}

	public DynaTracePrivateKeyEntity(List<DynaTracePrivateKeyEntry> keys) {
		this.errorCode = KeyStoreRequestErrorCode.NO_ERROR;
		this.keys = keys;
	}

	public KeyStoreRequestErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the keys, null for a failed request
	 */
	public List<DynaTracePrivateKeyEntry> getKeys() {
		return keys;
	}
}

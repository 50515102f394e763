package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * The kind of error that makes a transaction failed. Stored by its ordinal.
 */
public enum ErrorTransactionType {
	exceptions,
	http_response_code,
	java_script,
	logging,
	timeout,
	user_defined,
	unknown,
	none,
	browser_error,
	mobile_error,
	php_error;

	public static ErrorTransactionType fromOrd(int ord) {
		return values()[ord];
	}
}

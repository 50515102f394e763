package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.util.modern.Version;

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

	/**
	 * The ordinal to store for a reader of the given version. Streams and files before 5.6 know
	 * the types up to {@link #none} only; a later type is stored as {@link #unknown} there, so
	 * that {@link #fromOrd(int)} of such a reader finds it.
	 */
	public int ordinalVersionSecure(Version version) {
		if (ordinal() > none.ordinal() && version != null && version.isVersionLess(Version.version_5_6_0_release)) {
			return unknown.ordinal();
		}
		return ordinal();
	}
}

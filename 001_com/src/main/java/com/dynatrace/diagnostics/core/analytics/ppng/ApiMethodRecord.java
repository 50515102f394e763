/*
 * Immutable pair of a method record and an API string, built through the get factory. It is meant
 * for use as a hash key: the hash mixes both parts, and equality compares both fields by
 * reference.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;

public final class ApiMethodRecord {

	public final MethodRecord methodRecord;
	public final String api;

	private ApiMethodRecord(final MethodRecord methodRecord, final String api) {
		this.methodRecord = methodRecord;
		this.api = api;
	}

	public static ApiMethodRecord get(final MethodRecord methodRecord, final String api) {
		return new ApiMethodRecord(methodRecord, api);
	}

	@Override
	public int hashCode() {
		return methodRecord.hashCode() * 31 + api.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj.getClass() != ApiMethodRecord.class) {
			return false;
		}
		final ApiMethodRecord rhs = (ApiMethodRecord) obj;
		// Both fields are compared with ==, so two records whose api strings have equal text but
		// are separate instances are not equal.
		return methodRecord == rhs.methodRecord && api == rhs.api;
	}

	@Override
	public String toString() {
		return methodRecord + "/" + api;
	}
}

package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * What a business transaction measures: performance or the detection of errors. Stored by its
 * ordinal.
 */
public enum TransactionType {
	performance,
	error_detection;

	public static TransactionType fromOrd(int ord) {
		return values()[ord];
	}
}

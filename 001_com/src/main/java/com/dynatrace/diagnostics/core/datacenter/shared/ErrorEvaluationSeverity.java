package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * How severe an error a measure detects is: none, an error, an error that makes the transaction
 * fail, or one that makes the page view fail. Stored by its ordinal.
 */
public enum ErrorEvaluationSeverity {
	none,
	error,
	error_causing_transaction_fail,
	error_causing_pageview_fail;

	/**
	 * @return whether the measure detects an error of any severity
	 */
	public boolean isAnyError() {
		return this != none;
	}

	public static ErrorEvaluationSeverity fromOrd(int ord) {
		return values()[ord];
	}
}

package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;

/**
 * Told each time APIs are registered for a method of a {@link MethodApiMap}.
 */
public interface MethodApiMapListener {

	void apisRegistered(MethodApiMap map, MethodRecord record, int[] apis);
}

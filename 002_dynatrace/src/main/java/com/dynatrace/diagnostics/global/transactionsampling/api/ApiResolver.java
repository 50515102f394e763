package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;

/**
 * Resolves the APIs a sampled method belongs to.
 */
public interface ApiResolver {

	/** @return the APIs of the method, or null or empty when it has none */
	APIDescriptor[] resolveApis(MethodRecord record);

	/** @return the most significant API of the method, never null */
	APIDescriptor resolveMostSignificantApi(MethodRecord record);
}

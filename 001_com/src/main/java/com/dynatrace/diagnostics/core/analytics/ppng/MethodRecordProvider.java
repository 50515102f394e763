/*
 * Exposes the MethodRecord that an analytics record refers to.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;

public interface MethodRecordProvider
{

	public MethodRecord getMethodRecord();
	
}

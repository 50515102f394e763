package com.dynatrace.diagnostics.global.transactionsampling.api;

/**
 * Subscribes the measures of the APIs a session meets.
 */
public interface ApiMeasureSubscription {

	void addSubscription(int sessionSequenceNumber, String api);
}

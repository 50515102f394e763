/*
 * Event listener type declaring one no-argument callback, requestEventFinished, which returns
 * nothing.
 */
package com.dynatrace.diagnostics.client.dashboard;

import java.util.EventListener;

public interface EventProcessListener extends EventListener {
	void requestEventFinished();
}

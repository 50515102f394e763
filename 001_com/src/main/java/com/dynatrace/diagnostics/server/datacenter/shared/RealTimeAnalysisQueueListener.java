/*
 * Callback told about each analyzed path, which receives only a reference to it.
 */
package com.dynatrace.diagnostics.server.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathReference;

public interface RealTimeAnalysisQueueListener {

	public void pathAnalyzed(PurePathReference ref);
	
}

/*
 * Hook that takes an analyzed root path and returns nothing, so any change must be made on the
 * passed path.
 */
package com.dynatrace.diagnostics.server.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

public interface RealTimeAnalysisQueueInterceptor {

	public void transformAnalyzedPath(ProcessibleRootExecPath path);
	
}

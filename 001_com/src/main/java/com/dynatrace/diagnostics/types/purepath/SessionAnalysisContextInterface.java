package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.global.PathIdentifier;

/**
 * State shared by the analyzers of one pass over a session, e.g. which paths a DC RUM filter
 * matched.
 */
public interface SessionAnalysisContextInterface {

	boolean isPathMatchedByDcRumFilter(PathIdentifier identifier);

	void setPathMatchedByDcRumFilter(PathIdentifier identifier);
}

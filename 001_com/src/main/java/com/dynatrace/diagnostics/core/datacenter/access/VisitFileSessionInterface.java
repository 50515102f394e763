/*
 * Joins file-session access for path-based session info with visit lookups, adding no methods of
 * its own.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.sdk.sessions.PathBasedSessionInfo;

public interface VisitFileSessionInterface<T extends PathBasedSessionInfo> extends
		FileSessionInterface<T>, VisitSessionInterface {

}

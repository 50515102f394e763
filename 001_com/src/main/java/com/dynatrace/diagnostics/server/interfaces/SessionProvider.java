/*
 * Looks up two things for a given session reference: the PurePath session to read from, and the
 * job executor that runs work against it.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

public interface SessionProvider {

	public abstract PurePathSessionInterface getPurePathSession(SessionReference sessionReference);
	
	public abstract PurePathSessionJobExecutor getPurePathSessionJobExecutor(SessionReference sessionReference);

}

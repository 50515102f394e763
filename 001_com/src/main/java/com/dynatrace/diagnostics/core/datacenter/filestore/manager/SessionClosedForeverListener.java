package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;

/**
 * Listeners are called once the sessions are already unreachable, so they must not open them.
 */
public interface SessionClosedForeverListener {

	/**
	 * Called after these sessions are closed forever and cannot be accessed anymore.
	 * 
	 * @param sessions that have been closed forever
	 */
	void sessionsClosedForever(Collection<? extends SessionReference> sessions);
	
}

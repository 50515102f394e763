/*
 * Callbacks that receive a session id when that session is frozen and when it is unfrozen.
 */
package com.dynatrace.diagnostics.core.datacenter;

public interface SessionFreezeListener {

	public void sessionFreeze(String sessionId);
	public void sessionUnfreeze(String sessionId);
	
}

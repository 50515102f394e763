/*
 * Collects the sessions that failed during a multi-session conversion; success means none were
 * added. getFailedSessions returns the internal list itself, so changes made by callers affect
 * wasSuccessful.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.List;

public class ConvertMultipleSessionsResult {
	List<SessionReference> failedSessions = new ArrayList<SessionReference>();

	public boolean wasSuccessful(){
		return failedSessions.size() == 0;
	}

	public void addFailedSession(SessionReference sessionRef){
		failedSessions.add(sessionRef);
	}

	public List<SessionReference> getFailedSessions(){
		return failedSessions;
	}
}

/*
 * Base for session factories that holds a SessionInfo, always reports itself alive, and treats two
 * factories as equal when their session infos report the same date.
 */
package com.dynatrace.diagnostics.browser.server.model;

public abstract class AbstractSessionFactory implements SessionFactory {
	
	protected final SessionInfo sessionInfo;

	public AbstractSessionFactory(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	@Override
	public boolean isAlive() {
		return true;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AbstractSessionFactory) {
			return ((AbstractSessionFactory)obj).getSessionInfo().getDate() == getSessionInfo().getDate();
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// A constant hash keeps hashCode consistent with the date-based equals, though every
		// factory then shares one hash bucket.
		return 0;
	}

}

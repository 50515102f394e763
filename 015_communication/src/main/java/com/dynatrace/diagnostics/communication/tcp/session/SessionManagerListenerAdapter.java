package com.dynatrace.diagnostics.communication.tcp.session;

import java.io.IOException;

/**
 * adapter with NOT implemented/NOT working methods!
 */
public abstract class SessionManagerListenerAdapter implements SessionManagerListener {

	/**
	 * Every callback here does nothing, so subclasses override only the events they need. Any
	 * callback left alone neither initializes a session nor throws.
	 */
	@Override
	public void initializeSession(final Session session) throws IOException {
		// NOT implemented!
	}

	@Override
	public void notifySessionCreatedButRemoteSideNotNotifiedYet(Session session) throws IOException {
		// NOT implemented!
	}

	@Override
	public void notifySessionCreated(final Session session) throws IOException {
		// NOT implemented!
	}

	@Override
	public void notifySessionAboutToClose(final Session session, boolean forReconnect) {
		// NOT implemented!
	}

	@Override
	public void notifySessionClosed(final Session session, boolean forReconnect) {
		// NOT implemented!
	}

}

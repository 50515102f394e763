package com.dynatrace.diagnostics.communication.tcp.session;

import java.io.IOException;

/**
 * Listener that is notified about important session lifecycle events.
 */
public interface SessionManagerListener {

	/**
	 * Initializes the supplied session.
	 *
	 * @param session
	 *            The session to be initialized.
	 * @throws IOException
	 *             If an I/O error occurred.
	 */
	public void initializeSession(Session session) throws IOException;

	/**
	 * Notifies that a session has been created, but the remote side has not yet notified that session and it is not yet initialized
	 *
	 * @param session
	 *            The session.
	 * @throws IOException
	 *             If an I/O error occurred.
	 */
	public void notifySessionCreatedButRemoteSideNotNotifiedYet(Session session) throws IOException;

	/**
	 * Notifies that a session has been created.
	 *
	 * @param session
	 *            The session.
	 * @throws IOException
	 *             If an I/O error occurred.
	 */
	public void notifySessionCreated(Session session) throws IOException;

	/**
	 * Notifies that a session is about to be closed.
	 *
	 * @param session
	 *            The session.
	 */
	public void notifySessionAboutToClose(Session session, boolean forReconnect);

	/**
	 * Notifies that a session has been closed.
	 *
	 * @param session
	 *            The session.
	 */
	public void notifySessionClosed(Session session, boolean forReconnect);

}

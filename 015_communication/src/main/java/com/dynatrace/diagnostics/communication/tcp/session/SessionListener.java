/*
 * Callbacks for a session's lifecycle: creation, both before and after the remote side is
 * notified, and replacement by a new session. They also cover status changes, connections added or
 * removed, and closing, where a flag marks closing for a reconnect.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;

public interface SessionListener {

	public void notifyCreatedButRemoteSideNotNotifiedYet();

	public void notifyCreated();

    public void notifyRecreated(Session oldSession, Session newSession);

	public void notifyStatusChanged(SessionStatus oldStatus, SessionStatus newStatus);

	public void notifyConnectionAdded(Connection connection);

	public void notifyConnectionRemoved(ConnectionCreationInformation connectionCreationInformation);

	public void notifyAboutToClose(boolean forReconnect);

	public void notifyClosed(boolean forReconnect);

}

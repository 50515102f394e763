/*
 * No-op implementation of every SessionListener callback, so a subclass overrides only the events
 * it handles and silently ignores the rest.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;

/**
 * Declared abstract although no method is abstract, so it cannot be instantiated directly and must
 * be subclassed, even anonymously.
 */
public abstract class SessionListenerAdapter implements SessionListener {

    @Override
    public void notifyCreatedButRemoteSideNotNotifiedYet() {
        // do nothing
    }

    @Override
    public void notifyCreated() {
        // do nothing
    }

    @Override
    public void notifyStatusChanged(SessionStatus oldStatus, SessionStatus newStatus) {
        // do nothing
    }

    @Override
    public void notifyConnectionAdded(Connection connection) {
        // do nothing
    }

    @Override
    public void notifyConnectionRemoved(ConnectionCreationInformation connectionCreationInformation) {
        // do nothing
    }

    @Override
    public void notifyAboutToClose(boolean forReconnect) {
        // do nothing
    }

    @Override
    public void notifyClosed(boolean forReconnect) {
        // do nothing
    }

    /**
     * Listed last but is as empty as the others, so a subclass that does not override it sees no
     * recreation event.
     */
    @Override
    public void notifyRecreated(Session oldSession, Session newSession) {
        // do nothing
    }

}

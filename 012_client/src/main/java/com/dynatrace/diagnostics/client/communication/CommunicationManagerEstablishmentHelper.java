/*
 * Listens to one communication manager for a single establishment attempt: the constructor
 * registers it, and every outcome callback except notifyEstablishing unregisters it, so it stops
 * after the attempt is canceled, fails, closes, succeeds or finds a session already established.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.session.Session;

public class CommunicationManagerEstablishmentHelper implements SessionEstablishmentListener {
    private CommunicationManagerInterface cm;

    public CommunicationManagerEstablishmentHelper(CommunicationManagerInterface comManager) {
        this.cm = comManager;
        // Registering here lets this object receive events as soon as it is constructed, before
        // the constructor has returned.
        this.cm.addSessionEstablishmentListener(this);
    }

    public CommunicationManagerInterface getCommunicationManager() {
        return cm;
    }

    /**
     * Also callable directly to stop listening before any outcome arrives.
     */
    public void removeListener() {
        this.cm.removeSessionEstablishmentListener(this);
    }

    @Override
    public void notifyEstablishing(ConnectEvent connectEvent) {
        // do nothing
    }

    @Override
    public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
        this.removeListener();
    }

    @Override
    public void notifyEstablishmentFailed(ConnectEvent connectEvent, Throwable t) {
        this.removeListener();
    }

    @Override
    public void notifyEstablishmentClosed(Session session) {
        this.removeListener();
    }

    @Override
    public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
        this.removeListener();
    }

    @Override
    public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
        this.removeListener();
    }
}

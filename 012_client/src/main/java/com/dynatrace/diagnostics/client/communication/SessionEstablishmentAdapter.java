/*
 * Gives an empty body for every SessionEstablishmentListener callback, so a subclass overrides
 * only the establishment events it needs and silently ignores the rest.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.session.Session;

/**
 * defines convenience adapter for session establishment.
 *
 */
public class SessionEstablishmentAdapter implements SessionEstablishmentListener {

	/**
	 * Unlike the other callbacks, the closed notification receives only the session and no
	 * ConnectEvent.
	 */
	@Override
	public void notifyEstablishmentClosed(Session clientSession) {
	}

	@Override
	public void notifyEstablishmentCanceled(ConnectEvent e) {
	}

	@Override
	public void notifyEstablishmentFailed(ConnectEvent e, Throwable t) {
	}

	@Override
	public void notifyEstablishmentSuccessful(ConnectEvent e, Session clientSession) {
	}
	
	@Override
	public void notifyAlreadyEstablished(ConnectEvent e, Session clientSession) {
		
	}

	@Override
	public void notifyEstablishing(ConnectEvent e) {
	}

}

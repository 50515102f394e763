package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.session.Session;

/**
 * listener to listen on session establishment
 *
 */
public interface SessionEstablishmentListener {
	
	/**
	 * a serverSession is successfully established.
	 * 
	 * @param clientSession the current session context to be used
	 */
	public void notifyEstablishmentSuccessful(ConnectEvent event, Session clientSession);
	
	/**
	 * a serverSession was already established.
	 * 
	 * @param clientSession
	 */
	public void notifyAlreadyEstablished(ConnectEvent event, Session clientSession);
	
	/**
	 * a serverSession is about to be establish
	 */
	public void notifyEstablishing(ConnectEvent event);
	
	/**
	 * a serverSession establishment was canceled.
	 */
	public void notifyEstablishmentCanceled(ConnectEvent event);
	
	/**
	 * a serverSession could not be established due to an error state.
	 * @param throwable the throwable information about incorrect establishment
	 */
	public void notifyEstablishmentFailed(ConnectEvent event, Throwable throwable);
	
	/**
	 * a serverSession was currently established but just closed.
	 * 
	 * @param clientSession the serverSession which was established
	 */
	public void notifyEstablishmentClosed(Session clientSession);

}

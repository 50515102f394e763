package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionStatus;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;

import java.io.IOException;

abstract class ShortTermRequest<T> implements MutedRequest<T> {

	private T defaultValue;
	private ExceptionHandlerInterface exceptionHandler;

	/**
	 * Creates a new ShortTermRequest given a default returnVal which is retuned
	 * upon exception. In addition, an exceptionHandler is given which is called
	 * in case of an exception is thrown.
	 *
	 * @param returnVal default returnVal in case of an exception
	 * @param handler the exception handler which is called in case of an exception
	 */
	protected ShortTermRequest(T returnVal, ExceptionHandlerInterface handler) {
		this.defaultValue = returnVal;
		this.exceptionHandler = handler;
	}

	/**
	 * The handler must be non-null. After it is called, the default value stands in for the failed
	 * result.
	 */
	public T handleException(Exception e) {
		exceptionHandler.handleException(e);
		return defaultValue;
	}
	
	/**
	 * Executes this request on the client service of the given session.
	 * In case no connection is provided, the client connection will be selected automatically.
	 * 
	 * @param clientSession the client session to be used, can be <code>null</code>
	 * @param connection the connection to be used. can be <code>null</code>
	 * @param protocol the protocol which considers negotiation, can be <code>null</code>
	 * @return the value returned by executing the predefined service in this class
	 */
	T executeMute(Session clientSession, Connection connection, ClientServerProtocol protocol) {
		T result = null;
		// Without a session or protocol, nothing is sent and the default is returned without
		// calling the handler.
		if ((clientSession == null) || (protocol == null)) {
			result = defaultValue;
		}
		else {
			if (connection == null) {
				result = clientSession.getService(ServiceId.Client).executeMutedRequest(this);
				// Checked after the call. Once the session is Forsaken, any returned result is
				// discarded in favour of the handler path and the default value.
				if (clientSession.getSessionStatus() == SessionStatus.Forsaken) {
					result = handleException(new IOException("session status is invalid"));
				}
			}
			else {
				result = clientSession.getService(ServiceId.Client).executeMutedRequestOnConnection(connection, this, false);
				// Same check as the automatic-connection branch. Both paths treat a Forsaken
				// session identically.
				if (clientSession.getSessionStatus() == SessionStatus.Forsaken) {
					result = handleException(new IOException("session status is invalid"));
				}
			}
		}
		return result;
	}

}

package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.progress.LongTermRequest;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;

import java.io.IOException;

/**
 * LongTermRequest base that reports each failure to an exception handler and then returns a fixed
 * default value. Error messages are wrapped in an IOException before they are reported. executeNow
 * runs the request through the session's Client service, either on the given connection or, when
 * there is none, through executeMutedRequest.
 */
abstract class InternalLongTermRequest<T> extends LongTermRequest<T>
{
	private T defaultValue;
	private ExceptionHandlerInterface exceptionHandler;

	protected InternalLongTermRequest(T defaultValue, ExceptionHandlerInterface exceptionHandler)
	{
		this.defaultValue = defaultValue;
		this.exceptionHandler = exceptionHandler;
	}

	public T handleException(Exception e)
	{
		exceptionHandler.handleException(e);
		// Callers get defaultValue back after a failure, so they cannot tell it apart from a
		// normal result that happens to equal the default.
		return defaultValue;
	}
	
	public T handleErrorMessage(String errorMessage) throws IOException
	{
		exceptionHandler.handleException(new IOException(errorMessage));
		return defaultValue;
	}

	T executeNow(Session session, Connection connection, ClientServerProtocol protocol)
	{
		// Without a session or protocol nothing is sent and the default comes back. protocol is
		// otherwise not used in this method.
		if (session == null || protocol == null)
		{
			return defaultValue;
		}
		T response = null;
		
		if (connection == null)
		{
			response = session.getService(ServiceId.Client).executeMutedRequest(this);
		} else
		{
			response = session.getService(ServiceId.Client).executeMutedRequestOnConnection(connection, this, false);
		}
		
		return response;
	}
}

/*
 * LongTermRequest base that mirrors progress and cancellation onto a ProgressInfoInterface and
 * turns errors into a default value after reporting them to an exception handler. execute runs the
 * request through the session's Client service. With no connection it uses executeMutedRequest
 * with the progress info and DEFAULT_FETCH_TIMEOUT of 300000 ms; with a connection it uses
 * executeMutedRequestOnConnection. Subclasses supply writeRequest and readResponse, as
 * DashboardDataAccessImpl does.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.progress.LongTermRequest;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;

import java.io.IOException;

public abstract class ProgressRequest<R> extends LongTermRequest<R>
{
	private final R defaultValue;
	private final ProgressInfoInterface progressInfo;
	private final ExceptionHandlerInterface exceptionHandler;
	
	// five minutes in milliseconds
	private static final long DEFAULT_FETCH_TIMEOUT = 300000L;

	protected ProgressRequest(R defaultValue,
			ExceptionHandlerInterface exceptionHandler,
			ProgressInfoInterface monitor)
	{
		this.defaultValue = defaultValue;
		this.exceptionHandler = exceptionHandler;
		this.progressInfo = monitor;
	}

	public boolean isCanceled()
	{
		// Copies the cancel state from progressInfo each time it is polled, so a cancel in the
		// progress UI reaches the request at the next check. progressInfo must not be null.
		setCanceled(progressInfo.isCanceled());
		return super.isCanceled();
	}
	
	public void notifyProgressUpdated()
	{
		progressInfo.setProgress(getProgress(), getProgressMessage());
	}
	
	public void notifyMaxProgressUpdated()
	{
		progressInfo.startProgress(getMaxProgress());
	}

	/**
	 * A cancelled request yields the same default as a failed one.
	 */
	public R getCancelResult()
	{
		return defaultValue;
	}

	public R handleErrorMessage(String string) throws IOException
	{
		// A server error message is reported as an IOException through the same path as any other
		// exception.
		return handleException(new IOException(string));
	}

	public R handleException(Exception t)
	{
		exceptionHandler.handleException(t);
		return defaultValue;
	}

	public R execute(Session session, Connection connection,
			final ClientServerProtocol protocol)
	{
		R result;
		// Without a session or protocol, nothing is sent and the default comes back.
		if (session == null || protocol == null)
		{
			result = defaultValue;
		} else
		{
			if (connection == null)
			{
				result= session.getService(ServiceId.Client).executeMutedRequest(this, progressInfo, DEFAULT_FETCH_TIMEOUT);
			} else
			{
				// On an explicit connection, progressInfo and the timeout are not passed on.
				result= session.getService(ServiceId.Client).executeMutedRequestOnConnection(connection, this, false);
			}
		}
		return result;
	}
}

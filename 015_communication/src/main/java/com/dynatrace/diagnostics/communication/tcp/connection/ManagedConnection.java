package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.Request;

import java.io.IOException;

/**
 * Connection with additional methods for the communication manager and administrative tasks.
 */
public interface ManagedConnection extends Connection {

	/**
	 * Sets the owner of the connection.
	 *
	 * @param owner
	 * 	the thread which owns the connection (null if connection is idle)
	 * @param increaseInvocationCount
	 * 	true if the connection's invocation count should be increased
	 */
	void setOwner(Thread owner, boolean increaseInvocationCount);

	/**
	 * Returns the thread which currently owns the connection.
	 *
	 * @return a thread or null if none
	 */
	Thread getOwner();

	/**
	 * Close the connection.
	 *
	 * @param closeSocket
	 * 	if true the underlying socket is closed
	 * @param notifyAdmin
	 * 	if true the admin is notified
	 */
	void close(boolean closeSocket, boolean deliberately, boolean notifyAdmin);

	/**
	 * Close the connection.
	 *
	 * @param closeSocket
	 * 	if true the underlying socket is closed
	 * @param notifyAdmin
	 * 	if true the admin is notified
	 * @param reason
	 * 	the close reason
	 * @param t
	 * 	the cause
	 */
	void close(boolean closeSocket, boolean deliberately, boolean notifyAdmin, String reason, Throwable t);

	/**
	 * Close the underlying socket.
	 *
	 * @throws java.io.IOException
	 * 	if any connection related error occurs
	 */
	void closeSocket() throws IOException;

	/**
	 * Returns true if the connection is healthy.
	 *
	 * @return true if the connection is healthy
	 */
	boolean isHealthy();

	/**
	 * Called by connection checker if the connection should be released.
	 *
	 * @throws java.io.IOException
	 * 	if any connection related error occurs
	 */
	void releaseByConnectionChecker() throws IOException;

	/**
	 * Called after a request has been sent.
	 *
	 * @throws java.io.IOException
	 * 	if any connection related error occurs
	 */
	void notifyPostRequest() throws IOException;

	/**
	 * Called before a request is sent.
	 *
	 * @throws java.io.IOException
	 * 	if any connection related error occurs
	 */
	void notifyPreRequest() throws IOException;

	/**
	 * Default method to work with requests on the connection.
	 *
	 * @param request
	 * 	the request to work with
	 * @param retryable
	 * 	if true the request may be retried
	 * @param overwriteTimeout
	 * 	if true the timeout is overwritten
	 * @return the result of the request
	 * @throws java.io.IOException
	 * 	if any error occurs
	 */
	<R> R executeRequest(Request<R> request, boolean retryable, boolean overwriteTimeout) throws IOException;

	/**
	 * Just a basic echo function. Note: this works only if the remote counterpart is able to handle it.
	 *
	 * @param timeoutInMillis
	 * 	the timeout in milliseconds
	 * @return the measured time
	 * @throws java.io.IOException
	 * 	if any error occurs
	 */
	long ping(int timeoutInMillis) throws IOException;
}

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
	 * @param updateConnectionStatistics
	 * 	true if the connection statistics should count the release
	 */
	void setOwner(Thread owner, boolean updateConnectionStatistics);

	/**
	 * Returns the thread which currently owns the connection.
	 *
	 * @return a thread or null if none
	 */
	Thread getOwner();

	/**
	 * Close the connection.
	 *
	 * @param notifyRemoteSide
	 * 	if true the remote side is notified
	 * @param closeSocket
	 * 	if true the underlying socket is closed
	 */
	void close(boolean deliberately, boolean notifyRemoteSide, boolean closeSocket);

	/**
	 * Close the connection.
	 *
	 * @param notifyRemoteSide
	 * 	if true the remote side is notified
	 * @param closeSocket
	 * 	if true the underlying socket is closed
	 * @param reason
	 * 	the close reason
	 * @param t
	 * 	the cause
	 */
	void close(boolean deliberately, boolean notifyRemoteSide, boolean closeSocket, String reason, Throwable t);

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
	 * @param releaseConnection
	 * 	if true the connection is released after the request
	 * @param retryOnDifferentConnection
	 * 	if true the request may be retried on a different connection
	 * @return the result of the request
	 * @throws java.io.IOException
	 * 	if any error occurs
	 */
	<R> R executeRequest(Request<R> request, boolean releaseConnection, boolean retryOnDifferentConnection) throws IOException;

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

package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionListener;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.sdk.io.DataSocket;

import java.io.IOException;
import java.util.Map;

/**
 * Connection is an encapsulation of a data socket with its input and output streams.
 *
 */
public interface Connection {
	
	/* Connection listener */

	/**
	 * Adds a new {@link ConnectionListener} to listen on connection status
	 * events. listener is a listener to all status changes of this connection. <b>Must not be null</b>
	 */
	public void addConnectionListener(ConnectionListener listener);

	/**
	 * Removes a connection listener from this connection. listener is the {@link ConnectionListener} to remove
	 */
	public void removeConnectionListener(ConnectionListener listener);

	
	/** Max idle time */
	
	/**
	 * Returns the maximum idle time of this connection in msec.
	 */
	public long getMaxIdleTime();
	
	/**
	 * Sets the maximum idle time of this connection in msec.
	 */
	public void setMaxIdleTime(long maxIdleTime);
	
	
	/** Attributes. Use for custom data. */

	public Map<Object, Object> getAttributes();
	
	
	/** Data socket */

	/**
	 * Returns encapsulation of socket, {@link DataSocket} object which contains {@link DataInput} and {@link DataOutput} objects.
	 */
	public DataSocket getDataSocket();
	
	/** Data streams */

	/**
	 * @return the {@link DataInput} stream which works on the socket connection. <b>Must not be null</b>
	 */
	public DataInput getDataInput() throws IOException;
	/**
	 * @return the {@link DataOutput} stream which works on the socket connection. <b>Must not be null</b>
	 */
	public DataOutput getDataOutput() throws IOException;
	
	
	/** Connection creation information. */

	/**
	 * @return the {@link ConnectionCreationInformation} for this connection. <b>Must not be null</b>
	 */
	public ConnectionCreationInformation getConnectionCreationInformation();
	
	/** connection configuration. */

	/**
	 * @return the configuration for this connection. <b>Must not be null</b>
	 */
	public ConnectionConfig getConnectionConfig();

	/** Statistics */

	/**
	 * @return the statistics for this connection.<b>Must not be null</b>
	 */
	public ConnectionStatistics getConnectionStatistics();
	
	/** Request execution */
	
	/**
	 * Executes a request in a synchronous way (waiting for the answer).
	 *
	 * @param <R>
	 *            the type of the response delivered by this request
	 * @return the response
	 */
	public <R> R executeRequest(Request<R> request, boolean releaseConnection) throws IOException;
	
	/**
	 * Writes a simple 'muted' request and ignores the response.
	 * The method does not expect a response status.
	 * 
	 * @param <R>
	 *            the type of the response delivered by this request
	 */
	public <R> R executeMutedRequest(MutedRequest<R> mutedRequest, boolean releaseConnection);
	
	/** Other Methods */
	
	/**
	 * Releases this connection.
	 * @throws IOException 
	 */
	public void release() throws IOException;
	
	/**
	 *  True if connection is in a released state (and thus reusable), otherwise false.
	 */
	public boolean isReleased();
	
	/**
	 * Closes this connection. This method has <b>no effect</b> when this connection is <b>closed already</b>.<br>
	 */
	public void close();
	
	/**
	 * True if connection is closed, otherwise false.
	 */
	public boolean isClosed();
	
	/**
	 * True if the connection was closed deliberately, otherwise false.
	 */
	public boolean isClosedDeliberately();
	
	/* Utility. */

	/**
	 * @return a vital human readable String summary of this connection which can be safely logged. The preferred composition is "remoteHost:remotePort".<br>
	 * Potentially cycled data is <b>not</b> included.<br>
	 * <b>Must not</b> throw an exception. <br>
	 * <b>Must not</b> return an empty String.
	 */
	public String toHumanReadableString();

}

/*
 * Wraps one connected DataSocket as a managed connection that a single owner thread borrows and
 * hands back to its ConnectionAdmin. A non-null owner means the connection is checked out, and
 * clearing the owner means it is released. executeRequest checks state, may set a per-request
 * socket timeout, notifies listeners, and frames the request with the protocol's header and footer
 * before flushing. Any failure closes the connection and is rethrown as a CommunicationException.
 * close marks the connection closed, may send a close request to the remote side, closes the
 * socket, reports to the admin and finally clears the owner.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionListener;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.communication.tcp.core.SoTimeoutAware;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketUtils;
import com.dynatrace.diagnostics.sdk.io.CompressionStreamConstants;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.util.modern.RingBufferInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagedSocketConnection implements ManagedConnection {

	private final static Logger logger = Logger.getLogger(ManagedSocketConnection.class.getName());

	private final ConnectionCreationInformation connectionCreationInformation;

	private final ConnectionStatistics connectionStatistics;

	private final DataSocket dataSocket;

	/**
	 * The attribute map and listener list are plain unsynchronized collections returned or
	 * iterated directly, so callers must not change them while listeners are being notified.
	 */
	private final Map<Object, Object> attributes = new HashMap<Object, Object>(0);

	private final Collection<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>(0);

	/**
	 * Default idle limit is 1000 * 60 * 2 = 120000 ms, two minutes; this class only stores it for
	 * callers.
	 */
	private long maxIdleTime = 1000 * 60 * 2;

	/**
	 * Volatile so that isReleased, which tests for null, sees ownership changes made by other
	 * threads.
	 */
	private volatile Thread owner;

	private boolean closed;
	private boolean closedDeliberately;

	private final RingBufferInterface<String> history;

	private final ConnectionAdmin connectionAdmin;

	/**
	 * The fields are assigned before validation, so an invalid argument still fails with
	 * IllegalArgumentException; the null check on dataSocket must stay ahead of the three
	 * getSocket() checks, which would otherwise throw NullPointerException.
	 */
	public ManagedSocketConnection(ConnectionCreationInformation connectionCreationInformation, DataSocket dataSocket,
			ConnectionAdmin connectionAdmin) {
		this.connectionCreationInformation = connectionCreationInformation;
		this.connectionAdmin = connectionAdmin;
		this.dataSocket = dataSocket;
		this.connectionStatistics = new ConnectionStatistics();

		this.history = null;

		if (dataSocket == null) {
			throw new IllegalArgumentException("datasocket must not be null");
		}

		if (!dataSocket.getSocket().isConnected()) {
			throw new IllegalArgumentException("socket must be connected");
		}

		if (dataSocket.getSocket().isInputShutdown()) {
			throw new IllegalArgumentException("socket input must not be shutdown");
		}

		if (dataSocket.getSocket().isOutputShutdown()) {
			throw new IllegalArgumentException("socket output must not be shutdown");
		}

		if (connectionAdmin == null) {
			throw new IllegalArgumentException("connectionAdmin must not be null");
		}
	}

	@Override
	public void addConnectionListener(ConnectionListener connectionListener) {
		connectionListeners.add(connectionListener);
	}

	@Override
	public void removeConnectionListener(ConnectionListener connectionListener) {
		connectionListeners.remove(connectionListener);
	}

	private Collection<ConnectionListener> getConnectionListeners() {
		return connectionListeners;
	}

	@Override
	public DataSocket getDataSocket() {
		return dataSocket;
	}

	@Override
	public DataInput getDataInput() throws IOException {
		return this.dataSocket.getDataInput();
	}

	@Override
	public DataOutput getDataOutput() throws IOException {
		return this.dataSocket.getDataOutput();
	}

	@Override
	public long getMaxIdleTime() {
		return maxIdleTime;
	}

	@Override
	public void setMaxIdleTime(long maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	@Override
	public Map<Object, Object> getAttributes() {
		return attributes;
	}

	/**
	 * Never throws: any exception from executeRequest is logged at FINE and converted into a
	 * response by the request's own handleException.
	 */
	@Override
	public <R> R executeMutedRequest(MutedRequest<R> request, boolean releaseConnection) {
		R response;

		try {
			response = executeRequest(request, releaseConnection);
		} catch (final Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, e.getMessage(), e);
			}
			response = request.handleException(e);
		}
		return response;
	}

	@Override
	public <R> R executeRequest(Request<R> request, boolean releaseConnection) throws IOException {
		return executeRequest(request, releaseConnection, true);
	}

	/**
	 * The retryOnDifferentConnection flag is accepted but not read here. The owner check only logs
	 * a message and does not block the call, whereas a released or inbound connection makes it
	 * throw.
	 */
	@Override
	public <R> R executeRequest(Request<R> request, boolean releaseConnection, boolean retryOnDifferentConnection)
			throws IOException {
		R returnValue;

		failIfReleased();
		failIfInbound(); // inbound-outbound and vice versa not allowed
		failIfOwnerDoesntExistOrIsNotCurrentThread();

		try {
			// -1 marks "no per-request timeout" and is still passed to the request header. For
			// example, a SoTimeoutAware request returning 5000 sets the socket timeout to 5000 ms
			// and sends 5000 in the header, while one returning 300000 leaves the socket
			// untouched.
			int soTimeout = -1;
			if (request instanceof SoTimeoutAware) {
				soTimeout = ((SoTimeoutAware) request).getSoTimeout();
				if (soTimeout != 300000) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,
								"setting soTimeout to " + soTimeout + "ms for this request (connection=" + this + ")");
					}
					getDataSocket().getSocket().setSoTimeout(soTimeout);
				}
			}

			addToHistory(request);

			notifyPreRequest();

			// The order is fixed: header, the request's own write and read through this
			// connection, footer, then flush, so the peer sees one complete framed exchange before
			// listeners get notifyPostRequest.
			getConnectionCreationInformation().getCommunicationLayerProtocol().writeConnectionRequestHeader(
					getDataOutput(), getDataInput(), soTimeout);

			returnValue = request.executeRequestResponse(this);

			getConnectionCreationInformation().getCommunicationLayerProtocol()
					.writeConnectionRequestFooter(getDataOutput(), getDataInput());

			getDataOutput().flush();
			notifyPostRequest();
		} catch (Exception e) {
			String errorMessage = "error while executing request: " + e.getMessage();
			close(false, false, true, errorMessage, e);

			logHistory(Level.INFO);

			throw new CommunicationException(errorMessage, e);
		} finally {
			// The timeout goes back to 300000 ms only when the connection is handed back. A
			// request kept without release leaves its own timeout on the socket.
			if (releaseConnection && !isClosed()) {
				// reset the timeout
				if (request instanceof SoTimeoutAware) {
					getDataSocket().getSocket().setSoTimeout(300000);
				}

				release();
			}
		}
		return returnValue;
	}

	/**
	 * Sets the given socket timeout for the ping, flushes, and then restores the 300000 ms
	 * timeout; the protocol's doPing supplies the returned time.
	 */
	@Override
	public long ping(int soTimeout) throws IOException {
		if (history != null) {
			history.put(System.currentTimeMillis() + ": Ping");
		}
		getDataSocket().getSocket().setSoTimeout(soTimeout);
		long pingtime = this.getConnectionCreationInformation().getCommunicationLayerProtocol().doPing(this);
		getDataOutput().flush();
		getDataSocket().getSocket().setSoTimeout(300000);
		return pingtime;
	}

	private <R> void addToHistory(Request<R> request) {
		if (history != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(System.currentTimeMillis());
			sb.append(": ");
			sb.append(request.toString());
			history.put(sb.toString());
		}
	}

	private void logHistory(Level level) {
		if (history != null && logger.isLoggable(level)) {
			StringBuilder sb = new StringBuilder("\n");
			sb.append("following requests have been executed on ");
			sb.append(this);
			sb.append(":\n");
			Iterator<String> it = history.iterator();
			while (it.hasNext()) {
				String entry = it.next();
				sb.append(entry);
				if (it.hasNext()) {
					sb.append("\n");
				}
			}
			logger.log(level, sb.toString());
		}
	}

	@Override
	public void notifyPostRequest() throws IOException {
		failIfOwnerDoesntExistOrIsNotCurrentThread();
		for (ConnectionListener connectionListener : getConnectionListeners()) {
			connectionListener.notifyPostRequest(this);
		}
	}

	@Override
	public void notifyPreRequest() throws IOException {
		failIfOwnerDoesntExistOrIsNotCurrentThread();
		for (ConnectionListener connectionListener : getConnectionListeners()) {
			connectionListener.notifyPreRequest(this);
		}
	}

	private void failIfInbound() throws CommunicationException {
		if (getConnectionCreationInformation().isInbound()) {
			throw new CommunicationException("cannot execute request on inbound connection");
		}
	}

	private void failIfReleased() throws CommunicationException {
		if (isReleased()) {
			throw new CommunicationException(
					"connection is released - unable to execute request, Thread: " + Thread.currentThread());
		}
	}

	/**
	 * Does nothing if already released. Otherwise ownership goes back to the ConnectionAdmin with
	 * true, where releaseByConnectionChecker passes false.
	 */
	@Override
	public void release() throws IOException {
		if (!isReleased()) {
			failIfOwnerDoesntExistOrIsNotCurrentThread();
			this.connectionAdmin.release(this, true);
		}
	}

	@Override
	public void releaseByConnectionChecker() throws IOException {
		if (!isReleased()) {
			failIfOwnerDoesntExistOrIsNotCurrentThread();
			this.connectionAdmin.release(this, false);
		}
	}

	@Override
	public void close() {
		close(true, true, true);
	}

	@Override
	public void close(boolean deliberately, boolean notifyRemoteSide, boolean closeSocket) {
		close(deliberately, notifyRemoteSide, closeSocket, null, null);
	}

	/**
	 * closed is set first, so isClosed is already true while the close request, socket close and
	 * admin notification below run.
	 */
	@Override
	public void close(boolean deliberately, boolean notifyRemoteSide, boolean closeSocket, String reason, Throwable t) {
		closed = true;
		closedDeliberately = deliberately;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("closing connection " + (deliberately ? "deliberately" : "after error") + " [" + this
					+ ", thread=" + Thread.currentThread().getName() + "]");
		}

		// A close request is sent only for an outbound connection, when asked, by its current
		// owner thread, and only on a healthy socket. Any failure is logged at FINE and ignored,
		// so closing itself never fails here.
		if (notifyRemoteSide && getConnectionCreationInformation()
				.isOutbound() && Thread.currentThread().equals(owner)) {
			try {
				if (getDataSocket().isHealthy()) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "executing connection close request [" + this + "]");
					}
					getConnectionCreationInformation().getCommunicationLayerProtocol().doConnectionCloseRequest(this);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "socket already closed - unable to send connection close request");
					}
				}
			} catch (Exception e2) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "error while sending connection close request: " + e2.getMessage(), e2);
				}
			}
		}

		// A socket close error is logged as a warning and swallowed, so the admin is still
		// notified.
		if (closeSocket) {
			try {
				SocketUtils.closeSocket(getDataSocket().getSocket());
			} catch (IOException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "error while closing socket: " + e.getMessage(), e);
				}
			}
		}
		this.connectionAdmin.notifyClosed(this, closeSocket, deliberately, reason, t);
		// Clearing the owner marks the connection released and, with true, records the release in
		// the connection statistics.
		setOwner(null, true);
	}

	@Override
	public void closeSocket() throws IOException {
		SocketUtils.closeSocket(getDataSocket().getSocket());
	}

	@Override
	public boolean isHealthy() {
		return !isClosed() && dataSocket.isHealthy();
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Released and closed are separate states: a connection can be released yet open, and close
	 * always leaves it released.
	 */
	@Override
	public boolean isReleased() {
		return owner == null;
	}

	/**
	 * Throws IllegalStateException if called before any close, since only close records whether it
	 * was deliberate.
	 */
	@Override
	public boolean isClosedDeliberately() {
		if (isClosed()) {
			return this.closedDeliberately;
		}
		throw new IllegalStateException("connection not closed - has no closedDeliberately state");
	}

	@Override
	public String toHumanReadableString() {
		StringBuilder sb = new StringBuilder();
		appendHumanReadableString(sb, this);
		return sb.toString();
	}

	/**
	 * Builds "host:port:direction:transport:compression". SSL wins over tunnelling when both are
	 * set, and Plain is used when neither is.
	 */
	public static void appendHumanReadableString(StringBuilder sb, Connection connection) {
		sb.append(connection.getConnectionCreationInformation().getRemoteHost());
		sb.append(":");
		sb.append(connection.getConnectionCreationInformation().getRemotePort());
		sb.append(":");
		sb.append(connection.getConnectionCreationInformation().getDirection());
		sb.append(":");
		ConnectionConfig config = connection.getConnectionCreationInformation().getConnectionConfig();
		if (config.isUseSSL()) {
			sb.append("SSL");
		} else if (config.isTunnelled()) {
			sb.append("Tunnelled");
		} else {
			sb.append("Plain");
		}
		sb.append(":");
		sb.append(CompressionStreamConstants.getCompressModeTxt(
				connection.getConnectionCreationInformation().getConnectionConfig().getCompressionMode()));
	}

	/**
	 * For outbound connections, a change attempted by a thread other than the current owner of an
	 * open connection only logs a warning, and the new owner is set anyway.
	 */
	@Override
	public void setOwner(Thread owner, boolean updateConnectionStatistics) {
		if (getConnectionCreationInformation().isOutbound()) {
			checkThisIsOwner(this.owner, owner);
		}
		this.owner = owner;

		// Statistics count a release only when the owner becomes null and the caller asks for it.
		if (isReleased() && updateConnectionStatistics) {
			getConnectionStatistics().notifyRelease();
		}
	}

	private void checkThisIsOwner(Thread oldOwner, Thread newOwner) {
		// we need to check if owner != null when not held by client
		if (owner != null && !owner.equals(Thread.currentThread())
				// accessing 'closed' without synchronization
				&& !isClosed()) {
			logger.log(Level.WARNING, "wrong thread owner (new: " + oldOwner + " vs correct: " + newOwner + ")");
		}
	}

	@Override
	public Thread getOwner() {
		return owner;
	}

	/**
	 * Despite its name this never throws: a missing owner is logged as a warning and a different
	 * owner thread only at FINE.
	 */
	private void failIfOwnerDoesntExistOrIsNotCurrentThread() {
		if (owner == null) {
			String msg = "owner thread must not be null [current=" + Thread.currentThread() + "]";
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, msg);
			}
		} else {
			if (!(owner.equals(Thread.currentThread()))) {
				String msg = "owner thread doesn't equal current thread (owner='" + owner.getName() + "', current='"
						+ Thread.currentThread().getName() + "')";
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, msg);
				}
			}
		}
	}

	@Override
	public String toString() {
		return toHumanReadableString();
	}

	@Override
	public ConnectionConfig getConnectionConfig() {
		return connectionCreationInformation.getConnectionConfig();
	}

	@Override
	public ConnectionStatistics getConnectionStatistics() {
		return connectionStatistics;
	}

	@Override
	public ConnectionCreationInformation getConnectionCreationInformation() {
		return connectionCreationInformation;
	}

	/**
	 * Identity rests only on the creation information, so two wrappers built from equal creation
	 * information are equal and hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ManagedSocketConnection that = (ManagedSocketConnection) o;

		return connectionCreationInformation.equals(that.connectionCreationInformation);
	}

	@Override
	public int hashCode() {
		return connectionCreationInformation.hashCode();
	}
}

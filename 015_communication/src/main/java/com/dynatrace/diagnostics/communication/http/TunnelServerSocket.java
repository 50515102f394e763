package com.dynatrace.diagnostics.communication.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;

/**
 * ServerSocket implementation which throws an {@link UnsupportedOperationException}
 * for all methods which TunnelSocket <i>can not </i> implement.
 * <br/>
 * This implementation is <b>only</b> capable of
 * accepting socket connections really needed!<br/>
 * The following methods are not implemented: channel, receivebuffer, performance preferences
 *   
 *
 */
public class TunnelServerSocket extends ServerSocket {
	
	/** socket address for this server */ 
	private InetSocketAddress inetSocketAddress;
	
	/** timeout value for {@link #accept()} in milliseconds */
	private int soTimeout;
	
	/** flag if {@link #bind(SocketAddress)} has been called */
	private volatile boolean bound;
	
	/** flag if connection to tunnel server has been closed */
	private volatile boolean closed;

	/** reference to accepted client Socket */
	private volatile TunnelSocket clientSocket;
	
	/**
	 * flag for SO_REUSEADDR
	 */
	private boolean isReuseAddress;
	
	/**
	 * creates a new instance which is not bound yet. Call 
	 * {@link #bind(SocketAddress)} on it.
	 * 
	 * @throws IOException if instantiating the super class call fails
	 */
	public TunnelServerSocket() throws IOException {
		// The inherited ServerSocket is never bound. All binding and accepting go through the
		// tunnel server engine.
		super();
	}
	
	/**
	 * returns the port number to which this socket listens
	 * @see #getLocalPort()
	 */
	@Override
	public int getLocalPort() {
		// Valid only after bind, since inetSocketAddress is set only there. toString depends on
		// this too.
		return inetSocketAddress.getPort();
	}

	/**
	 * binds the ServerSocket to to a specific address (host name and port).
	 * @param endpoint SocketAddress representing host(listening address) and port to listen.
	 * At the moment only InetSocketAddress implementations are supported, other
	 * addresses are ignored.
	 * @throws IOException if binding at the server engine fails
	 * 
	 * @see #bind(SocketAddress)
	 * @see #accept()
	 */
	@Override
	public void bind(SocketAddress endpoint) throws IOException {
		// Addresses that are not InetSocketAddress are ignored, and bound stays false.
		if (endpoint instanceof InetSocketAddress) {
			this.inetSocketAddress = (InetSocketAddress) endpoint;		
			// The engine is told first. If it throws, bound stays false, but the address is
			// already stored.
			Tunnel.getServerEngineInstance().bind(this);		
			bound = true;
		}
	}

	/**
	 * identical to {@link #bind(SocketAddress)}, only param backlog is ignored
	 */
	@Override
	public void bind(SocketAddress endpoint, int backlog) throws IOException {
		bind(endpoint);
	}

	/**
	 * @see #getInetAddress()
	 */
	@Override
	public InetAddress getInetAddress() {
		return inetSocketAddress.getAddress();
	}

	/**
	 * @see #getLocalSocketAddress()
	 */
	@Override
	public SocketAddress getLocalSocketAddress() {
		return inetSocketAddress;
	}
	
	/**
	 * Listens for a connection to be made to this socket and accepts it.<br/>
	 * If connection hasn't been delivered already, this method blocks until a
	 * connection is made; If a connection has been accepted it is directly delivered to the client.
     *
	 * @return Socket the new <i>connected </i> accepted socket
	 * @throws IOException if <br/>
	 * <ul>
	 * <li>a connection couldn't be established yet and should <b>not </b> be established anymore</li>
	 * <li>the timeout elapsed ({@link SocketTimeoutException})</li>
	 * </ul>
	 */
	@Override
	public Socket accept() throws IOException {
		long start = System.currentTimeMillis();
		int soTimeout = getSoTimeout();
		long waittime = 0;
		Socket returnValue = null;
		do {
			// Polls every 100 ms, so a handed-over socket may wait up to about 100 ms, and the timeout
			// is detected with the same granularity. soTimeout 0 waits forever. With 250 ms, checks
			// happen near 0, 100, 200 and 300 ms, and the last one exceeds the limit. Once a socket is
			// present the condition stops early, waittime keeps its last in-limit value, and no
			// timeout is thrown.
			while (clientSocket == null && (soTimeout == 0 || (waittime = System.currentTimeMillis() - start) <= soTimeout)) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			
			// fail if socket was not given by server in timeout
			if (soTimeout != 0 && waittime > soTimeout) {
				throw new SocketTimeoutException();
			}
			
			// Taking and clearing the slot under the lock, then notifyAll, wakes a notifyAccept that
			// is waiting to hand over the next socket.
			synchronized(this) {
				returnValue = this.clientSocket;
				this.clientSocket = null;		
				notifyAll();
			}
		} while (returnValue == null);
		
		// Identity check against the sentinel that close() hands over.
		if (TunnelSocket.NONE == returnValue) {
			// here means that this server socket has been closed!
			throw new IOException("Socket has been closed");
		}
	
		return returnValue;
	}
	
	/**
	 * this gets called to handover the {@link TunnelSocket} client 
	 * <b>after </b> the server received a new client connection and
	 * opened the client socket.<br/>
	 * To accept a client connection clients call {@link #accept()} which
	 * blocks until a client open request arrives and hands over the socket to the
	 * client.<p>
	 * To finish the handshake of server/client by handing over the
	 * client socket just created to the waiting thread the current 
	 * thread calls this method.
	 *    
     * @param clientSocket the new <i>opened </i> {@link TunnelSocket}
	 * 
	 * @throws IOException if interrupted while waiting for the previous socket to be picked up
	 */
	public synchronized void notifyAccept(TunnelSocket clientSocket) throws IOException {
		// null is refused because null marks an empty slot.
		if (clientSocket == null) {
			throw new IllegalArgumentException("clientSocket must not be null");
		}
		
		// Single-slot handover: waits until accept has taken the previous socket. wait(500)
		// rechecks every 500 ms even without a notify.
		while (this.clientSocket != null) {
			try {
				wait(500);					
			}
			catch (InterruptedException e) {
				// An interrupt while waiting becomes an IOException.
				throw new IOException("timeout while waiting for client socket handover");
			}
		}
		
		this.clientSocket = clientSocket;
	}
	
	/**
	 * close <b>this</b> TunnelSocket. 
	 * This means: if there are still clients waiting to retrieve
	 * the next accepted socket, they are
	 * <ul>
	 * <li>freed</li>
	 * <li>and an closed socket is given to them</li>
	 * </ul>
	 * Consequence: when waiting clients receive a closed socket an {@link IOException} is thrown!
	 * <p>
	 * After this call all resources allocated for this socket are freed!
	 * 
	 *  @throws IOException if closing the ServerSocket fails
	 */
	@Override
	public void close() throws IOException {
		// Flags are set first so that isClosed and isBound report the closed state at once. The
		// NONE sentinel then wakes a blocked accept with an IOException. If a socket is still in
		// the slot, this blocks until accept takes it.
		if (closed) {
			return;
		}
		closed = true;
		bound = false;
		Tunnel.getServerEngineInstance().close(this);
		notifyAccept(TunnelSocket.NONE);
	}

	/**
	 * @return nothing, {@link UnsupportedOperationException} is thrown here!
	 * @see #getChannel()
	 */
	@Override
	public ServerSocketChannel getChannel() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return returns true if Socket is bound otherwise false
	 * @see #isBound()
	 */
	@Override
	public boolean isBound() {
		// Always false after close, even though bound is also reset there.
		return !isClosed() && bound;
	}

	/**
	 * @see #isClosed()
	 */
	@Override
	public boolean isClosed() {
		return closed;
	}

	/**
	 * set a timeout for the {@link #accept()} call.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		// Only stored. accept reads it again at the start of each call.
		soTimeout = timeout;
	}

	/**
	 * get the current timeout set for the  {@link #accept()} call.
	 */
	@Override
	public synchronized int getSoTimeout() throws IOException {
		return soTimeout;
	}

	/**
	 * set SO_REUSEADDR
	 * @param on true if reuse is to enable otherwise false
	 */
	@Override
	public void setReuseAddress(boolean on) throws SocketException {
		// Only stored and returned, since no operating-system socket exists.
		this.isReuseAddress = on;
	}

	/**
	 * get SO_REUSEADDR
	 * @return return true if reuse address is active otherwise false
	 */
	@Override
	public boolean getReuseAddress() throws SocketException {
		return this.isReuseAddress;
	}

	/**
	 *	returns a String representing the values of this <b>TunnelServerSocket</b>.
	 */
	@Override
	public String toString() {
		return TunnelServerSocket.class.getSimpleName() + "[" + getLocalPort() + "]"; 
	}

	/**
	 * Receive buffer size and performance preferences have no meaning for this socket and always
	 * throw.
	 */
	@Override
	public synchronized void setReceiveBufferSize(int size)
			throws SocketException {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized int getReceiveBufferSize() throws SocketException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setPerformancePreferences(int connectionTime, int latency,
			int bandwidth) {
		throw new UnsupportedOperationException();
	}
}

package com.dynatrace.diagnostics.communication.http;

import com.dynatrace.diagnostics.communication.http.client.TunnelConnectionInfo;
import com.dynatrace.diagnostics.communication.http.client.TunnelHostInfo;
import com.dynatrace.diagnostics.communication.http.client.TunnelSocketConnector;
import com.dynatrace.diagnostics.util.streams.TimeoutPipedInputStream;
import com.dynatrace.diagnostics.util.streams.TimeoutPipedOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This socket is the interface between the application and the tunnel http
 * communication. Via tunnel all communication is transferred directly. This
 * means no framing of the date takes place, but the data is directly handed
 * in to the sockets via the input/output streams of the socket. There will be
 * two tunnel sockets connected. At one end with vsocket and at the other end
 * with vserver.
 * <p>
 * This class only implements the higher level application side Tunnel interface.
 * It is implementation inherits methods from {@link Socket} which are NOT useful
 * in our case and the can be safely ignored.
 * 
 */
public class TunnelSocket extends Socket {

    /**
     * Shared stateless comparator used by priorize; it keeps no per-call state, so one instance
     * serves all callers.
     */
    private static final Comparator<TunnelSocket> STARVE_PREVENTOR = new StarvePreventionTunnelSocketComparator();
    
    /** Constant which indicates no tunnel socket. */
    public static final TunnelSocket NONE = new TunnelSocket();

    private static final Logger logger = Logger.getLogger(TunnelSocket.class
            .getName());
    /**
     * Local ports are handed out JVM-wide from this counter; incrementAndGet makes the first one
     * 666, and concurrent connects always get distinct values.
     */
    private static final AtomicInteger nextFreePort = new AtomicInteger(665);

    private final UUID id;
    private UUID remoteEndPointId;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final TimeoutPipedOutputStream inputOutputStream;

    private final TimeoutPipedInputStream outputInputStream;
    private final TimeoutPipedInputStream timeoutInputStream;
    private TunnelHostInfo remoteHostInfo;
    private TunnelHostInfo localHostInfo;
    private int soTimeout;
    private volatile boolean closed;
    private volatile boolean connected;
    private volatile boolean bound;
    
    /**
     * Written and read from different threads, hence volatile; priorize orders sockets by this
     * value.
     */
    private volatile long tsLastDataRequest = 0;
    
    /**
     * Gets a new random socket id.
     * 
     * @return a new socket id.
     */
    public static UUID getNewSocketId() {
        return UUID.randomUUID();
    }
    
    /**
     * Use when no tunnel socket is available.
     */
    private TunnelSocket() {
        this.inputOutputStream = null;
        this.timeoutInputStream = null;
        this.outputStream = null;
        this.outputInputStream = null;
        this.inputStream = null;
        this.id = null;
    }

    /**
     * Creates a TunnelSocket instance.
     * 
     * @throws IOException When creating the socket fails.
     */
    public TunnelSocket(final UUID remoteEndPointId, final UUID id)
            throws IOException {
        // The plain Socket constructor only sets up the superclass; all tunnel state lives in the
        // fields below.
        super();

        if (id == null) {
            throw new IllegalArgumentException("id must not be null");
        }
        this.id = id;
        this.remoteEndPointId = remoteEndPointId;
        // Inbound pipe: the tunnel side writes into inputOutputStream, and the application reads
        // the same bytes through inputStream.
        this.timeoutInputStream = new TimeoutPipedInputStream(
                Tunnel.SOCKET_STREAM_BUFFER_SIZE);
        this.inputOutputStream = new TimeoutPipedOutputStream(timeoutInputStream);

        this.inputStream = new HttpEncoderInputStream(timeoutInputStream);

        // Outbound pipe: the application writes into outputStream, and the tunnel side reads the
        // same bytes from outputInputStream.
        this.outputInputStream = new TimeoutPipedInputStream(
                Tunnel.SOCKET_STREAM_BUFFER_SIZE);
        this.outputStream = new HttpEncoderOutputStream(
                new TimeoutPipedOutputStream(outputInputStream));

        // Must run after timeoutInputStream is assigned, because setSoTimeout forwards the value
        // to it. 5 * 60 * 1000 = 300000 ms.
        this.setSoTimeout(5 * 60 * 1000); // default socket timeout = 5 minute
    }

    /**
     * @see Socket#getSoTimeout()
     */
    @Override
    public synchronized int getSoTimeout() {
        return soTimeout;
    }

    /**
     * @see Socket#setSoTimeout(int)
     */
    @Override
    public synchronized void setSoTimeout(int timeout) {
        this.soTimeout = timeout;
        // Only the inbound pipe gets the read timeout; reads from outputInputStream keep their own
        // timeout.
        this.timeoutInputStream.setReadTimeout(timeout);
    }

    /**
     * Gets the output input stream. The given stream is what the socket writes
     * to the output stream. The stream is not directly connected with the
     * socket, but with the socket thread.
     * 
     * @return The output input stream.
     */
    public InputStream getOutputInputStream() {
        return outputInputStream;
    }

    /**
     * Gets the input output stream. The given stream is what the socket reads
     * from the input stream. The returned stream is not directly connected with
     * the socket, but with the socket thread.
     * 
     * @return The input output stream.
     */
    public OutputStream getInputOutputStream() {
        return inputOutputStream;
    }

    /**
     * Gets the socket identifier
     * 
     * @return The socket identifier.
     */
    public UUID getId() {
        return id;
    }

    public UUID getRemoteEndpointId() {
        return remoteEndPointId;
    }

    public void setRemoteEndpointId(final UUID remoteEndPointId) {
        this.remoteEndPointId = remoteEndPointId;
    }

    public TunnelHostInfo getRemoteHostInfo() {
        return remoteHostInfo;
    }

    public TunnelHostInfo getLocalHostInfo() {
        return localHostInfo;
    }

    /**
     * @see Socket#getInetAddress()
     */
    public String getHost() {
        return remoteHostInfo.getHost();
    }

    /**
     * @see Socket#getPort()
     */
    @Override
    public int getPort() {
        return remoteHostInfo.getPort();
    }

    /**
     * @see Socket#setPerformancePreferences(int, int, int)
     */
    @Override
    public void setPerformancePreferences(int connectionTime, int latency,
            int bandwidth) {
        throw new UnsupportedOperationException();
    }

    /**
     * @see Socket#connect(SocketAddress)
     */
    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        connect(endpoint, getSoTimeout());
    }

    /**
     * @see Socket#connect(SocketAddress)
     */
    public void connect(SocketAddress endpoint, TunnelConnectionInfo connectionInfo) throws IOException {
        connect(endpoint, getSoTimeout(), connectionInfo);
    }
    
    /**
     * @see Socket#connect(SocketAddress, int)
     */
    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
    	connect(endpoint, timeout, TunnelConnectionInfo.DEFAULT);
    }
    
    /**
     * @see Socket#connect(SocketAddress, int)
     */
    void connect(Object endpoint, int timeout, TunnelConnectionInfo connectionInfo) throws IOException {
    	// Connect is one-shot: a bound socket counts as connected too, so these checks stop a
    	// second connect and a connect after bind.
    	if (isConnected()) {
            throw new SocketException("socket already connected");
        }
        if (isBound()) {
            throw new SocketException("socket already bound");
        }
        if (isClosed()) {
            throw new SocketException("socket closed");
        }
        // Other address types fall through with no effect, and the socket stays unconnected.
        if(endpoint instanceof InetSocketAddress) {
        	InetSocketAddress inetSocketAddress = (InetSocketAddress) endpoint;
	        // The remote host info must be set before the engine connects, because
	        // TunnelClientEngineImpl reads it to create the remote host.
	        this.remoteHostInfo = new TunnelHostInfo(
	                inetSocketAddress.getHostName(),
	                inetSocketAddress.getPort());

	        this.localHostInfo = new TunnelHostInfo(InetAddress.getLocalHost()
	                .getHostName(), nextFreePort.incrementAndGet());
	        // The flag is set only after the engine returns, so if connect throws, isConnected()
	        // stays false.
	        Tunnel.getClientEngineInstance().connect(
	                new TunnelSocketConnector(this, connectionInfo), timeout);
	        connected = true;
	        if (logger.isLoggable(Level.FINE)) {
	            logger.log(Level.FINE, "TunnelSocket [" + this + "] connected");
	        }
        }
    }

    /**
     * @see Socket#bind(SocketAddress)
     */
    @Override
    public void bind(SocketAddress bindpoint) throws IOException {
        if (isConnected()) {
            throw new SocketException("socket already connected");
        }
        if (isBound()) {
            throw new SocketException("socket already bound");
        }
        if(bindpoint instanceof InetSocketAddress) {
        	InetSocketAddress inetSocketAddress = (InetSocketAddress) bindpoint;
        	// A bound socket gets the bind address as its local end, and the same port is used for
        	// the remote side.
        	localHostInfo = new TunnelHostInfo(inetSocketAddress.getHostName(),
        			inetSocketAddress.getPort());
        	remoteHostInfo = new TunnelHostInfo("", inetSocketAddress.getPort());

        	Tunnel.getServerEngineInstance().bind(this);
        	this.bound = true;
        	// Binding also marks the socket connected, so a later connect or bind is refused.
        	this.connected = true;
        }
    }

    /**
     * @see Socket#getInetAddress()
     */
    @Override
    public InetAddress getInetAddress() {
    	try {
			// getByAddress does no name lookup. Only the remote host name in the returned address
			// carries meaning.
			return InetAddress.getByAddress(remoteHostInfo.getHost(), new byte[] {0,0,0,0});
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
    }

    /**
     * @see Socket#getLocalAddress()
     */
    @Override
    public InetAddress getLocalAddress() {
    	try {
			return InetAddress.getByName(localHostInfo.getHost());
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
    }

    /**
     * @see Socket#getLocalPort()
     */
    @Override
    public int getLocalPort() {
        return localHostInfo.getPort();
    }

    /**
     * @see Socket#getRemoteSocketAddress()
     */
    @Override
    public SocketAddress getRemoteSocketAddress() {
        return InetSocketAddress.createUnresolved(remoteHostInfo.getHost(), remoteHostInfo.getPort());
    }

    /**
     * @see Socket#getLocalSocketAddress()
     */
    @Override
    public SocketAddress getLocalSocketAddress() {
        return InetSocketAddress.createUnresolved(localHostInfo.getHost(),
                localHostInfo.getPort());
    }

    /**
     * @see Socket#getChannel()
     */
    @Override
    public SocketChannel getChannel() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see Socket#getInputStream()
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    /**
     * @see Socket#getOutputStream()
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return outputStream;
    }

    /**
     * @see Socket#close()
     */
    @Override
    public synchronized void close() throws IOException {
        close(true);
    }

    /**
     * @see #close()
     */
    public synchronized void close(boolean notifyRemoteSide) throws IOException {
        // Closing is idempotent: the flag is set before the engine is called, so a repeated or
        // reentrant close returns here.
        if (closed) {
            return;
        }
        closed = true;
        try {
            // Bound sockets belong to the server engine and the rest belong to the client engine;
            // releasing a socket through the wrong engine would leave it registered.
            if (isBound()) {
                Tunnel.getServerEngineInstance().close(this, notifyRemoteSide);
                bound = false;
                connected = false;
            } else {
                Tunnel.getClientEngineInstance().close(this, getSoTimeout(), notifyRemoteSide);
                connected = false;
            }
        } finally {
            // The streams are closed even when the engine close throws. Each close has its own
            // try, so one failure does not skip the rest.
            try {
                inputOutputStream.close();
            } catch (Exception e) {
                // nothing to do
            }
            try {
                outputInputStream.close();
            } catch (Exception e) {
                // nothing to do
            }
            try {
                inputStream.close();
            } catch (Exception e) {
                // nothing to do
            }
            try {
                outputStream.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /**
     * @see Socket#shutdownInput()
     */
    @Override
    public void shutdownInput() throws IOException {
        // The tunnel has no half-close, so shutting down either direction closes the whole socket.
        close();
    }

    /**
     * @see Socket#shutdownOutput()
     */
    @Override
    public void shutdownOutput() throws IOException {
        close();
    }

    /**
     * @see Socket#toString()
     */
    @Override
    public String toString() {
        return id.toString();
    }

	/**
	 * @see Socket#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * @see Socket#isBound()
	 */
	@Override
	public boolean isBound() {
		return bound;
	}

	/**
	 * @see Socket#isClosed()
	 */
	@Override
	public boolean isClosed() {
		return closed;
	}

	/**
	 * @see Socket#isInputShutdown()
	 */
	@Override
	public boolean isInputShutdown() {
		return isClosed();
	}

	/**
	 * @see Socket#isOutputShutdown()
	 */
	@Override
	public boolean isOutputShutdown() {
		return isClosed();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final TunnelSocket that = (TunnelSocket) obj;
		// Identity is the socket id alone, so two instances with the same id are equal and hash
		// alike.
		return this.id.equals(that.id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	/**
	 * @return the tsLastDataRequest
	 */
	public long getTsLastDataRequest() {
		return tsLastDataRequest;
	}

	/**
	 * @param tsLastDataRequest the tsLastDataRequest to set
	 */
	public void setTsLastDataRequest(long tsLastDataRequest) {
		this.tsLastDataRequest = tsLastDataRequest;
	}
    
	/**
	 * Sorts the list in place: the most recent tsLastDataRequest comes first and null entries go
	 * last, e.g. timestamps 10, 30, 20 become 30, 20, 10. A null list is ignored.
	 */
	public static final void priorize(List<TunnelSocket> sockets) {
		if (sockets == null)
			return;
		
		Collections.sort(sockets, STARVE_PREVENTOR);
	}
    
	private static final class StarvePreventionTunnelSocketComparator implements Comparator<TunnelSocket>, Serializable {
		
		/** Serial version UID for serializable class. */
		private static final long serialVersionUID = 1L;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int compare(TunnelSocket o1, TunnelSocket o2) {
			if (o1 == null) {
				if (o2 == null)
					return 0;
				return 1;
			} else if (o2 == null) {
				return -1;
			}
			
			// A positive diff means o2 was requested more recently, so o2 sorts before o1.
			final long diff = o2.getTsLastDataRequest() - o1.getTsLastDataRequest();
			if (diff == 0) {
				return 0;
			} else if (diff > 0) {
				return 1;
			}
			return -1;
		}
	}
}

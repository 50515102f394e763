/*
 * Reacts to socket events for a connection: when a request arrives it dispatches on the header's
 * type byte, fanning type 2 requests out to the registered ConnectionManagerListener objects,
 * answering type 3 pings with a status byte, and handling type 4 by closing the connection,
 * acknowledging and then closing the socket. An optional four-byte soTimeout header field
 * overrides the socket read timeout for that one request and is reset afterwards. The listener
 * collection is guarded by its own monitor and is iterated only through a fresh copy. I/O failures
 * and socket exceptions close the connection and are passed to the listeners, or thrown when none
 * are registered.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.ConnectionManagerListener;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketListener;
import com.dynatrace.diagnostics.sdk.io.DataOutput;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultSocketListener implements SocketListener<Connection, RequestHeader> {

    private static final Logger logger = Logger.getLogger(DefaultSocketListener.class.getName());

    /**
     * Guarded by synchronizing on the collection itself; being a list, it keeps duplicates, so a
     * listener added twice is notified twice.
     */
    private final Collection<ConnectionManagerListener> connectionManagerListeners = new ArrayList<ConnectionManagerListener>(0);

    public void addConnectionListener(ConnectionManagerListener connectionManagerListener) {
        synchronized (this.connectionManagerListeners) {
            this.connectionManagerListeners.add(connectionManagerListener);
        }
    }

    /**
     * Removes only one occurrence of a listener that was added more than once.
     */
    public void removeConnectionListener(ConnectionManagerListener connectionManagerListener) {
        synchronized (this.connectionManagerListeners) {
            this.connectionManagerListeners.remove(connectionManagerListener);
        }
    }

    /**
     * Returns a shallow copy of the contained connection manager listener collection.
     * 
     * @return a shallow copy of the collection.
     */
    public Collection<ConnectionManagerListener> getConnectionManagerListenersShallowCopy() {
        // it is no problem if the underlying collection changes directly after this method returns...
        synchronized (this.connectionManagerListeners) {
            // The copy is taken under the lock so callers can iterate without holding it, and a
            // listener may add or remove listeners during notification without disturbing the
            // loop.
            return new ArrayList<ConnectionManagerListener>(this.connectionManagerListeners);
        }
    }

    @Override
    public void notifySocketActive(Socket socket, Connection attachement, RequestHeader header) throws IOException {
        failOnAttachementNullness(attachement);
        // Returning here happens before the try block, so the timeout reset and release in the
        // finally block do not run for an already closed connection.
        if (attachement.isClosed()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "unable to handle request - connection already closed [" + attachement + "]");
            }
			return;
        }

        if (attachement instanceof ManagedConnection) {
            // make the current thread the owner of the connection
            ((ManagedConnection)attachement).setOwner(Thread.currentThread(), true);
        }

        if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
                    "thread " + Thread.currentThread().getName() + " handles request on connection[" + attachement + "]...");
		}

		// check if a custom soTimeout has been set in the header
		int soTimeout = getSoTimeout(header);
		// -1 means no usable header value, so the socket keeps whatever timeout it already had.
		if (soTimeout != -1) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "setting soTimeout to " + soTimeout +
                        "ms for this request (connection=" + attachement + ")");
			}
			// Set before dispatch so blocking reads made while handling this request use the
			// custom timeout.
			attachement.getDataSocket().getSocket().setSoTimeout(soTimeout);
		}

        byte headerType = header.getType();

        try {
            // 2: user data request
            if (headerType == 2) {
                Collection<ConnectionManagerListener> connectionManagerListenersShallowCopy = getConnectionManagerListenersShallowCopy();

                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "handling connection user request[" + attachement + "] on "
                            + connectionManagerListenersShallowCopy.size() + " listeners");
                }

                ((ManagedConnection)attachement).notifyPreRequest();

				// An exception thrown by a listener skips the remaining listeners and
				// notifyPostRequest.
				for (ConnectionManagerListener connectionManagerListener : connectionManagerListenersShallowCopy) {
                    connectionManagerListener.notifyRequest(attachement);
				}

				((ManagedConnection)attachement).notifyPostRequest();
			} else if (headerType == 4) { // close request
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "handling connection close request[" + attachement + "]");
                }

                ((ManagedConnection)attachement).close(true, false, false);

				// The connection is marked closed first, then byte 101 is written and flushed on
				// the still open socket.
				DataOutput output = attachement.getDataOutput();
                output.writeByte((byte) 101);
				output.flush();
				
				try {
					// The socket is closed after the pause even if the sleep is interrupted, since
					// the interruption is only logged.
					Thread.sleep(2000); // wait a bit before closing the socket
				} catch (InterruptedException e) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "error while waiting for connection close timeout: " + e.getMessage(), e);
					}
				}
				
				try {
                    ((ManagedConnection)attachement).closeSocket();
				} catch (IOException e) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "error while closing socket: " + e.getMessage(), e);
					}
				}
			} else if (headerType == 3) { // ping request
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "handling connection ping request[" + attachement + "]");
                }

				DataOutput output = attachement.getDataOutput();
				// The reply reflects the connection state: 102 when it is closed, 101 otherwise.
				if (attachement.isClosed()) {
                    output.writeByte((byte) 102);
				} else {
                    output.writeByte((byte) 101);
				}
				output.flush();
			} else {
				// Not an IOException, so it skips the catch below and reaches the caller; the
				// finally block still runs.
				throw new IllegalArgumentException("unknown/illegal message type '" + headerType + "' received");
			}
        } catch (IOException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "error while handling connection request: " + e.getMessage(), e);
            }

            if (attachement instanceof ManagedConnection) { // additional cautious check
                ((ManagedConnection)attachement).close(false, false, true, "error while handling request on connection", e);
            }

            Collection<ConnectionManagerListener> connectionManagerListenersShallowCopy = getConnectionManagerListenersShallowCopy();
            // With no listeners the original IOException is rethrown; otherwise every listener
            // gets it and the method returns normally.
            if (connectionManagerListenersShallowCopy.isEmpty()) {
                throw e;
            }

            for (ConnectionManagerListener connectionManagerListener : connectionManagerListenersShallowCopy) {
                connectionManagerListener.handleException(attachement, e);
			}
		} finally {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "thread " + Thread.currentThread().getName() + " finished handling request on connection["
							+ attachement + "]...");
            }

            // Only a connection still open gets cleanup: a custom timeout is replaced by a fixed
            // 300000 ms, and the connection is released unless that already happened.
            if (!attachement.isClosed()) {
				// reset the socket timeout
				if (soTimeout != -1) {
					attachement.getDataSocket().getSocket().setSoTimeout(300000);
				}

                if (!attachement.isReleased()) {
				    attachement.release();
                }
            }
		}
	}

	/**
	 * Returns the soTimeout found in the header or -1 if none is specified or it is invalid.
	 * 
     * @param header The header to read the custom soTimeout from.
	 * @return The soTimeout found in the header or -1.
     * @throws IOException If an I/O error occurs during reading the soTimeout.
	 */
    private int getSoTimeout(RequestHeader header) throws IOException {
		// Example: a field holding bytes 0, 0, 19, 136 is read big-endian by DataInputStream as
		// 5000, giving a 5000 ms timeout.
		int soTimeout = -1;

        byte[] field = header.getField("soTimeout");
		if (field != null) {
			// Any other length, including an empty array, leaves the result at -1.
			if (field.length == 4) {
				ByteArrayInputStream bais = new ByteArrayInputStream(field);
				DataInputStream dis = new DataInputStream(bais);
				soTimeout = dis.readInt();
				dis.close();
				bais.close();

				// Negative values fall back to -1; zero passes through, and for a java.net.Socket
				// a timeout of zero means reads wait indefinitely.
				if (soTimeout < 0) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "invalid soTimeout in header: " + soTimeout);
                    }
					soTimeout = -1;
				}
			} else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "invalid header field length for soTimeout (expected=4): " + field.length);
                }
			}
		}

		return soTimeout;
	}

	@Override
    public void notifySocketClosed(Socket socket, Connection attachement, boolean deliberately, String reason, Throwable e) {
		failOnAttachementNullness(attachement);
        // The deliberately flag and the reason are passed through to the connection's own close.
        if (attachement instanceof ManagedConnection) {
            ((ManagedConnection)attachement).close(deliberately, false, true, reason, e);
        }
	}

	@Override
    public void handleExceptionOnSocket(Socket socket, Connection attachement, Exception e) {
		failOnAttachementNullness(attachement);
        if (attachement instanceof ManagedConnection) {
            ((ManagedConnection)attachement).close(false, false, true, "exception on socket", e);
        }

        // Since this method declares no checked exceptions, a missing handler is reported by
        // wrapping the exception in an unchecked IllegalStateException.
        Collection<ConnectionManagerListener> connectionManagerListenersShallowCopy = getConnectionManagerListenersShallowCopy();
        if (connectionManagerListenersShallowCopy.isEmpty()) {
			throw new IllegalStateException("no exception handler registered - throwing exception", e);
		}
        for (ConnectionManagerListener connectionManagerListener : connectionManagerListenersShallowCopy) {
            connectionManagerListener.handleException(attachement, e);
		}
	}

    /**
     * Called first by each notification method so a null connection fails with a clear message
     * before any other access.
     */
    private void failOnAttachementNullness(Connection attachement) {
		if (attachement == null) {
			throw new IllegalArgumentException("attachement must not be null");
		}
	}

}

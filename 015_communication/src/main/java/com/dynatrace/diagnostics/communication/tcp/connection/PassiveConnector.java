/*
 * Accepts inbound connections on a set of server socket handlers and turns each accepted socket
 * into a managed connection through a handshake. The constructor registers an inner listener on
 * every handler, so each accepted socket is handed back to notifySocketConnected. start() runs
 * each handler on its own acceptor thread and then waits for each one to initialize. During the
 * handshake, a first uncompressed data socket identifies the peer and negotiates compression. A
 * second data socket then carries the version check and the handshake, and the connection factory
 * builds the connection, which is announced to the connector listener before the response is
 * written. stop() and close() close the handlers in turn.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.http.TunnelSocket;
import com.dynatrace.diagnostics.communication.tcp.CommunicationSetup;
import com.dynatrace.diagnostics.communication.tcp.core.Mode;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationProtocols;
import com.dynatrace.diagnostics.communication.tcp.socket.ServerSocketHandler;
import com.dynatrace.diagnostics.communication.tcp.socket.ServerSocketListener;
import com.dynatrace.diagnostics.sdk.io.CompressionMode;
import com.dynatrace.diagnostics.sdk.io.CompressionStreamConstants;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.sdk.io.DataSocketFactory;
import com.dynatrace.diagnostics.util.modern.VersionCheckResult;

import java.io.IOException;
import java.net.Socket;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

public class PassiveConnector extends AbstractConnector {

    private static final Logger logger = Logger.getLogger(
        PassiveConnector.class.getName());

    /**
     * Handlers as passed in, not copied; start, stop, close and isListening all walk this same
     * collection.
     */
    private final Collection<ServerSocketHandler> serverSocketHandlers;
    private final CommunicationSetup communicationSetup;
    /**
     * Supplies the local endpoint id used both when reading the handshake request and when writing
     * the response; it is not checked for null.
     */
    private final EndpointIdAware endpointIdAware;
    private final ConnectionFactory connectionFactory;

    public PassiveConnector(EndpointIdAware endpointIdAware,
                            ConnectionFactory connectionFactory,
                            CommunicationSetup communicationSetup,
                            Collection<ServerSocketHandler> serverSocketHandlers) {
        super(Mode.Passive);

        // Only the setup and the factory are checked here; a null handler collection fails with a
        // NullPointerException in the loop below.
        if (communicationSetup == null) {
            throw new IllegalArgumentException("communicationSetup must not be null");
        }

        if (connectionFactory == null) {
            throw new IllegalArgumentException("connectionFactory must not be null");
        }

        this.endpointIdAware = endpointIdAware;
        this.serverSocketHandlers = serverSocketHandlers;
        this.connectionFactory = connectionFactory;
        this.communicationSetup = communicationSetup;

        // Each handler gets its own listener instance, but all of them feed the same accept path
        // back into this connector.
        for (ServerSocketHandler serverSocketHandler : this.serverSocketHandlers) {
            serverSocketHandler.addServerSocketListener(
                new InternalServerSocketListener());
        }
    }

    @Override
    public void setConnectionListener(ConnectorListener connectorListener) {
        // Only delegates to the base class.
        super.setConnectionListener(connectorListener);
    }

    @Override
    public void start() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, "starting passive connector...");

        // Returns only after each handler has initialized, timed out or been closed by an
        // interrupt, so start can block for about a minute per handler that never initializes.
        startServerSocketHandlers(serverSocketHandlers);

        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, "passive connector has been started");
    }

    @Override
    public void stop() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, "stopping passive connector...");

        // An IOException from one handler ends the loop, so handlers after it in the collection
        // are not closed by this call; the error is logged, not rethrown.
        try {
            stopServerSocketHandlers(serverSocketHandlers);

            if (logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, "passive connector has been stopped");
        } catch (IOException e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "error while stopping passive connector: " +
                    e.getMessage(), e);
        }
    }

    private void stopServerSocketHandlers(Collection<ServerSocketHandler> serverSocketHandlers) throws IOException {
        for (ServerSocketHandler serverSocketHandler : serverSocketHandlers) {
            serverSocketHandler.close();
        }
    }

    private void startServerSocketHandlers(Collection<ServerSocketHandler> serverSocketHandlers) {
        for (ServerSocketHandler serverSocketHandler : serverSocketHandlers) {
            String threadName = communicationSetup.getName() + "-Acceptor-" +
                serverSocketHandler.getListenAddress() + ":" +
                serverSocketHandler.getListenPort();
            // The handler itself is the Runnable; the thread object is not kept, so the connector
            // never joins it.
            Thread t = new Thread(serverSocketHandler, threadName);
            t.start();
        }

        // wait for all server socket handler to become initialized
        for (ServerSocketHandler serverSocketHandler : serverSocketHandlers) {
            // Waits handler by handler, so the 60 second limit restarts for each one, measured
            // from when its turn comes.
            long start = System.currentTimeMillis();
            long wait = 0L;
            // Because && short-circuits, wait is updated only while the handler is uninitialized;
            // polling every 100 ms, a handler that never initializes exits after about 600 rounds
            // with wait just over 60000.
            while (!serverSocketHandler.isInitialized() && (wait = (System.currentTimeMillis() - start)) <= 60000L) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "waiting for server socket handler to be initialized [" + serverSocketHandler + "]...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    if (logger.isLoggable(Level.FINER))
                        logger.log(Level.FINER, "error while suspending thread: " +
                            e.getMessage(), e);

                    // An interrupt closes all handlers through close(). Waiting then ends and the
                    // interrupt flag is kept.
                    try {
                        close();
                    } catch (IOException e1) {
                        if (logger.isLoggable(Level.WARNING))
                            logger.log(Level.WARNING, "error while closing passive connector due to thread interrupt: " + e1.getMessage(), e1);
                    }
                    // Catching InterruptedException cleared the flag, so it is set again for
                    // callers further up the stack.
                    Thread.currentThread().interrupt();
                    // Handlers after this one are not waited for.
                    return;
                }
            }

            // close server socket handlers not ready
            if (wait > 60000L && !serverSocketHandler.isInitialized()) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "stopped waiting for server socket handler to be initialized [" + serverSocketHandler + "] - init took too long");

                try {
                    // Only this handler is closed; the others keep running and start still returns
                    // normally.
                    serverSocketHandler.close();
                } catch (IOException e) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING, "error while closing server socket handler [" + serverSocketHandler + "]: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Whether every server socket handler listens: one whose socket could not be bound stays
     * uninitialized.
     */
    public boolean isListening() {
        // An empty collection counts as listening.
        for (ServerSocketHandler serverSocketHandler : serverSocketHandlers) {
            if (!serverSocketHandler.isInitialized()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        // Unlike stop, an IOException here propagates to the caller and leaves the remaining
        // handlers unclosed.
        for (ServerSocketHandler serverSocketHandler : serverSocketHandlers) {
            serverSocketHandler.close();
        }
    }

    /**
     * Carries accept events from every handler into the handshake; initialize and close notices
     * are ignored.
     */
    private class InternalServerSocketListener implements ServerSocketListener {

        @Override
        public void notifyServerSocketInitialized() {
        }

        @Override
        public void notifyServerSocketClosed() {
        }

        @Override
        public void notifySocketConnected(Socket socket) throws IOException {
            // Any exception in the steps below closes the raw socket and is rethrown wrapped in a
            // CommunicationException.
            try {
                // create temp data socket to read dynaTrace identifier and compression mode
                DataSocket tempDataSocket = DataSocketFactory.createDataSocket(socket,
                    CompressionMode.COMPRESSION_OFF);

                // check if dynaTrace client is trying to connect
                boolean isDynatraceConnection = communicationSetup.getConnectionHandshaker()
                                                                  .isDynatraceConnection(tempDataSocket);
                // A socket not identified as such gets no reply and is closed in the else branch.
                if (isDynatraceConnection) {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "handling pre-handshake request...");

                    // handle pre-connection request
                    int compressionMode =
                        communicationSetup.getConnectionHandshaker()
                                          .handlePreConnectionHandshakeRequest(tempDataSocket);

                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "pre-handshake request handled " +
                            "(compression mode='" + CompressionStreamConstants.getCompressModeTxt(compressionMode) + "')");

                    // create data socket with compression mode
                    DataSocket dataSocket = DataSocketFactory.createDataSocket(
                        socket, CompressionMode.getCompressionMode(compressionMode));

                    // The version check runs on the second data socket, so it is already read with
                    // the negotiated compression mode.
                    VersionCheckResult versionCheckResult =
                        communicationSetup.getConnectionHandshaker().handleConnectionHandshakeVersionCheckRequest(
                            dataSocket, CommunicationProtocols.getAvailableProtocolVersionRange());

                    // A failed check closes the data socket and ends here, without creating a
                    // connection or notifying the listener.
                    if (versionCheckResult.failed()) {
                        if (logger.isLoggable(Level.INFO))
                            logger.log(Level.INFO, "handshake failed - " + versionCheckResult);

                        dataSocket.close();
                    } else {
                        // Steps from here keep a fixed order: read the request, adjust the config,
                        // create the connection, notify the connector listener, write the
                        // response, then release the connection.
                        if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE, "handling handshake request...");

                        // handle connection request
                        ConnectionCreationInformation connectionCreationInformation =
                            communicationSetup.getConnectionHandshaker()
                                              .readConnectionHandshakeRequest(dataSocket,
                                                                              endpointIdAware.getEndpointId(),
                                                                              versionCheckResult,
                                                                              compressionMode);

                        // update compression mode, ssl and tunnel fields of received connection config
                        connectionCreationInformation.getConnectionConfig()
                                                     .setCompressionMode(compressionMode);
                        // The SSL and tunnel flags come from the concrete type of the accepted
                        // socket, not from the peer's request; the compression mode set just
                        // before is the one from the pre-handshake.
                        connectionCreationInformation.getConnectionConfig()
                                                     .setUseSSL(socket instanceof SSLSocket);
                        connectionCreationInformation.getConnectionConfig()
                                                     .setTunnelled(socket instanceof TunnelSocket);

                        // create connection
                        Connection connection =
                            connectionFactory.createConnection(connectionCreationInformation,
                                                               PassiveConnector.this, dataSocket);

                        // raise connection established event
                        notifyConnectorListenerConnectionEstablished(connection);

                        // write response
                        communicationSetup.getConnectionHandshaker()
                                          .writeConnectionHandshakeResponse(endpointIdAware.getEndpointId(),
                                                                            connection);

                        if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE, "handshake request handled " +
                                "(connection creation information='" + connectionCreationInformation + "')");

                        if (logger.isLoggable(Level.INFO))
                            logger.log(Level.INFO, "connection to " +
                                connection.toHumanReadableString() + " has been accepted");

                        // release new connection
                        connection.release();
                    }
                } else {
                    // Other connections are logged and closed.
                    if (logger.isLoggable(Level.FINER))
                        logger.log(Level.FINER, "dropping non-dynaTrace connection...");
                    // Only the raw socket is closed; the temporary data socket built on it is
                    // simply dropped.
                    socket.close();
                }
            } catch (Exception e) {
                // Closed before wrapping, so a failure at any step, including in the factory or
                // the listener, does not leave the accepted socket open; if this close itself
                // throws, that IOException propagates instead of the wrapped one.
                socket.close();
                throw new CommunicationException("unable to establish connection", e);
            }
        }

        @Override
        public void handleExceptionOnServerSocket(IOException e) {
            // Logs at SEVERE and then throws, so an error on a server socket comes back to the
            // handler as an unchecked IllegalStateException.
            String msg = "error while passively creating connection: " +
                e.getClass().getSimpleName() + ", " + e.getMessage();
            logger.severe(msg);
            throw new IllegalStateException(msg, e);
        }
    }
}

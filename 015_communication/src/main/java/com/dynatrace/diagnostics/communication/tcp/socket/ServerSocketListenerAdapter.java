/*
 * Implements every ServerSocketListener callback as an empty method, so a subclass overrides only
 * the notifications it needs and silently ignores the rest.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.Socket;

public abstract class ServerSocketListenerAdapter implements ServerSocketListener {

	public ServerSocketListenerAdapter() {

	}

	public void notifyServerSocketInitialized() {

	}

	public void notifySocketConnected(final Socket newSocket) throws IOException {

	}

	public void handleExceptionOnServerSocket(final IOException cause) {

	}

	public void notifyServerSocketClosed() {

	}

}

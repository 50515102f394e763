/*
 * Connects a DefaultDataSocket to a loopback server socket. Checks that bytes written to its
 * output stream reach the peer once close is called, after both streams have been requested.
 */
package com.dynatrace.diagnostics.sdk.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DefaultDataSocketTest {

	@Test
	void closeSendsTheBufferedOutputWhenBothStreamsWereRequested() throws Exception {
		byte[] data = "buffered until close".getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, and a backlog of 1 fits the single client. The
		// resources close in reverse order: accepted, then client, then server.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			DefaultDataSocket dataSocket = new DefaultDataSocket(client, true, CompressionMode.COMPRESSION_OFF);
			dataSocket.getInputStream();
			dataSocket.getOutputStream().write(data);

			dataSocket.close();

			InputStream in = accepted.getInputStream();
			// readAllBytes returns only once the client side has closed, so the data arrived and
			// the connection was shut by close.
			assertArrayEquals(data, in.readAllBytes());
		}
	}
}

package com.dynatrace.diagnostics.communication.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The HTTP tunnel on loopback: the tunnel server socket starts the Jetty tunnel server through
 * TunnelJettyAccess, and tunnelled sockets connect to it over HTTP.
 */
@Timeout(60)
class TunnelTest {

	private static int httpPort;

	@BeforeAll
	static void pickTunnelPort() throws IOException {
		try (ServerSocket probe = new ServerSocket(0)) {
			httpPort = probe.getLocalPort();
		}
		// read once, when the Tunnel class is initialized
		System.setProperty("com.dynatrace.communication.tunnel.listenport", String.valueOf(httpPort));
	}

	@AfterAll
	static void shutdown() {
		Tunnel.shutdownnow();
	}

	@Test
	void tunnelledSocketCarriesBytesBothWays() throws Exception {
		assertEquals(httpPort, Tunnel.SERVER_PORT);
		ServerSocket serverSocket = Tunnel.openAndBindServerSocket("127.0.0.1", 7101);
		try {
			Socket client = Tunnel.openAndConnectSocket("127.0.0.1", httpPort, 7101);
			Socket accepted = serverSocket.accept();
			accepted.setSoTimeout(20000);
			client.setSoTimeout(20000);

			// more than 1 KiB each way, so requests and responses travel gzip-compressed
			byte[] all = new byte[20000];
			for (int i = 0; i < all.length; i++) {
				all[i] = (byte) i;
			}
			OutputStream toServer = client.getOutputStream();
			toServer.write(all);
			toServer.flush();
			byte[] atServer = new byte[all.length];
			new DataInputStream(accepted.getInputStream()).readFully(atServer);
			assertArrayEquals(all, atServer);

			accepted.getOutputStream().write("pong".getBytes("UTF-8"));
			byte[] pong = new byte[4];
			new DataInputStream(client.getInputStream()).readFully(pong);
			assertEquals("pong", new String(pong, "UTF-8"));

			client.close();
			// the server learns of the close with its next data exchange and closes its end
			InputStream serverIn = accepted.getInputStream();
			int next;
			try {
				next = serverIn.read();
			} catch (IOException closed) {
				next = -1;
			}
			assertEquals(-1, next);
			assertTrue(accepted.isClosed());
		} finally {
			serverSocket.close();
		}
	}

	@Test
	@Timeout(10)
	void closingServerSocketTwiceReturns() throws Exception {
		ServerSocket serverSocket = Tunnel.openAndBindServerSocket("127.0.0.1", 7104);
		serverSocket.close();
		// a second close, as from a finally block, must not wait for an accept that never comes
		serverSocket.close();
		assertTrue(serverSocket.isClosed());
	}

	@Test
	void openToPortWithoutServerSocketIsRefused() throws Exception {
		ServerSocket serverSocket = Tunnel.openAndBindServerSocket("127.0.0.1", 7102);
		try {
			assertThrows(ConnectException.class, () -> Tunnel.openAndConnectSocket("127.0.0.1", httpPort, 7103));
		} finally {
			serverSocket.close();
		}
	}
}

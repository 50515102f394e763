/*
 * Tests the TCP communication layer end to end on loopback. A passive SessionManager listens on a
 * plain or SSL port and answers string requests on the Client service. An active SessionManager
 * connects through a ConnectionEstablisher job and opens a client session to send requests. Other
 * tests drive the pre-connection compression handshake against a hand-written remote side, check
 * long-term JobMonitor requests whose handler fails or is missing, and check that the reconnect
 * timer survives a task that throws. Every SessionManager built through start goes into a list,
 * and that list is shut down after each test.
 */
package com.dynatrace.diagnostics.communication.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisher;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJob;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJobListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.core.Mode;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.communication.tcp.progress.LongTermRequest;
import com.dynatrace.diagnostics.communication.tcp.progress.LongTermRequestListener;
import com.dynatrace.diagnostics.communication.tcp.progress.RequestHandler;
import com.dynatrace.diagnostics.communication.tcp.session.DefaultCommunicationTimer;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManagerListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.communication.tcp.session.SessionType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.CompressionMode;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.sdk.io.DataSocketFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session between the passive side (listening) and the active side (connecting) of the TCP
 * communication layer on loopback: connection handshake, session handshake, and a request that
 * the passive side serves.
 */
@Timeout(120)
class SessionTest {

	/**
	 * One password serves as both the store password and the key password.
	 */
	private static final String KEYSTORE_PASS = "testpass";

	@TempDir
	static Path tempDir;

	/**
	 * Set by createSslKeystore and passed to both sides by setup.
	 */
	private static String sslKeystore;

	private final List<SessionManager> sessionManagers = new ArrayList<SessionManager>();

	/**
	 * The SSL keystore both sides read: the key of "dtserver" and its certificate, trusted as
	 * "dtca". The SSL environment is made once per JVM, so this runs before any socket is opened.
	 */
	@BeforeAll
	static void createSslKeystore() throws Exception {
		sslKeystore = new File(tempDir.toFile(), "keystore.jks").getAbsolutePath();
		// keytool is taken from the running JRE's bin directory, so no PATH lookup is needed.
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		File cert = new File(tempDir.toFile(), "dtserver.cer");
		// A self-signed 2048-bit RSA key for CN=localhost, valid for 2 days, which is enough for
		// one test run.
		run(keytool, "-genkeypair", "-alias", "dtserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
				"-storetype", "JKS", "-keystore", sslKeystore, "-storepass", KEYSTORE_PASS, "-keypass", KEYSTORE_PASS);
		// Exporting the certificate and importing it again adds a trusted-certificate entry beside
		// the key entry, so one file gives both sides key and trust material.
		run(keytool, "-exportcert", "-alias", "dtserver", "-file", cert.getAbsolutePath(), "-keystore", sslKeystore, "-storepass", KEYSTORE_PASS);
		run(keytool, "-importcert", "-noprompt", "-alias", "dtca", "-file", cert.getAbsolutePath(), "-keystore", sslKeystore, "-storepass",
				KEYSTORE_PASS);
	}

	private static void run(String... command) throws Exception {
		// Merging stderr into stdout leaves a single stream to drain.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is drained before waitFor so that keytool cannot block on a full output pipe.
		process.getInputStream().readAllBytes();
		// A non-zero exit fails the test with the full command line as its message.
		assertEquals(0, process.waitFor(), String.join(" ", command));
	}

	@AfterEach
	void shutdown() throws IOException {
		for (SessionManager sessionManager : sessionManagers) {
			CommunicationControl.shutdownSessionManager(sessionManager);
		}
	}

	private static int freePort() throws IOException {
		// Port 0 lets the OS pick a free port; the probe closes before returning, so the caller
		// can bind that port.
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	/**
	 * Both sides get the same keystore and password; only the name and mode differ.
	 */
	private CommunicationSetup setup(String name, Mode mode) {
		CommunicationSetup setup = new CommunicationSetup(name);
		setup.setMode(mode);
		setup.setSslKeystoreFile(sslKeystore);
		setup.setSslKeystorePass(KEYSTORE_PASS);
		return setup;
	}

	private SessionManager start(CommunicationSetup setup) {
		// The manager is registered before it is started, so the @AfterEach shutdown reaches it
		// even if start throws.
		SessionManager sessionManager = CommunicationControl.createSessionManager(setup);
		sessionManagers.add(sessionManager);
		CommunicationControl.startSessionManager(sessionManager);
		return sessionManager;
	}

	/**
	 * A passive side whose sessions answer each string request of the Client service with
	 * "pong: " and the string.
	 */
	private SessionManager startPassiveSide(boolean ssl, int port) throws Exception {
		CommunicationSetup passive = setup("Passive", Mode.Passive);
		// Only the connector of the requested kind is enabled, on the given port and on loopback
		// only.
		if (ssl) {
			passive.setSslConnectorEnabled(true);
			passive.setSslListenAddress("127.0.0.1");
			passive.setSslListenPort(port);
		} else {
			passive.setPlainConnectorEnabled(true);
			passive.setPlainListenAddress("127.0.0.1");
			passive.setPlainListenPort(port);
		}
		SessionManager sessionManager = start(passive);
		// The listener is added after start; the active side connects only after this method
		// returns, so no session is created before it is in place.
		sessionManager.addSessionManagerListener(new SessionManagerListenerAdapter() {
			@Override
			public void notifySessionCreated(Session session) {
				session.getService(ServiceId.Client).addServiceListener(new ServiceListenerAdapter() {
					@Override
					public void notifyRequest(Connection connection, SessionRequestDetails details, Service service) throws IOException {
						// The reply reads one string and writes it back with a prefix, matching
						// the write-then-read order in ping. The flush pushes the reply out, so
						// the client's readString does not wait on buffered data.
						String request = DataIOUtil.readString(connection.getDataInput());
						DataIOUtil.writeString(connection.getDataOutput(), "pong: " + request);
						connection.getDataOutput().flush();
					}
				});
			}
		});
		// wait until the server socket listens
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 50 until the port accepts or 10 s have passed.
		while (!isListening(port) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		return sessionManager;
	}

	private static boolean isListening(int port) {
		// A completed TCP connect is enough, even on the SSL port, because no data is sent; the
		// probe closes at once.
		try (java.net.Socket probe = new java.net.Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private Session connectActiveSide(boolean ssl, int port) throws Exception {
		SessionManager sessionManager = start(setup("Active", Mode.Active));
		// Host and port of the passive side; setUseSSL chooses between the two connector kinds.
		ConnectionConfig config = new ConnectionConfig("127.0.0.1", port);
		config.setUseSSL(ssl);

		final List<Connection> established = new ArrayList<Connection>();
		// The same random key names both the job and its single connection entry.
		UUID key = UUID.randomUUID();
		ConnectionEstablisher establisher = sessionManager.getConnectionManager().getConnectionEstablisher();
		ConnectionEstablisherJob job = establisher.createJob(key, false);
		job.setListener(new ConnectionEstablisherJobListenerAdapter() {
			@Override
			public void notifyFinished(Collection<Connection> connections) {
				// Collects every connection the job reports once it has finished.
				established.addAll(connections);
			}
		});
		job.add(config, key, Direction.Outbound, Priority.Low, Durability.Static);
		establisher.execute(job);
		// Checked right after execute, so this relies on the listener having been called by the
		// time execute returns.
		assertFalse(established.isEmpty(), "no connection established");
		// The first established connection carries the client session.
		return sessionManager.createSession(established.get(0), SessionType.Client);
	}

	private static String ping(Session session, final String text) throws IOException {
		// executeRequest runs this Request on a session connection: it writes the text, flushes
		// and blocks until the passive side's reply string comes back.
		return session.getService(ServiceId.Client).executeRequest(new Request<String>() {
			@Override
			public String executeRequestResponse(Connection connection) throws IOException {
				DataIOUtil.writeString(connection.getDataOutput(), text);
				connection.getDataOutput().flush();
				return DataIOUtil.readString(connection.getDataInput());
			}
		});
	}

	@Test
	void plainSessionExecutesRequest() throws Exception {
		int port = freePort();
		startPassiveSide(false, port);
		Session session = connectActiveSide(false, port);
		assertNotNull(session);
		assertEquals("pong: hello", ping(session, "hello"));
		// A second request on the same session shows the session stays usable after the first.
		assertEquals("pong: again", ping(session, "again"));
	}

	@Test
	void sslSessionExecutesRequest() throws Exception {
		int port = freePort();
		startPassiveSide(true, port);
		// Uses the keystore generated in createSslKeystore on both sides.
		Session session = connectActiveSide(true, port);
		assertNotNull(session);
		assertEquals("pong: secret", ping(session, "secret"));
	}

	/**
	 * The remote side cannot use Deflate and answers with the next lower mode, no compression.
	 * This side must then propose no compression, which the remote side accepts, before the
	 * version check follows on the same stream.
	 */
	@Test
	void compressionStepsDownToNoCompressionWithRemoteSide() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// The client connects before accept runs; the OS completes the connection into the backlog
		// of 1, so accept then returns at once.
		try (ServerSocket listener = new ServerSocket(0, 1, loopback);
				Socket socket = new Socket(loopback, listener.getLocalPort());
				Socket accepted = listener.accept()) {
			accepted.setSoTimeout(10000);
			final ConnectionConfig config = new ConnectionConfig("127.0.0.1", listener.getLocalPort());
			// The active side asks for Deflate.
			config.setCompressionMode(CompressionMode.COMPRESSION_DEFLATE.getId());
			// The data socket stays uncompressed because the negotiation runs before any
			// compression is agreed.
			final DataSocket dataSocket = DataSocketFactory.createDataSocket(socket, CompressionMode.COMPRESSION_OFF);
			// The handshake runs on another thread because it blocks until the remote side, played
			// by this thread, answers.
			CompletableFuture<Integer> negotiated = CompletableFuture.supplyAsync(() -> {
				try {
					return new CommunicationSetup("Active").getConnectionHandshaker().doPreConnectionHandshakeRequest(dataSocket, config);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});

			DataSocket remote = DataSocketFactory.createDataSocket(accepted, CompressionMode.COMPRESSION_OFF);
			// First a string arrives, whose content is not checked, then the proposed mode as an
			// int.
			DataIOUtil.readString(remote.getDataInput());
			assertEquals(CompressionMode.COMPRESSION_DEFLATE.getId(), remote.getDataInput().readInt());
			// The remote side answers with the next lower mode instead of Deflate.
			remote.getDataOutput().writeInt(CompressionMode.COMPRESSION_OFF.getId());
			remote.getDataOutput().flush();
			// The active side must now propose no compression itself.
			assertEquals(CompressionMode.COMPRESSION_OFF.getId(), remote.getDataInput().readInt());
			// The remote side accepts, which ends the negotiation.
			remote.getDataOutput().writeInt(CompressionMode.COMPRESSION_OFF.getId());
			remote.getDataOutput().flush();
			// get rethrows any IOException from the handshake, wrapped, so a failed handshake
			// fails the test here.
			assertEquals(CompressionMode.COMPRESSION_OFF.getId(), negotiated.get().intValue());
		}
	}

	/**
	 * A long-term request whose handler fails after the first 100 ms, before it reports a maximum:
	 * the client receives the handler's error at once.
	 */
	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void longTermRequestReportsHandlerErrorBeforeMax() throws Exception {
		int port = freePort();
		SessionManager passive = startPassiveSide(false, port);
		// readRequest reads the client's string. execute sleeps 500 and then throws, never
		// touching progressInfo or returning a response.
		final RequestHandler<String, String> failingHandler = new RequestHandler<String, String>() {
			@Override
			public String readRequest(Connection connection, ProgressInfoInterface progressInfo) throws IOException {
				return DataIOUtil.readString(connection.getDataInput());
			}

			@Override
			public String execute(String request, ProgressInfoInterface progressInfo) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				throw new IllegalStateException("no data for " + request);
			}

			@Override
			public void writeResponse(Connection connection, String response) throws IOException {
				DataIOUtil.writeString(connection.getDataOutput(), response);
			}
		};
		// One worker thread runs the handler; the finally block below shuts it down.
		final ExecutorService workers = Executors.newSingleThreadExecutor();
		passive.addSessionManagerListener(new SessionManagerListenerAdapter() {
			@Override
			public void notifySessionCreated(Session session) {
				// The factory hands the failing handler to every connection.
				session.getService(ServiceId.JobMonitor).addServiceListener(new LongTermRequestListener(workers, connection -> failingHandler));
			}
		});
		Session session = connectActiveSide(false, port);
		String result;
		try {
			// The client writes "today", reads a string on success, and turns any error text into
			// "error: " plus that text.
			result = session.getService(ServiceId.JobMonitor).executeRequest(new LongTermRequest<String>() {
				@Override
				public void writeRequest(Connection connection) throws IOException {
					DataIOUtil.writeString(connection.getDataOutput(), "today");
				}

				@Override
				public String readResponse(Connection connection) throws IOException {
					return DataIOUtil.readString(connection.getDataInput());
				}

				@Override
				public String handleErrorMessage(String errorMessage) {
					return "error: " + errorMessage;
				}
			});
		} finally {
			// shutdownNow also interrupts the worker if it is still busy.
			workers.shutdownNow();
		}
		// The handler's exception message reaches the client unchanged, "no data for " plus the
		// request, behind the client's prefix.
		assertEquals("error: no data for today", result);
	}

	/**
	 * A request code that no handler serves is answered with an error, so the client does not
	 * wait for a state that never comes.
	 */
	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void longTermRequestWithoutHandlerGetsAnError() throws Exception {
		int port = freePort();
		SessionManager passive = startPassiveSide(false, port);
		final ExecutorService workers = Executors.newSingleThreadExecutor();
		passive.addSessionManagerListener(new SessionManagerListenerAdapter() {
			@Override
			public void notifySessionCreated(Session session) {
				// The factory returns null, so no connection gets a handler.
				session.getService(ServiceId.JobMonitor).addServiceListener(new LongTermRequestListener(workers, connection -> null));
			}
		});
		Session session = connectActiveSide(false, port);
		String result;
		try {
			result = session.getService(ServiceId.JobMonitor).executeRequest(new LongTermRequest<String>() {
				@Override
				public void writeRequest(Connection connection) throws IOException {
					DataIOUtil.writeString(connection.getDataOutput(), "today");
				}

				@Override
				public String readResponse(Connection connection) throws IOException {
					return DataIOUtil.readString(connection.getDataInput());
				}

				@Override
				public String handleErrorMessage(String errorMessage) {
					return "error: " + errorMessage;
				}
			});
		} finally {
			workers.shutdownNow();
		}
		// With no handler the passive side sends this fixed error text instead of any state.
		assertEquals("error: no requesthandler for long-term request", result);
	}

	@Test
	void aFailingReconnectDoesNotStopTheTimer() throws Exception {
		// Counts calls to existsSessionToEndpoint across both scheduled reconnects.
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch secondRun = new CountDownLatch(1);
		// the first reconnect fails, the second finds its session in place
		SessionManager sessionManager = (SessionManager) Proxy.newProxyInstance(SessionManager.class.getClassLoader(),
				new Class<?>[] { SessionManager.class }, (proxy, method, args) -> {
					if (!method.getName().equals("existsSessionToEndpoint")) {
						return null;
					} else if (runs.incrementAndGet() == 1) {
						throw new IllegalStateException("reconnect failed");
					}
					// The second call opens the latch and reports the session as present.
					secondRun.countDown();
					return Boolean.TRUE;
				});
		DefaultCommunicationTimer timer = new DefaultCommunicationTimer("reconnect timer");
		try {
			ConnectionConfig config = new ConnectionConfig("127.0.0.1", freePort());
			// Two reconnect tasks: the first with a delay argument of 0, the second with a later
			// delay of 200.
			timer.scheduleSessionReconnect(sessionManager, UUID.randomUUID(), config, null, 0);
			timer.scheduleSessionReconnect(sessionManager, UUID.randomUUID(), config, null, 200);
			// The latch opens only if the timer still runs the second task after the first one
			// threw.
			assertTrue(secondRun.await(10, TimeUnit.SECONDS), "the timer stopped after a failing reconnect");
		} finally {
			// Stopping the timer in finally keeps its thread from outliving the test.
			timer.shutdown();
		}
	}
}

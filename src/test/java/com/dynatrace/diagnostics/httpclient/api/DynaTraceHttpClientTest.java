/*
 * Runs the HTTP client against in-process JDK servers on loopback: one plain HTTP server and two
 * HTTPS servers whose self-signed certificates keytool makes in a temporary directory. A shared
 * handler records each request's Authorization header and answers GETs with the query and POSTs
 * with the body. The servers and the process-wide server and password key stores are set up once
 * before all tests and torn down after, so tests share them along with lastAuthorization.
 * Certificate modes are checked from trusting all, through chain verification, to pinning a
 * certificate into the key store.
 */
package com.dynatrace.diagnostics.httpclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dynatrace.diagnostics.httpclient.api.enums.ContentTypeAndEncoding;
import com.dynatrace.diagnostics.httpclient.api.enums.RequestType;
import com.dynatrace.diagnostics.httpclient.api.enums.SSLCertificateMode;
import com.dynatrace.diagnostics.httpclient.impl.BufferedDynaTraceHttpResponse;
import com.dynatrace.diagnostics.httpclient.ssl.DenyAllStrategy;
import com.dynatrace.diagnostics.keystore.PasswordKeyStore;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ssl.SSLContexts;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTTP client against local servers of the JDK: plain HTTP and HTTPS with a self-signed
 * certificate made by keytool.
 */
class DynaTraceHttpClientTest {

	/**
	 * Password for both keytool stores and for the key managers that load them.
	 */
	private static final String STORE_PASSWORD = "changeit";

	@TempDir
	static Path tempDir;

	private static HttpServer http;
	private static HttpsServer https;
	/** a second HTTPS server with another self-signed certificate */
	private static HttpsServer otherHttps;
	/**
	 * Server key store that receives pinned certificates; countChainEntries reads it.
	 */
	private static ServerKeyStore keyStore;
	/**
	 * Overwritten on every request, with null when the header is absent; atomic because the server
	 * thread writes it while the test thread reads it.
	 */
	private static final AtomicReference<String> lastAuthorization = new AtomicReference<String>();

	@BeforeAll
	static void startServers() throws Exception {
		// A backlog of 0 leaves the JDK's default in place.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", DynaTraceHttpClientTest::handle);
		http.start();

		// The store file server.p12 is loaded again by the deny-all test as trust material.
		File serverStore = createSelfSignedKeyStore(tempDir, "server");
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext(serverStore)));
		https.createContext("/", DynaTraceHttpClientTest::handle);
		https.start();

		// A second certificate for the same address lets the pinning test present a different
		// certificate than the one already pinned.
		otherHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		otherHttps.setHttpsConfigurator(new HttpsConfigurator(serverContext(createSelfSignedKeyStore(tempDir, "other"))));
		otherHttps.createContext("/", DynaTraceHttpClientTest::handle);
		otherHttps.start();

		Path keyStoreRoot = tempDir.resolve("keystore");
		Files.createDirectories(keyStoreRoot.resolve("conf"));
		// Any instances left by an earlier test class in the same JVM are destroyed before new
		// ones are made under the temporary root.
		ServerKeyStore.destroyInstance();
		PasswordKeyStore.destroyInstance();
		PasswordKeyStore.createInstance(keyStoreRoot.toString());
		keyStore = ServerKeyStore.createInstance(keyStoreRoot.toString());
	}

	@AfterAll
	static void stopServers() {
		// A delay of 0 stops each server at once, without waiting for exchanges in progress.
		http.stop(0);
		https.stop(0);
		otherHttps.stop(0);
		// Clearing the singletons keeps this class's stores from reaching later tests.
		ServerKeyStore.destroyInstance();
		PasswordKeyStore.destroyInstance();
	}

	/**
	 * GET answers "got &lt;query&gt;", POST echoes the body; the Authorization header is kept.
	 */
	private static void handle(HttpExchange exchange) throws IOException {
		// Because each request overwrites this, a test must read it before sending another
		// request.
		lastAuthorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
		byte[] body;
		if ("POST".equals(exchange.getRequestMethod())) {
			try (InputStream in = exchange.getRequestBody()) {
				body = ("posted " + new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			}
		} else {
			// Without a query string getQuery returns null, so the body reads 'got null', which
			// the certificate tests expect.
			body = ("got " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
		}
		// The exact length is declared so the client can tell when the body is complete; the /cut
		// handler declares more than it sends.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static File createSelfSignedKeyStore(Path dir, String name) throws Exception {
		File store = dir.resolve(name + ".p12").toFile();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
				"-storetype", "PKCS12", "-keystore", store.getAbsolutePath(), "-storepass", STORE_PASSWORD)
				.redirectErrorStream(true).start();
		// The output is drained before waiting, since a full pipe could block keytool; stderr is
		// merged in so that one read takes all of it.
		keytool.getInputStream().readAllBytes();
		// A non-zero exit code fails the setup with this message.
		assertEquals(0, keytool.waitFor(), "keytool failed");
		return store;
	}

	/**
	 * Loads the store and builds a TLSv1.2 server context from its key; the null trust managers
	 * and random source leave the JDK defaults in place.
	 */
	static SSLContext serverContext(File store) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLSv1.2");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * Each URL is built from the port the server actually bound.
	 */
	private static URL httpUrl() throws Exception {
		return new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/data");
	}

	private static URL httpsUrl() throws Exception {
		return httpsUrl(https);
	}

	private static URL httpsUrl(HttpsServer server) throws Exception {
		return new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/data");
	}

	@Test
	void getWithQueryAndPost() throws Exception {
		try (DynaTraceHttpClient client = new DynaTraceHttpClientBuilder().url(httpUrl()).build()) {
			// The pairs are sent as the query a=1&b=x, which the handler echoes back after 'got '.
			BufferedDynaTraceHttpResponse get = client.execute(RequestType.GET, httpUrl(),
					Arrays.asList(new KeyValuePair("a", "1"), new KeyValuePair("b", "x")));
			assertEquals(200, get.getStatusCode());
			assertEquals("got a=1&b=x", get.getResponseBodyAsString());
			// The latest-query string joins each key to its value but puts no separator between
			// pairs.
			assertEquals("a=1b=x", client.getLatestQueryParamsString());

			BufferedDynaTraceHttpResponse post = client.post("hello", ContentTypeAndEncoding.TEXT_PLAIN_UTF8);
			assertEquals(200, post.getStatusCode());
			assertEquals("posted hello", post.getResponseBodyAsString());
			// Without preemptive auth or credentials, no Authorization header reaches the server.
			assertNull(lastAuthorization.get());
		}
	}

	@Test
	void preemptiveBasicAuthSendsCredentialsWithFirstRequest() throws Exception {
		try (DynaTraceHttpClient client = new DynaTraceHttpClientBuilder().url(httpUrl()).preemptiveAuth(true).build()) {
			// Credentials are scoped to a host and port; here they match the plain HTTP server.
			client.setUserCredentials("127.0.0.1", http.getAddress().getPort(), "user", "secret");
			assertEquals(200, client.get().getStatusCode());
			// The handler never answers 401, so this header proves the credentials went out with
			// the first request: 'Basic ' followed by the Base64 of user:secret.
			assertEquals("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8)),
					lastAuthorization.get());
		}
	}

	@Test
	void preemptiveAuthSendsNoCredentialsScopedToAnotherServer() throws Exception {
		try (DynaTraceHttpClient client = new DynaTraceHttpClientBuilder().url(httpUrl()).preemptiveAuth(true).build()) {
			// The port given is the HTTPS server's, so the scope does not match the plain request
			// and no credentials are sent.
			client.setUserCredentials("127.0.0.1", https.getAddress().getPort(), "user", "secret");
			assertEquals(200, client.get().getStatusCode());
			assertNull(lastAuthorization.get());
		}
	}

	@Test
	void preemptiveAuthWithoutCredentialsIsRefused() throws Exception {
		try (DynaTraceHttpClient client = new DynaTraceHttpClientBuilder().url(httpUrl()).preemptiveAuth(true).build()) {
			// Preemptive auth with no credentials at all makes the request fail with the client's
			// own exception.
			assertThrows(DynaTraceHttpClientException.class, client::get);
		}
	}

	@Test
	void trustAllAndSelfSignedAcceptTheSelfSignedServer() throws Exception {
		// Both modes must get through the handshake with the self-signed certificate; the mode
		// name labels a failed assertion.
		for (SSLCertificateMode mode : new SSLCertificateMode[] { SSLCertificateMode.TRUST_ALL, SSLCertificateMode.SELF_SIGNED }) {
			try (DynaTraceHttpClient client = new DynaTraceHttpClientBuilder().url(httpsUrl()).certificateMode(mode).build()) {
				assertEquals("got null", client.get().getResponseBodyAsString(), mode.name());
			}
		}
	}

	@Test
	void verifyChainRefusesTheSelfSignedServer() throws Exception {
		// Chain verification refuses the self-signed server; retryCount(0) is set so the failure
		// is not retried.
		try (DynaTraceHttpClient client = new DynaTraceHttpClientBuilder().url(httpsUrl()).certificateMode(SSLCertificateMode.VERIFY_CHAIN)
				.retryCount(0).build()) {
			assertThrows(IOException.class, client::get);
		}
	}

	@Test
	void denyAllRefusesAServerThatTheTrustMaterialTrusts() throws Exception {
		// The trust material is the server's own store, so its certificate is among the trusted
		// entries; the deny-all strategy must refuse it all the same.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(tempDir.resolve("server.p12").toFile())) {
			trusted.load(in, STORE_PASSWORD.toCharArray());
		}
		// The context goes onto a plain HttpsURLConnection, so only the strategy and trust
		// material decide, with the client under test not involved.
		SSLContext context = SSLContexts.custom().loadTrustMaterial(trusted, new DenyAllStrategy()).build();
		HttpsURLConnection connection = (HttpsURLConnection) httpsUrl().openConnection();
		connection.setSSLSocketFactory(context.getSocketFactory());
		// Reading the response code opens the connection, so the refusal shows up there as a
		// handshake failure.
		assertThrows(SSLHandshakeException.class, connection::getResponseCode);
	}

	@Test
	void pinnedCertificateIsImportedOnFirstContactAndOthersAreRefused() throws Exception {
		// One builder is reused; each url(...).build() makes a new client with the same pinning
		// settings and alias.
		DynaTraceHttpClientBuilder pinned = new DynaTraceHttpClientBuilder().certificateMode(SSLCertificateMode.PINNED_CERT_NEW)
				.keyStore(keyStore).certificateAlias("collector-endpoint").retryCount(0);
		try (DynaTraceHttpClient client = pinned.url(httpsUrl()).build()) {
			assertEquals(200, client.get().getStatusCode());
		}
		// Entries are named alias#0, alias#1 and so on; one entry means the one-certificate chain
		// of the self-signed server was stored.
		assertEquals(1, countChainEntries("collector-endpoint"));
		// a new client trusts the pinned certificate again
		try (DynaTraceHttpClient client = pinned.url(httpsUrl()).build()) {
			assertEquals(200, client.get().getStatusCode());
		}
		// another certificate under the same alias needs a user's consent, which nobody gives here
		try (DynaTraceHttpClient client = pinned.url(httpsUrl(otherHttps)).build()) {
			assertThrows(IOException.class, client::get);
		}
	}

	@Test
	void bodyCutOffByTheServerIsAnError() throws Exception {
		// A context for this test only: it promises 100 bytes, sends the 9 of 'only part', then
		// closes the exchange.
		http.createContext("/cut", exchange -> {
			exchange.sendResponseHeaders(200, 100);
			OutputStream out = exchange.getResponseBody();
			out.write("only part".getBytes(StandardCharsets.UTF_8));
			out.flush();
			exchange.close();
		});
		URL cut = new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/cut");
		try (DynaTraceHttpClient client = new DynaTraceHttpClientBuilder().url(cut).retryCount(0).build()) {
			assertThrows(IOException.class, client::get);
		} finally {
			// Removed in finally so the shared server carries no extra context into other tests.
			http.removeContext("/cut");
		}
	}

	/**
	 * Counts certificate entries named alias#0, alias#1 and so on, stopping at the first missing
	 * index.
	 */
	private static int countChainEntries(String alias) throws Exception {
		int n = 0;
		while (keyStore.getLoadedKeyStore().isCertificateEntry(alias + "#" + n)) {
			n++;
		}
		return n;
	}
}

/*
 * Runs an HttpExporter against an embedded JDK HTTP server on the loopback interface and checks
 * both what arrives and the status the exporter records. The server's handler stores each request
 * body in received and answers with answerCode, so a test changes answerCode before exporting to
 * simulate a rejecting receiver. The first test posts a protobuf BusinessTransactions message and
 * parses the received bytes back. The second expects a 503 answer to be reported as a failed
 * connection carrying that code.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpExporterTest {

	private HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test thread, hence an
	 * AtomicReference.
	 */
	private final AtomicReference<byte[]> received = new AtomicReference<byte[]>();
	/**
	 * Volatile so the handler thread sees a value the test set after the server started.
	 */
	private volatile int answerCode = 200;

	@BeforeEach
	void startReceiver() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/bt", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				received.set(in.readAllBytes());
			}
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(answerCode, -1);
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stopReceiver() {
		server.stop(0);
	}

	private HttpExporter exporter() {
		// The port is taken from the running server because it was chosen only at bind time.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bt";
		return new HttpExporter(new HttpExportConfig(url, false, false, null, null));
	}

	@Test
	void postsBusinessTransactionsTheReceiverCanRead() throws Exception {
		BtExport.BusinessTransactions.Builder bts = BtExport.BusinessTransactions.newBuilder();
		BtExport.BusinessTransaction.Builder bt = bts.addBusinessTransactionsBuilder().setName("Checkout").setApplication("shop")
				.setType(BtExport.BusinessTransaction.Type.PUREPATH).addMeasureNames("Response Time").addDimensionNames("Country");
		bt.addOccurrences(BtExport.BtOccurrence.newBuilder().setStartTime(1000L).setResponseTime(12.5d).setFailed(true).addDimensions("AT").addValues(12.5d));
		bts.setServerName("profile");

		HttpExporter exporter = exporter();
		exporter.doExport(bts.build().toByteArray());

		BtExport.BusinessTransactions read = BtExport.BusinessTransactions.parseFrom(received.get());
		assertEquals("profile", read.getServerName());
		assertEquals("Checkout", read.getBusinessTransactions(0).getName());
		BtExport.BtOccurrence occurrence = read.getBusinessTransactions(0).getOccurrences(0);
		assertEquals(12.5d, occurrence.getResponseTime());
		assertTrue(occurrence.getFailed());
		assertEquals("AT", occurrence.getDimensions(0));
		assertTrue(exporter.getLastExportStatus().connectionSuccessful());
		assertEquals(200, exporter.getLastExportStatus().getResponseCode());
	}

	@Test
	void rejectedPostIsReportedAsFailedConnection() {
		answerCode = 503;
		HttpExporter exporter = exporter();
		exporter.doExport(BtExport.BusinessTransactions.newBuilder().setLostTransactions(0).build().toByteArray());

		ConnectionStatusResponse status = exporter.getLastExportStatus();
		assertFalse(status.connectionSuccessful());
		assertEquals(ConnectionStatusResponse.ConnectionState.CONNECTION_FAILED, status.getReponse());
		assertEquals(503, status.getResponseCode());
	}
}

/*
 * A stand-in for the server that the architecture validation (008_automation) queries: a plain
 * HTTP server on loopback that answers GET rest/management/reports/create/DASHBOARD with the
 * file DASHBOARD.xml of a folder, to callers with the given basic-authentication credentials.
 * It does not filter or compare: every call gets the whole stored report.
 */
package com.dynatrace.diagnostics.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class ArchitectureServerStandIn implements AutoCloseable {

	private static final String PREFIX = "/rest/management/reports/create/";

	private final HttpServer server;
	private final File reports;
	private final String credentials;

	/** Listens on loopback at the given port (0: any free port). */
	public ArchitectureServerStandIn(int port, File reports, String username, String password) throws IOException {
		this.reports = reports;
		this.credentials = "Basic " + Base64.getEncoder()
				.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PREFIX, this::report);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void report(HttpExchange exchange) throws IOException {
		String dashboard = exchange.getRequestURI().getPath().substring(PREFIX.length());
		File file = new File(reports, dashboard + ".xml");
		if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			answer(exchange, 401, "not authorized".getBytes(StandardCharsets.UTF_8));
		} else if (!"GET".equals(exchange.getRequestMethod()) || dashboard.contains("/") || !file.isFile()) {
			answer(exchange, 404, ("no dashboard " + dashboard).getBytes(StandardCharsets.UTF_8));
		} else {
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			answer(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Arguments: port reportFolder username password. Runs until the process is ended. */
	public static void main(String[] args) throws IOException {
		ArchitectureServerStandIn server = new ArchitectureServerStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("server stand-in at " + server.getUrl());
	}
}

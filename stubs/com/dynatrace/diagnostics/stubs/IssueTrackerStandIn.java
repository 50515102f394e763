/*
 * A stand-in for the issue tracker that the issue action plug-in (018_jira) files issues in: a
 * plain HTTP server on loopback that takes the create-issue REST call the plug-in makes
 * (POST rest/api/2/issue/ with basic authentication and a JSON body) and keeps each issue it was sent.
 */
package com.dynatrace.diagnostics.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class IssueTrackerStandIn implements AutoCloseable {

	private final HttpServer server;
	private final String credentials;
	private final List<JsonObject> issues = new ArrayList<JsonObject>();

	/** Listens on loopback at the given port (0: any free port) and accepts only these credentials. */
	public IssueTrackerStandIn(int port, String username, String password) throws IOException {
		this.credentials = "Basic " + Base64.getEncoder()
				.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rest/api/2/issue", this::createIssue);
		server.start();
	}

	/** The base URL to configure in the plug-in. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The issues received so far, as sent. */
	public synchronized List<JsonObject> getIssues() {
		return new ArrayList<JsonObject>(issues);
	}

	private void createIssue(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "{\"errorMessages\":[\"method not allowed\"]}");
		} else if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			answer(exchange, 401, "{\"errorMessages\":[\"not authorized\"]}");
		} else {
			JsonObject issue;
			try {
				issue = JsonParser.parseString(body).getAsJsonObject();
			} catch (RuntimeException e) {
				answer(exchange, 400, "{\"errorMessages\":[\"not a JSON object\"]}");
				return;
			}
			int number;
			synchronized (this) {
				issues.add(issue);
				number = issues.size();
			}
			System.out.println("issue " + number + " received: " + issue);
			answer(exchange, 201, "{\"id\":\"" + (10000 + number) + "\",\"key\":\"ISSUE-" + number + "\"}");
		}
	}

	private static void answer(HttpExchange exchange, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Arguments: port username password. Runs until the process is ended. */
	public static void main(String[] args) throws IOException {
		IssueTrackerStandIn tracker = new IssueTrackerStandIn(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("issue tracker stand-in at " + tracker.getUrl());
	}
}

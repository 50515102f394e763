/*
 * Reads a prepared JSON issue body from a file and posts it to the given URL with HTTP basic
 * authentication, then logs the server's answer. The constructor only stores its four strings, so
 * the file, URL and credentials are first used when createTicket runs; each call opens and
 * disconnects its own connection.
 */
package com.dynatrace.diagnostics.jira;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.logging.Logger;

/**
 * Sends the issue written by {@link PropertiesWriter} to the issue tracker's create call, with
 * basic authentication.
 */
public class JIRACurl {

	private static final Logger log = Logger.getLogger(JIRACurl.class.getName());

	private final String file;
	private final String username;
	private final String password;
	private final String url;

	public JIRACurl(String file, String username, String password, String url) {
		this.file = file;
		this.username = username;
		this.password = password;
		this.url = url;
	}

	/**
	 * Posts the file's content; an answer other than 200 or 201 is an IOException.
	 */
	public void createTicket() throws IOException {
		// The whole file is read before any connection is opened, so a missing or unreadable file
		// fails without sending a request.
		byte[] body = Files.readAllBytes(Paths.get(file));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			// The header carries Base64 of "username:password" in UTF-8; for example "a:b" becomes
			// "Basic YTpi".
			String credentials = username + ":" + password;
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			int code = connection.getResponseCode();
			// A status of 400 or more is read from the error stream, which may be null; the empty
			// answer below covers that case.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
				throw new IOException("Issue tracker answered " + code + ": " + answer);
			}
			log.info("Issue created: " + answer);
		} finally {
			// Runs after success and after failure alike.
			connection.disconnect();
		}
	}
}

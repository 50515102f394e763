/*
 * Sends HTTP GET or POST requests to a fixed local endpoint and returns the response body as a
 * string, and checks whether that endpoint is reachable by opening a plain socket. For GET the
 * data becomes the URI query, and for POST it is written to the request body. Any failure is
 * passed to ClientComposite.handleException and the caller gets null.
 */
package com.dynatrace.diagnostics.browser.client;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.logging.Logger;

public class HttpRequestHandler {
	private static final Logger LOGGER = Logger.getLogger(HttpRequestHandler.class
			.getName());

	/**
	 * Both doRequest and isDtClientAvailable use this scheme, host and port, so changing them
	 * moves both the requests and the reachability check.
	 */
	private static final String SCHEME = "http";
	private static final String HOST = "localhost";
	private static final int PORT = 8030;

	public enum RequestType {
		GET, POST
	};

	public static String doRequest(String path, String data, RequestType requestType) {
		LOGGER.info("calling client webservice: url = " + path + "; data = " + data
				+ "; requestType = " + requestType);
		StringBuffer result = new StringBuffer();

		try {
			HttpURLConnection connection = null;
			URL url = null;
			// A null requestType makes this switch throw a NullPointerException, which the catch
			// below reports, and the method returns null.
			switch (requestType) {
			case GET:
				// request data
				url = new URI(SCHEME, null, HOST, PORT, path, data, null).toURL();
				connection = (HttpURLConnection) url.openConnection();
				break;
			case POST:
				url = new URI(SCHEME, null, HOST, PORT, path, null, null).toURL();
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod(requestType.toString());
				// Output must be enabled before getOutputStream is called, or the body cannot be
				// written.
				connection.setDoOutput(true);

				// write data
				OutputStreamWriter writer = new OutputStreamWriter(connection
						.getOutputStream());
				writer.write(data);
				// Closing the writer sends the body before the response is read below.
				writer.close();
				break;
			}

			if (connection == null)
				return null;

			// read result
			byte[] buffer = new byte[1000];
			int length = 0;
			InputStream inputStream = connection.getInputStream();
			// Each chunk of up to 1000 bytes is decoded separately with the platform default
			// charset.
			while ((length = inputStream.read(buffer)) > 0) {
				result.append(new String(buffer, 0, length));
			}
			inputStream.close();
			connection.getResponseCode();
			LOGGER.fine("HTTP response: " + connection.getResponseCode() + "; "
					+ connection.getResponseMessage());
			LOGGER.fine("HTTP return  : " + result.toString());
			return result.toString();

		} catch (Exception e) {
			// Non-2xx responses also end here, because HttpURLConnection.getInputStream throws
			// IOException for error status codes.
			ClientComposite.handleException(e);
		}
		return null;
	}

	/**
	 * Only proves that something accepts TCP connections on the port. It sends no HTTP request.
	 */
	static boolean isDtClientAvailable() {
		try {
			Socket socket = new Socket(HOST, PORT);
			socket.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}

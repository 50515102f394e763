package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

/**
 * The connection a session request arrived on, for reading what follows its request code.
 */
public class RequestReader {

	private final Connection connection;

	public RequestReader(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public com.dynatrace.diagnostics.sdk.io.DataInput getDataInput() throws IOException {
		return connection.getDataInput();
	}
}

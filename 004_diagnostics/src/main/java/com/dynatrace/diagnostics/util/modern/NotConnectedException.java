/*
 * An IOException for operations attempted without a connection; the no-argument form supplies a
 * default message.
 */
package com.dynatrace.diagnostics.util.modern;

import java.io.IOException;

public class NotConnectedException extends IOException {

	private static final long serialVersionUID = 1L;

	public NotConnectedException() {
		super("Not connected");
	}

	public NotConnectedException(String s) {
		super(s);
	}

}

/*
 * Callback that receives a handshake state as an int code.
 */
package com.dynatrace.diagnostics.server.protocol;

public interface HandshakeStateListener {

	void handleHandshakeState(int handshakeState);
}

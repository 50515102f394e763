package com.dynatrace.diagnostics.server.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry for the client server request protocols, keyed by their request code.
 *
 */
public final class ClientServerRequestProtocolRegistry {

	/**
	 * A shared static map. It must only be touched through the synchronized methods below, since
	 * HashMap is not thread safe.
	 */
	static private Map<Integer, ClientServerRequestProtocol<?, ?>> protocols = new HashMap<Integer, ClientServerRequestProtocol<?, ?>>();

	/**
	 * Private Constructor of the utility class.
	 */
	private ClientServerRequestProtocolRegistry() {

	}


	/**
	 * Registers a {@link ClientServerRequestProtocol}. It gets registered by his requestCode (=protocolIdentifier)
	 *
	 * @param protocol the protocol which should be registered
	 * @throws IllegalArgumentException if there has already been a protocol registered on this requestCode (= protocolIdentifier)
	 */
	static public synchronized void registerProtocol(ClientServerRequestProtocol<?, ?> protocol) {
		ClientServerRequestProtocol<?, ?> oldProtocol;
		// A request code may be registered only once. A second protocol with the same code throws
		// IllegalArgumentException naming both classes.
		if ((oldProtocol = protocols.put(protocol.getRequestCode(), protocol)) != null) {
			protocols.put(protocol.getRequestCode(), oldProtocol);
			throw new IllegalArgumentException("Ther is already a protocol registered for request code: " + protocol.getRequestCode()
					+ ". Old protocol: " + oldProtocol.getClass().getSimpleName() + ", new protocol: " + protocol.getClass().getSimpleName());
		}
	}

	/**
	 * Gets the protocol for the given protocolIdentifier (=requestCode).
	 *
	 * @param requestCode the protocolIdentifier of the protocol which should be returned
	 * @return the specified protocol, or null if no protocol was registered for the given requestCode (= protocolIdentifier)
	 */
	static public synchronized ClientServerRequestProtocol<?, ?> getProtocol(int requestCode) {
		// The int code is autoboxed for the lookup. Null means nothing was registered for it, so
		// callers must check.
		return protocols.get(requestCode);
	}

}

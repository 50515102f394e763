package com.dynatrace.diagnostics.communication.tcp.socket;

/**
 * Bound for SocketHeaderReaderWriter's H type; it declares no methods.
 */
public interface SocketHeader {

	// marker interface for socket headers

	// there is no need to define any method here as those are all
	// connection-specific
}

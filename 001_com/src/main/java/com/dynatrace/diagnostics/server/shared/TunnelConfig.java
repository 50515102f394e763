package com.dynatrace.diagnostics.server.shared;

/**
 * Interface for common tunnel configuration properties for entities that can configure tunnel functionality
 */
public interface TunnelConfig {
	/**
	 * Read-only view of tunnel settings; this interface declares no setters.
	 */
	boolean isTunnelEnabled();
	int getTunnelListenPort();
	String getTunnelListenAddress();
}

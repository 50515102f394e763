package com.dynatrace.diagnostics.global.configuration;

/**
 * The configuration of the collector that runs inside the server.
 */
public class KeystoreAwareLocalCollectorConfig extends CollectorConfig {

	/**
	 * @param workingDirectory the server's root path; the collector config keeps nothing of it
	 */
	public KeystoreAwareLocalCollectorConfig(String workingDirectory) {
		super(true);
	}
}

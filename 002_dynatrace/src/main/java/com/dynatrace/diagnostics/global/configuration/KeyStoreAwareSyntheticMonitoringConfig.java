package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;

/**
 * The synthetic monitoring settings as the server holds them. They hold no secret, so nothing of
 * them goes to the key store.
 */
public class KeyStoreAwareSyntheticMonitoringConfig extends SyntheticMonitoringConfig {

	public static KeyStoreAwareSyntheticMonitoringConfig createDefault(DynatraceKeyStore keyStore) {
		return new KeyStoreAwareSyntheticMonitoringConfig();
	}
}

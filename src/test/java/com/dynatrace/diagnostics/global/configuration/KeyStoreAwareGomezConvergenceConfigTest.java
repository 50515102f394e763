/*
 * Checks that a config built over a server key store keeps its password out of the saved memento.
 * A second config over the same key store still gets the password back when that memento is
 * restored. The key store is a test instance rooted in a JUnit temporary directory.
 */
package com.dynatrace.diagnostics.global.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreAwareGomezConvergenceConfigTest {

	@Test
	void passwordIsKeptInTheKeyStoreAndNotInTheMemento(@TempDir Path root) throws Exception {
		ServerKeyStore keyStore = ServerKeyStore.createTestInstance(root.resolve("server").toString());
		KeyStoreAwareGomezConvergenceConfig config = KeyStoreAwareGomezConvergenceConfig.createDefault(keyStore);
		config.setPassword("secret");

		MementoInterface memento = MementoBuilder.saveState(config);
		assertNull(memento.getString(GomezConvergenceConfig.PROPERTY_GOMEZ_PASSWORD, null));

		// A fresh config over the same key store plays the part of a later start; since the
		// memento holds no password, only the key store can supply it here.
		KeyStoreAwareGomezConvergenceConfig restored = KeyStoreAwareGomezConvergenceConfig.createDefault(keyStore);
		StatefulObjectBuilder.restoreState(memento, restored);
		assertEquals("secret", restored.getPassword());
	}
}

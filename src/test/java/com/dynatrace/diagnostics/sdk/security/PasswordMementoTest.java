/*
 * Checks the two ways a password memento can store a secret. A hashed one can only be matched
 * against a candidate after a restore. An encrypted one gives back its plain bytes only when it is
 * restored with a master key made from the same phrase and salt.
 */
package com.dynatrace.diagnostics.sdk.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;

class PasswordMementoTest {

	/**
	 * Both master keys below use this salt, so the only difference between them is the phrase.
	 */
	private static final byte[] SALT = "test-salt-bytes".getBytes(StandardCharsets.UTF_8);

	@Test
	void hashedPasswordIsComparedAfterARestoreButNeverSaved() {
		PasswordMemento password = PasswordMemento.createEmptyPasswordMemento();
		password.setPassword("secret".getBytes(StandardCharsets.UTF_8));
		MementoInterface memento = password.saveState();

		PasswordMemento restored = new PasswordMemento();
		StatefulObjectBuilder.restoreState(memento, restored);

		// Matching is exact: a change in letter case makes the match fail.
		assertTrue(restored.matches("secret".getBytes(StandardCharsets.UTF_8)));
		assertFalse(restored.matches("Secret".getBytes(StandardCharsets.UTF_8)));
		// With only a hash kept, there are no plain bytes to return, so getPlain refuses.
		assertThrows(UnsupportedOperationException.class, restored::getPlain);
	}

	@Test
	void encryptedPasswordReadsBackOnlyWithItsMasterKey() {
		MasterKey key = MasterKey.createMasterKey("master", SALT);
		byte[] plain = "community".getBytes(StandardCharsets.UTF_8);
		MementoInterface memento = new PasswordMemento(plain, PasswordProtectors.newAesProtector(key)).saveState();

		// A new key made from the same phrase and salt decrypts the saved bytes back to the
		// original.
		PasswordMemento restored = new PasswordMemento(MasterKey.createMasterKey("master", SALT));
		StatefulObjectBuilder.restoreState(memento, restored);
		assertArrayEquals(plain, restored.getPlain());

		PasswordMemento otherKey = new PasswordMemento(MasterKey.createMasterKey("other", SALT));
		StatefulObjectBuilder.restoreState(memento, otherKey);
		// With a key made from another phrase, the restore itself succeeds, but reading the plain
		// bytes fails; restoring into a memento with no key is rejected outright.
		assertThrows(IllegalStateException.class, otherKey::getPlain);
		assertThrows(IllegalArgumentException.class, () -> StatefulObjectBuilder.restoreState(memento, new PasswordMemento()));
	}
}

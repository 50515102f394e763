/*
 * Keeps the server's online-licensing proxy password in a key store, using the same construction
 * and copy pattern as the business-transaction export configuration. Restoring uses a three-step
 * order of precedence. A non-empty plaintext memento entry is used first, then a non-empty
 * encrypted entry after decryption, and otherwise the key store. Saving blanks the plaintext
 * memento entry and writes the current proxy password to the key store. Store and load failures
 * are logged and do not stop the save or restore.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;
import com.dynatrace.diagnostics.keystore.DynaTraceKeyStoreException;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.osgi.Platform;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

public class KeyStoreAwareServerLicensingConfig extends ServerLicensingConfig {
	private static final Logger logger = Logger.getLogger(KeyStoreAwareServerLicensingConfig.class.getName());
	/**
	 * The store and load helpers both use this alias, so they address the same key-store entry.
	 */
	private static final String passwordKey = "onlineLicensingProxyPassword";
	private final DynatraceKeyStore keyStore;

	private KeyStoreAwareServerLicensingConfig(DynatraceKeyStore keyStore) {
		super();
		// Validate.notNull throws on null, so every instance can reach its key store.
		this.keyStore = Validate.notNull(keyStore);
	}

	static public ServerLicensingConfig createDefault() {
		return new KeyStoreAwareServerLicensingConfig(ServerKeyStore.getInstance());
	}

	/** special method for injecting an explicit dynatracekeystore instance */
	static public ServerLicensingConfig createDefault(DynatraceKeyStore keyStore) {
		return new KeyStoreAwareServerLicensingConfig(keyStore);
	}

	static public ServerLicensingConfig createDefaultForTest() {
		return new KeyStoreAwareServerLicensingConfig(ServerKeyStore.createTestInstance(Platform.getRootPath()));
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The copy shares the key store reference, so it sees the same stored proxy password.
		return new KeyStoreAwareServerLicensingConfig(keyStore);
	}

	private void storeProxyPassword(String password) {
		try {
			keyStore.addPassword(passwordKey, password);
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error adding online licensing proxy authentication password to key-store for server.", e);
		}
	}

	private String loadProxyPassword() {
		// Stays "" if getPassword throws, so a key-store error still gives
		// setAuthenticationPassword a non-null value.
		String password = "";
		try {
			password = keyStore.getPassword(passwordKey);
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error retrieving online licensing proxy authentication password from key-store for server.",
					e);
		}
		return password;
	}

	@Override
	protected void restorePassword(MementoInterface memento) {
		String clear = memento.getString("onlineproxyauthpassword", null);
		String enc = memento.getString("onlineproxyauthpasswordenc", null);
		// Example: if clear is "" and enc is non-empty, the decrypt branch runs; if both are null
		// or empty, the password comes from the key store.
		if (clear != null && !clear.isEmpty()) {
			// plaintext password
			setAuthenticationPassword(clear);
		} else {
			if (enc != null && !enc.isEmpty()) {
				// encrypted password
				setAuthenticationPassword(encrypter.decrypt(enc));
			} else {
				setAuthenticationPassword(loadProxyPassword());
			}
		}
	}

	@Override
	protected void savePassword(MementoInterface memento) {
		// Writing an empty string makes the plaintext check in restorePassword fail on the next
		// restore, so that branch is skipped.
		memento.putString("onlineproxyauthpassword", "");
		// The value saved is getOnlineProxyAuthPass(), and it goes to the key store under
		// passwordKey.
		storeProxyPassword(getOnlineProxyAuthPass());
	}
}

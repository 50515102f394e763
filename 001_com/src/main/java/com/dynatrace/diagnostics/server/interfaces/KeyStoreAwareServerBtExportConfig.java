/*
 * Connects the server's business-transaction export configuration to a key store, so that its
 * authentication password is kept in that store. Instances come only from the static factories.
 * These use the server-wide key store, an injected one, or a test store under the platform root
 * path. Copies made through createInstanceForCopy share the same key store. On save, the password
 * goes to the key store under a fixed alias. On restore, an encrypted value found in the memento
 * is used first; otherwise the key store is read.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;
import com.dynatrace.diagnostics.keystore.DynaTraceKeyStoreException;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.osgi.Platform;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

public class KeyStoreAwareServerBtExportConfig extends ServerBtExportConfig {

	private static final Logger logger = Logger.getLogger(KeyStoreAwareServerBtExportConfig.class.getName());

	private static final DebugFlag debugKeyStoreFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugKeyStore",
			false);

	private final DynatraceKeyStore keyStore;

	private KeyStoreAwareServerBtExportConfig(DynatraceKeyStore keyStore) {
		super();
		// Validate.notNull throws on a null argument, so every instance has a key store and the
		// store and load helpers never need to check for one.
		this.keyStore = Validate.notNull(keyStore);
	}

	static public ServerBtExportConfig createDefault() {
		return new KeyStoreAwareServerBtExportConfig(ServerKeyStore.getInstance());
	}

	/** special method for injecting an explicit dynatracekeystore instance */
	static public ServerBtExportConfig createDefault(DynatraceKeyStore keyStore) {
		return new KeyStoreAwareServerBtExportConfig(keyStore);
	}

	static public ServerBtExportConfig createDefaultForTest() {
		return new KeyStoreAwareServerBtExportConfig(ServerKeyStore.createTestInstance(Platform.getRootPath()));
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The copy reuses the same key store reference, so the original and its copy read and
		// write the same stored password entry.
		return new KeyStoreAwareServerBtExportConfig(keyStore);
	}

	private void storeExportPassword(String password) {
		// Key-store failures are logged at SEVERE and swallowed, so saving the configuration goes
		// on even when the password could not be stored.
		try {
			keyStore.addPassword("btExportPassword", password);
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error adding bt export authentication password to key-store for server.", e);
		}
	}

	private String loadExportPassword() {
		// Starts as an empty string so that a key-store failure returns "" instead of leaving the
		// caller with nothing set.
		String password = "";
		try {
			password = keyStore.getPassword("btExportPassword");
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error retrieving bt export authentication password from key-store for server.", e);
		}
		return password;
	}

	@Override
	protected void restorePassword(MementoInterface memento) {
		String clear = memento.getString("exportAuthenticationPassword", null);
		// Any non-null memento value wins, even an empty one, and is decrypted with the inherited
		// encrypter; the key store is read only when the key is absent.
		if (clear == null) {
			setAuthenticationPassword(loadExportPassword());
		} else {
			setAuthenticationPassword(encrypter.decrypt(clear));
		}
	}

	@Override
	protected void savePassword(MementoInterface memento) {
		// The password goes to the key store, not into the memento, so a later restore reaches it
		// through the fallback branch.
		storeExportPassword(getAuthenticationPassword());
	}

}

/*
 * Repository configuration that keeps its password in a server keystore under the alias
 * "repositoryPassword" instead of in the persisted memento. Saving writes the current password to
 * the keystore. Restoring decrypts a "password" entry in the memento when one exists, and
 * otherwise reads the password back from the keystore.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;
import com.dynatrace.diagnostics.keystore.DynaTraceKeyStoreException;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.osgi.Platform;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

public class KeyStoreAwareRepositoryConfig extends RepositoryConfig {

	private static final long serialVersionUID = -8175127175242154142L;

	private static final Logger logger = LoggerFactory.make();
	private static final DebugFlag keyStoreDebugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugKeyStore", false);
	
	/**
	 * Keystore that holds the repository password. It is never null after construction and is
	 * passed unchanged to copies.
	 */
	private DynatraceKeyStore serverKeyStore;

	/**
	 * Create new KeyStoreAwareRepositoryConfig.
	 * @param keyStore Server keystore instance used to store password.
	 */
	public KeyStoreAwareRepositoryConfig(DynatraceKeyStore keyStore) {
		// Validate.notNull throws NullPointerException for a null keystore, so every instance has
		// one.
		this.serverKeyStore = Validate.notNull(keyStore);
	}

	public static KeyStoreAwareRepositoryConfig createDefault() {
		// Uses the shared server keystore instance.
		return new KeyStoreAwareRepositoryConfig(ServerKeyStore.getInstance());
	}
	
	public static KeyStoreAwareRepositoryConfig createDefault(DynatraceKeyStore keyStore) {
		return new KeyStoreAwareRepositoryConfig(keyStore);
	}
	
	public static KeyStoreAwareRepositoryConfig createDefaultForTest() {
		// This variant builds a keystore rooted at the platform root path.
		return new KeyStoreAwareRepositoryConfig(ServerKeyStore.createTestInstance(Platform.getRootPath()));
	}
	
	/**
	 * Reads the password stored under "repositoryPassword". If the keystore throws, the error is
	 * logged and the initial value is returned instead of the exception propagating.
	 */
	private String applyDefaultDerbyConfig() {
		String password = "";

		try {
			password = serverKeyStore.getPassword("repositoryPassword");
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error retrieving repository password from key-store for server.", e);
		}

		return password;
	}

	/**
	 * Stores the password under the same alias that applyDefaultDerbyConfig reads. Keystore
	 * failures are logged rather than thrown.
	 */
	private void writeKeyStorePassword(String password) {
		try {
			serverKeyStore.addPassword("repositoryPassword", password);
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error adding repository password to key-store for server.", e);
		}
	}

	@Override
	protected void restorePassword(MementoInterface memento) {
		// A null default means the memento has no password entry, which selects the keystore
		// branch below.
		String encryptedPassword = memento.getString("password", null);
		if (null == encryptedPassword) {
			setPassword(applyDefaultDerbyConfig());
		} else {
			setPassword(encrypter.decrypt(encryptedPassword));
		}
	}

	@Override
	protected void savePassword(MementoInterface memento) {
		// Nothing is written to the memento here, so a later restore of that memento takes the
		// keystore branch.
		writeKeyStorePassword(getPassword());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The copy shares this keystore instance rather than falling back to the default one.
		return new KeyStoreAwareRepositoryConfig(serverKeyStore);
	}
}

package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.keystore.DynaTraceKeyStoreException;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

/**
 * The synthetic monitoring integration settings as the server holds them: the password is kept in
 * the server's key store, not in the memento.
 */
public class KeyStoreAwareGomezConvergenceConfig extends GomezConvergenceConfig {

	private static final Logger LOGGER = Logger.getLogger(KeyStoreAwareGomezConvergenceConfig.class.getName());

	private static final String PASSWORD_ENTRY = "gomezConvergencePassword";

	private final DynatraceKeyStore keyStore;

	private KeyStoreAwareGomezConvergenceConfig(DynatraceKeyStore keyStore) {
		this.keyStore = Validate.notNull(keyStore);
	}

	public static KeyStoreAwareGomezConvergenceConfig createDefault(DynatraceKeyStore keyStore) {
		return new KeyStoreAwareGomezConvergenceConfig(keyStore);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new KeyStoreAwareGomezConvergenceConfig(keyStore);
	}

	/**
	 * Uses the encrypted password of the memento if it holds one, else the one of the key store.
	 */
	@Override
	protected void restorePassword(MementoInterface memento) {
		String encryptedPassword = memento.getString(PROPERTY_GOMEZ_PASSWORD, null);
		if (encryptedPassword == null) {
			try {
				setPassword(keyStore.getPassword(PASSWORD_ENTRY));
			} catch (DynaTraceKeyStoreException e) {
				LOGGER.log(Level.SEVERE, "Error retrieving synthetic monitoring password from key-store for server.", e);
			}
		} else {
			setPassword(encrypter.decrypt(encryptedPassword));
		}
	}

	/** The password goes to the key store, the memento gets none. */
	@Override
	protected void savePassword(MementoInterface memento) {
		try {
			keyStore.addPassword(PASSWORD_ENTRY, getPassword());
		} catch (DynaTraceKeyStoreException e) {
			LOGGER.log(Level.SEVERE, "Error adding synthetic monitoring password to key-store for server.", e);
		}
	}
}

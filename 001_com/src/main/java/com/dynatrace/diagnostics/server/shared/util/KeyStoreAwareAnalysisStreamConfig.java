package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;
import com.dynatrace.diagnostics.keystore.DynaTraceKeyStoreException;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.osgi.Platform;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

/**
 * Extension of {@link AbstractAnalysisStreamConfig} to resolve the password from the corresponding server keystore.
 *
 */
public class KeyStoreAwareAnalysisStreamConfig extends AbstractAnalysisStreamConfig {
	private static final Logger logger = Logger.getLogger(KeyStoreAwareAnalysisStreamConfig.class.getName());
	private final DynatraceKeyStore keyStore;

	private KeyStoreAwareAnalysisStreamConfig(DynatraceKeyStore keyStore) {
		// A null keystore fails here at construction instead of on first password access.
		this.keyStore = Validate.notNull(keyStore);
	}

	/**
	 * Creates a {@link AbstractAnalysisStreamConfig} which uses the singleton instance of the server keystore to resolve the analysis configuration password.
	 * @return A default config
	 */
	public static AbstractAnalysisStreamConfig createDefault() {
		return new KeyStoreAwareAnalysisStreamConfig(ServerKeyStore.getInstance());
	}

	/**
	 * Creates a {@link AbstractAnalysisStreamConfig} which uses the provided keystore to resolve the analysis configuration password.
	 * @param keyStore Should be the server keystore, but any keystore which is able to store a password with name "analysisStreamPassword" could be used.
	 * @return A default config
	 */
	public static AbstractAnalysisStreamConfig createDefault(DynatraceKeyStore keyStore) {
		return new KeyStoreAwareAnalysisStreamConfig(keyStore);
	}


	/**
	 * Creates a {@link AbstractAnalysisStreamConfig} for a test.
	 * @return A default config
	 */
	public static KeyStoreAwareAnalysisStreamConfig createDefaultForTest() {
		// Uses a test keystore rooted at the platform root path instead of the server singleton.
		return new KeyStoreAwareAnalysisStreamConfig(ServerKeyStore.createTestInstance(Platform.getRootPath()));
	}


	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Copies share the same keystore instance.
		return new KeyStoreAwareAnalysisStreamConfig(this.keyStore);
	}

	private void storeAnalysisStreamPassword(String password){
		try {
			this.keyStore.addPassword("analysisStreamPassword", password);
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error adding analysis stream password to key-store for server.", e);
		}
	}

	private String loadAnalysisStreamPassword() {
		// If reading fails, the error is logged and an empty password is used.
		String password = "";
		try {
			password = this.keyStore.getPassword("analysisStreamPassword");
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error retrieving analysis stream password from key-store for server.", e);
		}
		return password;
	}

	@Override
	protected void restorePassword(MementoInterface memento) {
		// A password stored in the memento is decrypted. When none is stored, the password is read
		// from the keystore entry "analysisStreamPassword".
		String password = memento.getString("password", null);
		if(password == null)  {
			// null means keystore-password
			setPassword(loadAnalysisStreamPassword());
		} else {
			setPassword(encrypter.decrypt(password));
		}
	}

	@Override
	protected void savePassword(MementoInterface memento) {
		// The password goes to the keystore, not into the memento, so restorePassword finds no
		// "password" key and reads it back from the keystore. A store failure is only logged.
		storeAnalysisStreamPassword(getPassword());
	}

	public DynatraceKeyStore getServerKeyStore() {
		return this.keyStore;
	}
}

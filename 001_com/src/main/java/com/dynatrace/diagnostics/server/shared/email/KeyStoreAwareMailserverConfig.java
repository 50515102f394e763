package com.dynatrace.diagnostics.server.shared.email;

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

/**
 * Implementation of MailserverConfig that loads / saves passwords from/to the
 * server's keystore
 */
public class KeyStoreAwareMailserverConfig extends MailserverConfig {
	private static final Logger LOGGER = Logger.getLogger(KeyStoreAwareMailserverConfig.class.getName());
	private static final DebugFlag DEBUG_FLAG = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugKeyStore", false);

	private DynatraceKeyStore keyStore;

	private KeyStoreAwareMailserverConfig(DynatraceKeyStore keyStore) {
		this.keyStore = Validate.notNull(keyStore);
	}

	/**
	 * Creates a new MailserverConfig using the given key store.
	 */
	public static KeyStoreAwareMailserverConfig createDefault(DynatraceKeyStore keyStore) {
		return new KeyStoreAwareMailserverConfig(keyStore);
	}

	/**
	 * Creates a new instance using the default DTServer key store
	 */
	public static KeyStoreAwareMailserverConfig createDefault() {
		return new KeyStoreAwareMailserverConfig(ServerKeyStore.getInstance());
	}

	/**
	 * Creates a new instance using a test server key store
	 */
	public static KeyStoreAwareMailserverConfig createDefaultForTest() {
		return new KeyStoreAwareMailserverConfig(ServerKeyStore.createTestInstance(Platform.getRootPath()));
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new KeyStoreAwareMailserverConfig(this.keyStore);
	}

	/**
	 * Uses the encrypted password from the memento if there is one, otherwise
	 * loads the password from the server's keystore.
	 */
	@Override
	protected void restorePassword(final MementoInterface memento) {
		// if the memento contains a password we keep it.
		String encryPassword = memento.getString(MailserverConfig.PROPERTY_PASSWORD, null);
		if (encryPassword == null) {
			setPassword(loadPassword());
		} else {
			setPassword(encrypter.decrypt(encryPassword));
		}
	}

	/**
	 * The password is not written to the memento but stored in the server's
	 * keystore.
	 */
	@Override
	protected void savePassword(final MementoInterface memento) {
		storePassword(getPassword());
	}

	private String loadPassword() {
		String pw = "";
		try {
			pw = keyStore.getPassword("mailPassword");
		} catch (final DynaTraceKeyStoreException e) {
			LOGGER.log(Level.SEVERE, "Error retrieving mailserver password from key-store for server.", e);
		}
		return pw;
	}

	private void storePassword(final String pw) {
		try {
			keyStore.addPassword("mailPassword", pw);
		} catch (final DynaTraceKeyStoreException e) {
			LOGGER.log(Level.SEVERE, "Error adding mailserver password to key-store for server.", e);
		}
	}
}

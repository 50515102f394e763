package com.dynatrace.diagnostics.keystore;

import com.dynatrace.diagnostics.sdk.osgi.Platform;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler for the Collector key store. Provides all methods needed for managing
 * password and certificate entries
 */
public class CollectorKeyStore extends DynatraceKeyStore {

	private static volatile CollectorKeyStore selfReference = null;
	public static final String PATH_TO_COLLECTOR = "/collector";
	public static final String PATH_TO_COLLECTOR_CONF = PATH_TO_COLLECTOR + File.separator + DEFAULT_KEYSTORE_PATH;

	/**
	 * Identifier for the Proxy password entry stored in the key store
	 */
	private static final String PROXY_PASSWORD_IDENTIFIER = "proxyPassword";

	private CollectorKeyStore(String rootPath) {
		super(new File(rootPath, DEFAULT_KEYSTORE_PATH));
	}

	private CollectorKeyStore() {
		super(new File(Platform.getRootPath(), DEFAULT_KEYSTORE_PATH));
	}

	/**
	 * Creates a new instance if no instance exists before.
	 *
	 * @return the newly created instance
	 * @throws DynaTraceKeyStoreException
	 *             if an instance already exists
	 */
	public static synchronized CollectorKeyStore createInstance(String rootPath) throws DynaTraceKeyStoreException {
		// Only one instance per process; a repeated call fails instead of returning the existing
		// one.
		if (selfReference != null) {
			throw new DynaTraceKeyStoreException("key store has already been initialized.");
		}
		// A null rootPath falls back to the platform root directory, which must already contain
		// the conf directory.
		selfReference = (rootPath == null ?  new CollectorKeyStore() : new CollectorKeyStore(rootPath));
		return selfReference;
	}

	/**
	 * Creates a new instance in Test Env.
	 * 
	 * @return Instance of CollectorKeyStore.
	 * @throws DynaTraceKeyStoreException
	 */
	public static synchronized CollectorKeyStore createInstanceForTest() throws DynaTraceKeyStoreException {
		// This returns an existing instance unchanged, even one created for production.
		if (selfReference == null) {
			selfReference =  new CollectorKeyStore(Platform.getRootPathWithTemporaryFallback(DEFAULT_KEYSTORE_PATH));
		}
		return selfReference;
	}

	/**
	 * Always creates a new instance
	 * 
	 * @return Instance of CollectorKeyStore.
	 * @throws DynaTraceKeyStoreException
	 */
	public static synchronized CollectorKeyStore createNewInstanceForTest() throws DynaTraceKeyStoreException {
		// This replaces any existing instance. Holders of the old one keep using it.
		selfReference =  new CollectorKeyStore(Platform.getRootPathWithTemporaryFallback(DEFAULT_KEYSTORE_PATH));
		return selfReference;
	}

	/**
	 * Get the Keystore
	 * 
	 * @return Instance of CollectorKeyStore
	 * @throws DynaTraceKeyStoreException
	 */
	public static CollectorKeyStore getInstance() throws DynaTraceKeyStoreException {
		// createInstance or a test factory must run first.
		if (selfReference == null) {
			throw new DynaTraceKeyStoreException("key store was not initialized.");
		}
		return selfReference;
	}

	/**
	 * Only for test.
	 * 
	 * @return Instance of CollectorKeyStore.
	 * @throws DynaTraceKeyStoreException
	 */
	public static CollectorKeyStore getInstanceForTest() throws DynaTraceKeyStoreException {
		if (selfReference == null) {
			throw new DynaTraceKeyStoreException("key store was not initialized.");
		}
		return selfReference;
	}

	/**
	 * A null or empty proxy password removes the entry instead of storing it, because addPassword
	 * treats it as a delete.
	 */
	public synchronized void addProxyPasswordEntry(String proxyPassword) throws DynaTraceKeyStoreException {
		addPassword(PROXY_PASSWORD_IDENTIFIER, proxyPassword);
	}

	public synchronized void removeProxyPasswordEntry() throws DynaTraceKeyStoreException {
		removePassword(PROXY_PASSWORD_IDENTIFIER);
	}

	public synchronized String getProxyPasswordEntry() throws DynaTraceKeyStoreException {
		// Returns "" when no proxy password is stored.
		return getPassword(PROXY_PASSWORD_IDENTIFIER);
	}

	@Override
	protected String getKeyStoreDefaultMasterKey() {
		// The default master key is read from this password entry on each call. Changing that
		// value makes existing keystore files unreadable.
		return PasswordKeyStore.createInstance(null).getPassword("dtKeyStoreDefaultMasterPassword");
	}

	@Override
	protected String getDynatraceSaltBackupFile() {
		// This yields ".dt_keystore.salt.bkp", next to the live salt file.
		return "." + getDynatraceSaltFile() + ".bkp";
	}

	@Override
	protected String getDynatraceSaltFile() {
		return "dt_keystore.salt";
	}

	@Override
	protected String getDynatraceBksBackupFile() {
		return "." + getDynatraceBksFile() + ".bkp";
	}

	@Override
	protected String getDynatraceBksFile() {
		return "dt_keystore.bks";
	}

	@Override
	protected Map<File, File> getListOfFilesWithAccordingBackupFiles() {
		Map<File, File> files = new HashMap<File, File>();
		files.put(new File(this.keyStorePath, getDynatraceBksFile()), new File(this.keyStorePath, getDynatraceBksBackupFile()));
		files.put(new File(this.keyStorePath, getDynatraceSaltFile()), new File(this.keyStorePath, getDynatraceSaltBackupFile()));
		return files;
	}
}

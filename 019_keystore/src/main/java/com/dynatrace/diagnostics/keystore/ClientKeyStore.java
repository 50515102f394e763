/*
 * Holds the client's single keystore instance, whose files live in the conf directory under a
 * given root path or under the platform root. The superclass constructor calls the file-name
 * methods here to find the keystore and salt files and their hidden backups, and restores or
 * creates them when missing. A private key received from a server is stored under that server's
 * "host:port" alias, and each keystore open uses a master password looked up through
 * PasswordKeyStore.
 */
package com.dynatrace.diagnostics.keystore;

import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.sdk.osgi.Platform;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler for the key store, singleton. Attention: this class should not be used
 * directly
 */
public class ClientKeyStore extends DynatraceKeyStore {

	/**
	 * Backup names wrap the file name, e.g. "dt_keystore.bks" becomes ".dt_keystore.bks.bkp".
	 */
	private static final String BKP_PREFIX = ".";
	private static final String BKP_POSTFIX = ".bkp";
	
	/**
	 * These are compile-time constants, so they already have their values when the superclass
	 * constructor calls the getters during construction.
	 */
	private static final String DT_KEYSTORE_BKS = "dt_keystore.bks";
	private static final String DT_KEYSTORE_SALT = "dt_keystore.salt";
	/**
	 * Volatile so that getInstance, which is not synchronized, sees an instance set by the
	 * synchronized factory methods.
	 */
	private static volatile ClientKeyStore selfReference = null;

	public static final String PATH_TO_CLIENT = File.separator + "client";
	public static final String PATH_TO_CLIENT_CONF = PATH_TO_CLIENT + File.separator + DEFAULT_KEYSTORE_PATH; 

	private ClientKeyStore(String rootPath) {
		super(new File(rootPath, DEFAULT_KEYSTORE_PATH));
	}

	private ClientKeyStore() {
		super(new File(Platform.getRootPath(), DEFAULT_KEYSTORE_PATH));
	}

	/**
	 * Creates a new instance if no instance exists before.
	 * 
	 * @return the newly created instance
	 * @throws DynaTraceKeyStoreException
	 *             if an instance already exists
	 */
	public static synchronized ClientKeyStore createInstance(String rootPath) throws DynaTraceKeyStoreException {
		if (selfReference != null) {
			throw new DynaTraceKeyStoreException("key store has already been initialized.");
		}
		// A null root falls back to Platform.getRootPath(); either way the conf directory must
		// already exist, or the superclass constructor's directory check throws.
		selfReference = (rootPath == null ? new ClientKeyStore() : new ClientKeyStore(rootPath));
		return selfReference;
	}

	public static ClientKeyStore getInstance() throws DynaTraceKeyStoreException {
		if (selfReference == null) {
			throw new DynaTraceKeyStoreException("key store was not initialized.");
		}
		return selfReference;
	}

	/*
	 * Don't use this method; it isn't intended for productive use.
	 */
	public static void destroyInstance() {
		// Clears the reference without touching any files, so the next createInstance builds a
		// fresh instance.
		selfReference = null;
	}

	public static ClientKeyStore getInstanceForTest() throws DynaTraceKeyStoreException {
		if (selfReference == null) {
			throw new DynaTraceKeyStoreException("key store was not initialized.");
		}
		return selfReference;
	}

	public static synchronized ClientKeyStore createInstanceForTest() throws DynaTraceKeyStoreException {
		// Unlike createInstance, this returns an existing instance instead of throwing.
		if(selfReference == null) {
			selfReference = new ClientKeyStore(Platform.getRootPathWithTemporaryFallback(DEFAULT_KEYSTORE_PATH));
		}
		return selfReference;
	}

	public static synchronized ClientKeyStore createNewInstanceForTest() throws DynaTraceKeyStoreException {
		// Replaces any existing instance unconditionally.
		selfReference = new ClientKeyStore(Platform.getRootPathWithTemporaryFallback(DEFAULT_KEYSTORE_PATH));
		return selfReference;
	}

	/**
	 * Stores the private key a server deployed to this client, under "host:port" of that server.
	 */
	public void clientPrivateKeyReceived(DynaTracePrivateKeyEntry entry, String serverHost, int serverPort) throws DynaTraceKeyStoreException {
		addPrivateKeyEntry(new DynaTracePrivateKeyEntry(getServerAlias(serverHost, serverPort), entry.getKey(), entry.getCertChain()));
	}

	private static String getServerAlias(String serverHost, int serverPort) {
		return serverHost + ":" + serverPort;
	}

	@Override
	protected String getKeyStoreDefaultMasterKey() {
		// Runs on each keystore open, so the password is looked up again every time instead of
		// being kept here.
		PasswordKeyStore passwordKeyStore = PasswordKeyStore.createInstance(null);
		return passwordKeyStore.getPassword("dtKeyStoreDefaultMasterPassword");
	}

	@Override
	protected String getDynatraceSaltBackupFile() {
		return BKP_PREFIX + getDynatraceSaltFile() + BKP_POSTFIX;
	}

	@Override
	protected String getDynatraceSaltFile() {
		return DT_KEYSTORE_SALT;
	}

	@Override
	protected String getDynatraceBksBackupFile() {
		return BKP_PREFIX + getDynatraceBksFile() + BKP_POSTFIX;
	}

	@Override
	protected String getDynatraceBksFile() {
		return DT_KEYSTORE_BKS;
	}

	@Override
	protected Map<File, File> getListOfFilesWithAccordingBackupFiles() {
		Map<File, File> files = new HashMap<File, File>();
		// Relies on keyStorePath, which the superclass sets before calling this method; keys are
		// the live files and values their backups.
		files.put(new File(this.keyStorePath, getDynatraceBksFile()), new File(this.keyStorePath, getDynatraceBksBackupFile()));
		files.put(new File(this.keyStorePath, getDynatraceSaltFile()), new File(this.keyStorePath, getDynatraceSaltBackupFile()));
		return files;
	}
}

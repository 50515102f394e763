package com.dynatrace.diagnostics.keystore;

import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.sdk.osgi.Platform;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ServerKeyStore extends DynatraceKeyStore {

	private static final String BKP_PREFIX = ".";
	private static final String BKP_POSTFIX = ".bkp";
	
	private static final String DT_KEYSTORE_BKS = "dt_keystore.bks";
	private static final String DT_KEYSTORE_SALT = "dt_keystore.salt";
	
	private static volatile ServerKeyStore selfReference = null;
	
	public static final String PATH_TO_SERVER = File.separator + "server";
	public static final String PATH_TO_SERVER_CONF = PATH_TO_SERVER + File.separator + DEFAULT_KEYSTORE_PATH;
	
	public static final String MAIL_PASSWORD_IDENTIFIER = "mailPassword";
	public static final String GOMEZ_CONVERGENCE_PASSWORD_IDENTIFIER = "gomezConvergencePassword";
	public static final String REPOSITORY_PASSWORD_IDENTIFIER = "repositoryPassword";
	public static final String WEBSTART_PROXY_PASSWORD_IDENTIFIER = "webstartProxyPassword";
	public static final String BT_EXPORT_PASSWORD_IDENTIFIER = "btExportPassword";	
	public static final String LOCAL_COLLECTOR_PROXY_PASSWORD_IDENTIFIER = "proxyPassword";
	
	/** alias of the private key the user selected for the server's SSL connections */
	public static final String USER_SELECTED_PRIVATE_KEY_ALIAS = "dtserver";

	/** Whether the server may hand its private key to the analysis server, on unless switched off */
	private static final DebugFlagUtils.DebugFlag ALLOW_PRIVATE_KEY_DEPLOYMENT = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.allowPrivateKeyDeployment", true);

	private ServerKeyStore(final String rootPath) {
		super(new File(rootPath, DynatraceKeyStore.DEFAULT_KEYSTORE_PATH));
	}
	
	private ServerKeyStore() {
		super(new File(Platform.getRootPath(), DEFAULT_KEYSTORE_PATH));
	}
	
	public static synchronized ServerKeyStore createInstance(final String rootPath) throws DynaTraceKeyStoreException {
		if(selfReference != null) {
			throw new DynaTraceKeyStoreException("key store has already been initialized.");
		}
		selfReference = rootPath == null ? new ServerKeyStore() : new ServerKeyStore(rootPath);
		return selfReference;
	}
	public static ServerKeyStore getInstance() throws DynaTraceKeyStoreException {
		if(selfReference == null) {
			throw new DynaTraceKeyStoreException("key store was not initialized.");
		}
		return selfReference;
	}
	
	/**
	 * @return the instance, or null if none was created
	 */
	public static ServerKeyStore getInstanceWithNull() {
		return selfReference;
	}

	/**
	 * Replaces the instance with one whose files lie in the "conf" folder under the given root;
	 * the folder is created if missing.
	 */
	public static synchronized ServerKeyStore createTestInstance(final String rootPath) throws DynaTraceKeyStoreException {
		new File(rootPath, DEFAULT_KEYSTORE_PATH).mkdirs();
		selfReference = new ServerKeyStore(rootPath);
		return selfReference;
	}

	public static void destroyInstance() {
		selfReference = null;
	}
	
	/**
	 * WARNING! Only use for test purpose. For other cases use the normal constructor.
	 * 
	 * @return the already initialized instance of {@link ServerKeyStore}.
	 * @throws DynaTraceKeyStoreException if the key store was not initialized
	 */
	public static ServerKeyStore getInstanceForTest() throws DynaTraceKeyStoreException {
		if(selfReference == null) {
			throw new DynaTraceKeyStoreException("key store was not initialized.");
		}
		return selfReference;
	}
	
	public static synchronized ServerKeyStore createInstanceForTest() throws DynaTraceKeyStoreException {
		if(selfReference == null) {
			selfReference =  new ServerKeyStore(Platform.getRootPathWithTemporaryFallback(DEFAULT_KEYSTORE_PATH));
		}
		return selfReference;
	}
	
	public static synchronized ServerKeyStore createNewInstanceForTest() throws DynaTraceKeyStoreException {
		return selfReference =  new ServerKeyStore(Platform.getRootPathWithTemporaryFallback(DEFAULT_KEYSTORE_PATH));
	}
	
	/**
	 * @return the private key the user selected for the server, or null if none is stored
	 */
	public DynaTracePrivateKeyEntry getUserSelectedPrivateKey() throws DynaTraceKeyStoreException {
		return getPrivateKeyEntry(USER_SELECTED_PRIVATE_KEY_ALIAS);
	}

	public boolean allowPrivateKeyDeployment() {
		return ALLOW_PRIVATE_KEY_DEPLOYMENT.getValue();
	}

	/**
	 * The analysis server gets the key the user selected for the server, so that it can read what
	 * the server's key protects.
	 */
	public DynaTracePrivateKeyEntry getPrivateKeyToDeployToOOPAnalyzer() throws DynaTraceKeyStoreException {
		return getUserSelectedPrivateKey();
	}

	public boolean containsPrivateKeyEntryToDeployToOOPAnalyzer() throws DynaTraceKeyStoreException {
		return getPrivateKeyToDeployToOOPAnalyzer() != null;
	}

	@Override
	protected String getKeyStoreDefaultMasterKey() {
		// use the Password Key Store to store the ServerKeyStore's master key
		return PasswordKeyStore.createInstance(null).getPassword("dtKeyStoreDefaultMasterPassword");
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
		HashMap<File, File> files = new HashMap<File, File>();
		
		files.put(new File(keyStorePath, getDynatraceBksFile()),new File(keyStorePath, getDynatraceBksBackupFile()));
		files.put(new File(keyStorePath, getDynatraceSaltFile()),new File(keyStorePath, getDynatraceSaltBackupFile()));
		
		return files;
	}
}

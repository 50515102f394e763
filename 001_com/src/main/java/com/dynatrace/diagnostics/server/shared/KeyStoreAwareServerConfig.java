/*
 * Builds server configurations whose passwords are kept in a DynatraceKeyStore instead of the
 * memento. The static createDefault overloads fall back to Platform.getRootPath() when no path is
 * given and to the shared ServerKeyStore.getInstance() when no key store is given, then fill in
 * the default name, ID and domain. The sub-configuration factory overrides pass the same
 * serverKeyStore to their key-store-aware counterparts, except the local collector config, which
 * takes only a working directory. The webstart proxy password is written to the key store on save
 * and read back from it on restore.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.global.configuration.CollectorConfig;
import com.dynatrace.diagnostics.global.configuration.GomezConvergenceConfig;
import com.dynatrace.diagnostics.global.configuration.KeyStoreAwareGomezConvergenceConfig;
import com.dynatrace.diagnostics.global.configuration.KeyStoreAwareSyntheticMonitoringConfig;
import com.dynatrace.diagnostics.global.configuration.KeystoreAwareLocalCollectorConfig;
import com.dynatrace.diagnostics.global.configuration.SyntheticMonitoringConfig;
import com.dynatrace.diagnostics.keystore.DynatraceKeyStore;
import com.dynatrace.diagnostics.keystore.DynaTraceKeyStoreException;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.osgi.Platform;
import com.dynatrace.diagnostics.server.interfaces.KeyStoreAwareServerBtExportConfig;
import com.dynatrace.diagnostics.server.interfaces.KeyStoreAwareServerLicensingConfig;
import com.dynatrace.diagnostics.server.interfaces.ServerBtExportConfig;
import com.dynatrace.diagnostics.server.interfaces.ServerLicensingConfig;
import com.dynatrace.diagnostics.server.shared.email.KeyStoreAwareMailserverConfig;
import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;
import com.dynatrace.diagnostics.server.shared.util.AbstractAnalysisStreamConfig;
import com.dynatrace.diagnostics.server.shared.util.KeyStoreAwareAnalysisStreamConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

public class KeyStoreAwareServerConfig extends ServerConfig {

	private static final long serialVersionUID = 6390028484515689336L;
	private static final Logger logger = Logger.getLogger(KeyStoreAwareServerConfig.class.getName());

	private static final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugKeyStore", false);

	/**
	 * Called only by createInstanceForCopy in this class; Validate.notNull throws
	 * NullPointerException for a null store, but only after super(keyStore) has already run with
	 * it, because the super call has to come first.
	 */
	private KeyStoreAwareServerConfig(final DynatraceKeyStore keyStore) {
		super(keyStore);
		Validate.notNull(keyStore);
	}

	/**
	 * Shared by the public constructor and createDefault; the message is logged only while
	 * debugFlag is on, and it defaults to false.
	 */
	private KeyStoreAwareServerConfig(final String installationPath, final DynatraceKeyStore serverKeyStore) {
		super(installationPath, serverKeyStore);
		Validate.notNull(serverKeyStore);

		if (debugFlag.getValue()) logger.log(Level.INFO, "KeyStoreAwareServerConfig was created with path: " + installationPath
				+ "/" + DynatraceKeyStore.DEFAULT_KEYSTORE_PATH);
	}

	public KeyStoreAwareServerConfig(final String installationPath) {
		// Uses the process-wide ServerKeyStore instance, so every config built this way shares one
		// store.
		this(installationPath, ServerKeyStore.getInstance());
		if (debugFlag.getValue()) logger.log(Level.INFO, "KeyStoreAwareServerConfig was created with path: " + installationPath
				+ "/" + DynatraceKeyStore.DEFAULT_KEYSTORE_PATH);
	}

	/**
	 * Builds the config, then fills in its defaults; callers get a ready-to-use object rather than
	 * a bare constructor result.
	 */
	public static KeyStoreAwareServerConfig createDefault(final String installationPath, final DynatraceKeyStore serverKeyStore) {
		KeyStoreAwareServerConfig serverConfig = new KeyStoreAwareServerConfig(installationPath, serverKeyStore);
		serverConfig.setServerName(serverConfig.getDefaultServerName());
		serverConfig.setServerID(serverConfig.getDefaultServerID());
		serverConfig.setFQDN(getDefaultFullyQualifiedDomainName());
		// The tunnel address is read back from the FQDN set on the line above, so these two calls
		// must stay in this order.
		serverConfig.setTunnelAddressForWebstart(serverConfig.getFullyQualifiedDomainName());
		return serverConfig;
	}

	public static KeyStoreAwareServerConfig createDefault(final String installationPath) {
		return createDefault(installationPath, ServerKeyStore.getInstance());
	}

	/**
	 * Declared to return ServerConfig, but the object is still a KeyStoreAwareServerConfig built
	 * from the root path and the shared key store.
	 */
	public static ServerConfig createDefault() {
		return createDefault(Platform.getRootPath());
	}

	public static ServerConfig createDefault(final DynatraceKeyStore serverKeyStore) {
		return createDefault(Platform.getRootPath(), serverKeyStore);
	}

	/**
	 * Test helper: a test key store is created only when no instance exists yet, so an existing
	 * store is reused as is.
	 */
	public static ServerConfig createDefaultForTest(final String installationPath) {
		// creates a test key store if none exists yet
		if (ServerKeyStore.getInstanceWithNull() == null) {
			ServerKeyStore.createTestInstance(installationPath);
		}
		// The server path is joined by plain string concatenation, with no separator added.
		return createDefault(installationPath + ServerKeyStore.PATH_TO_SERVER);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The copy gets the same key store object as this config, and it skips the path
		// constructor and its debug logging.
		return new KeyStoreAwareServerConfig(serverKeyStore);
	}

	/**
	 * @return new instance of {@link KeyStoreAwareMailserverConfig}
	 */
	@Override
	protected MailserverConfig createMailserverConfig() {
		return KeyStoreAwareMailserverConfig.createDefault(serverKeyStore);
	}

	/**
	 * @return new instance of {@link KeyStoreAwareGomezConvergenceConfig}
	 */
	@Override
	protected GomezConvergenceConfig createGomezConvergenceConfig() {
		return KeyStoreAwareGomezConvergenceConfig.createDefault(serverKeyStore);
	}

	/**
	 * @return new instance of {@link KeyStoreAwareSyntheticMonitoringConfig}
	 */
	@Override
	protected SyntheticMonitoringConfig createSyntheticMonitoringConfig() {
		return KeyStoreAwareSyntheticMonitoringConfig.createDefault(serverKeyStore);
	}

	/**
	 * @return new instance of {@link KeyStoreAwareServerBtExportConfig}
	 */
	@Override
	protected ServerBtExportConfig createServerBtExportConfig() {
		return KeyStoreAwareServerBtExportConfig.createDefault(serverKeyStore);
	}

	/**
	 * @return new instance of {@link KeyStoreAwareServerLicensingConfig}
	 */
	@Override
	protected ServerLicensingConfig createServerLicensingConfig() {
		return KeyStoreAwareServerLicensingConfig.createDefault(serverKeyStore);
	}

	/**
	 * @return new instance of {@link KeyStoreAwareAnalysisStreamConfig}
	 */
	@Override
	protected AbstractAnalysisStreamConfig createAnalysisStreamConfig() {
		return KeyStoreAwareAnalysisStreamConfig.createDefault(serverKeyStore);
	}

	/**
	 * @param workingDirectory collector working directory
	 * @return new instance of {@link KeystoreAwareLocalCollectorConfig}
	 */
	@Override
	protected CollectorConfig createLocalCollectorConfig(final String workingDirectory) {
		// The collector config is the one sub-config here that is not given the key store.
		if (debugFlag.getValue()) logger.log(Level.INFO, "KeyStoreAwareCollectorConfig was created.");
		return new KeystoreAwareLocalCollectorConfig(workingDirectory);
	}

	/**
	 * Reads the webstart proxy password from the server key store.
	 *
	 * @return the stored password, or an empty string if it could not be read
	 */
	private String applyDtangPortProperty() {
		// Starts as the empty string, so a failed key-store read returns "" instead of propagating
		// the exception.
		String dtangPwd = "";
		try {
			// The key "webstartProxyPassword" must match the one used when the password is stored
			// below.
			dtangPwd = serverKeyStore.getPassword("webstartProxyPassword");
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error retrieving webstart proxy password from key-store for server.", e);
		}
		return dtangPwd;
	}

	/**
	 * Stores the webstart proxy password in the server key store.
	 */
	private void setInstanceName(String dtangPwd) {
		try {
			// A failed write is only logged, so saving the rest of the state still goes on.
			serverKeyStore.addPassword("webstartProxyPassword", dtangPwd);
		} catch (DynaTraceKeyStoreException e) {
			logger.log(Level.SEVERE, "Error adding webstart proxy password to key-store for server.", e);
		}
	}

	@Override
	protected void restoreProxyAuthPasswordForWebstart(MementoInterface memento) {
		// A null default tells a missing attribute apart from an empty password.
		final String proxyAuthPassword = memento.getString("proxyauthpassword", null);
		if (proxyAuthPassword == null) {
			// no password in the memento: read it from the key store
			setProxyAuthPasswordForWebstart(applyDtangPortProperty());
		} else {
			// An encrypted password in the memento takes precedence over the key store and is
			// decrypted with the inherited encrypter.
			setProxyAuthPasswordForWebstart(encrypter.decrypt(proxyAuthPassword));
		}
	}

	@Override
	protected void saveProxyAuthPasswordForWebstart(MementoInterface memento) {
		// The memento is not written, so a config saved here and later restored finds no
		// proxyauthpassword attribute and reads the password from the key store.
		setInstanceName(getProxyAuthPasswordForWebstart());
	}
}

/*
 * Holds export settings (an enabled flag, a target URL, an untrusted-SSL flag, optional user and
 * password authentication, and a bulk size) and persists them as memento type "serverexport". Each
 * public setter assigns its field and marks the object dirty only when the new value differs, so
 * writing back identical values leaves it clean. saveState and restoreValidatedState cover the
 * same keys in the same order. The password goes to the abstract savePassword and restorePassword
 * hooks, so subclasses decide how it is stored, and they also supply the instance used for copies.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import org.apache.commons.lang3.StringUtils;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public abstract class ServerBtExportConfig extends AbstractEditableConfig {
	
	public static final String MEMENTO_TYPE_ID = "serverexport";
	
	/**
	 * Memento keys; restoreValidatedState must read back exactly the strings saveState writes, so
	 * renaming one loses that value on restore.
	 */
	private static final String PROPERTY_EXPORT_ENABLED = "exportEnabled";
	private static final String PROPERTY_EXPORT_URL = "exportUrl";
	private static final String PROPERTY_EXPORT_UNTRUSTED_SSL = "exportUntrustedSSL";
	private static final String PROPERTY_EXPORT_AUTHENTICATION_ENABLED = "exportAuthenticationEnabled";
	private static final String PROPERTY_EXPORT_AUTHENTICATION_USER = "exportAuthenticationUser";
	/**
	 * Only the password key is protected, so the subclass savePassword and restorePassword hooks
	 * can use it.
	 */
	protected static final String PROPERTY_EXPORT_AUTHENTICATION_PASSWORD = "exportAuthenticationPassword";
	private static final String PROPERTY_EXPORT_BULK_SIZE = "exportBulkSize";
	
	@IgnoredBySerializers("ANY")
	protected transient DesEncrypter encrypter = DesEncrypter.getInstance();
	
	private boolean exportEnabled;
	private String url;
	private boolean allowUntrustedSSL;
	private boolean useAuthentication;
	private String authenticationUser;
	private String authenticationPassword;
	/**
	 * No range check is made anywhere, so any int, including zero or a negative value, is stored
	 * as given.
	 */
	private int bulkSize;
	


	/**
	 * Defaults: export disabled, empty URL, user and password, untrusted SSL and authentication
	 * off, bulk size 100.
	 */
	public ServerBtExportConfig() {
		this(false, "", false, false, "", "", 100);
	}
	
	public ServerBtExportConfig(boolean exportEnabled, String url, boolean allowUntrustedSSL, boolean useAuthentication, 
			String authenticationUser, String authenticationPassword, int bulkSize) {
		this.exportEnabled = exportEnabled;
		this.url = url;
		this.allowUntrustedSSL = allowUntrustedSSL;
		this.useAuthentication = useAuthentication;
		this.authenticationUser = authenticationUser;
		this.authenticationPassword = authenticationPassword;
		this.bulkSize = bulkSize;
	}

	/**
	 * Copies every field straight from another config, without touching the dirty flag. A null
	 * source returns early and leaves Java defaults (false, null URL, user and password, bulk size
	 * 0), not the empty strings and 100 of the no-argument constructor.
	 */
	public ServerBtExportConfig(ServerBtExportConfig serverConfig) {
		if (serverConfig == null) return;

		this.allowUntrustedSSL = serverConfig.allowUntrustedSSL;
		this.authenticationPassword = serverConfig.authenticationPassword;
		this.authenticationUser = serverConfig.authenticationUser;
		this.bulkSize = serverConfig.bulkSize;
		this.exportEnabled = serverConfig.exportEnabled;
		this.url = serverConfig.url;
		this.useAuthentication = serverConfig.useAuthentication;
	}

	public boolean isExportEnabled() {
		return exportEnabled;
	}
	
	public void setExportEnabled(boolean exportEnabled) {
		if (this.exportEnabled != exportEnabled) {
			this.exportEnabled = exportEnabled;
			setDirty(true);
		}
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		// StringUtils.equals is null-safe, so null to null counts as unchanged, while null to ""
		// counts as a change and sets dirty.
		if (!StringUtils.equals(this.url, url)) {
			this.url = url;
			setDirty(true);
		}
	}
	
	public boolean isAllowUntrustedSSL() {
		return allowUntrustedSSL;
	}
	
	public void setAllowUntrustedSSL(boolean ignoreInvalidSSLCertificate) {
		if (this.allowUntrustedSSL != ignoreInvalidSSLCertificate) {
			this.allowUntrustedSSL = ignoreInvalidSSLCertificate;
			setDirty(true);
		}
	}
	
	public boolean isUseAuthentication() {
		return useAuthentication;
	}
	
	public void setUseAuthentication(boolean useAuthentication) {
		// (!old) == new is true exactly when the new value differs from the old one, so this is
		// the same test as != in the other setters.
		if (!this.useAuthentication == useAuthentication) {
			this.useAuthentication = useAuthentication;
			setDirty(true);
		}
	}
	
	public String getAuthenticationUser() {
		return authenticationUser;
	}
	
	public void setAuthenticationUser(String authenticationUser) {
		if (!StringUtils.equals(this.authenticationUser, authenticationUser)) {
			this.authenticationUser = authenticationUser;
			setDirty(true);
		}
	}
	
	public String getAuthenticationPassword() {
		return authenticationPassword;
	}
	
	public void setAuthenticationPassword(String authenticationPassword) {
		if (!StringUtils.equals(this.authenticationPassword, authenticationPassword)) {
			this.authenticationPassword = authenticationPassword;
			setDirty(true);
		}
	}
	
	public int getBulkSize() {
		return bulkSize;
	}
	
	public void setBulkSize(int bulkSize) {
		if (this.bulkSize != bulkSize) {
			this.bulkSize = bulkSize;
			setDirty(true);
		}
	}
	
	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	/**
	 * Passes the current value as the default for each key and applies the result through the
	 * public setter, so each setter marks dirty only for a value that differs. Example: current
	 * bulk size 100 and stored 500 gives 500 and dirty; stored 100 leaves the object clean.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		setExportEnabled(memento.getBoolean(PROPERTY_EXPORT_ENABLED, isExportEnabled()));
		setUrl(memento.getString(PROPERTY_EXPORT_URL, getUrl()));
		setAllowUntrustedSSL(memento.getBoolean(PROPERTY_EXPORT_UNTRUSTED_SSL, isAllowUntrustedSSL()));
		setUseAuthentication(memento.getBoolean(PROPERTY_EXPORT_AUTHENTICATION_ENABLED, isUseAuthentication()));
		setAuthenticationUser(memento.getString(PROPERTY_EXPORT_AUTHENTICATION_USER, getAuthenticationUser()));
		// The subclass restores the password between the user and the bulk size, matching where
		// savePassword runs in saveState.
		restorePassword(memento);
		setBulkSize(memento.getInteger(PROPERTY_EXPORT_BULK_SIZE, getBulkSize()));
	}

	/**
	 * Writes the plain settings verbatim under their keys; the stored form of the password depends
	 * on the subclass's savePassword.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putBoolean(PROPERTY_EXPORT_ENABLED, isExportEnabled());
		memento.putString(PROPERTY_EXPORT_URL, getUrl());
		memento.putBoolean(PROPERTY_EXPORT_UNTRUSTED_SSL, isAllowUntrustedSSL());
		memento.putBoolean(PROPERTY_EXPORT_AUTHENTICATION_ENABLED, isUseAuthentication());
		memento.putString(PROPERTY_EXPORT_AUTHENTICATION_USER, getAuthenticationUser());
		savePassword(memento);
		memento.putInteger(PROPERTY_EXPORT_BULK_SIZE, getBulkSize());
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	/**
	 * Saves the password in the memento.
	 * @param memento The memento to save the password to
	 */
	protected abstract void savePassword(MementoInterface memento);

	/**
	 * Restores the password from the memento.
	 * @param memento The memento to restore the password from
	 */
	protected abstract void restorePassword(MementoInterface memento);


	/**
	 * Subclasses return the fresh instance that serves as the copy target.
	 */
	@Override
	protected abstract AbstractStatefulObject createInstanceForCopy();
}

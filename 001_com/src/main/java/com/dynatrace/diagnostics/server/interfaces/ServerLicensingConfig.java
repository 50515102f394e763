/*
 * Holds online proxy settings (an enabled flag, host, port, and optional authentication user and
 * password) and persists them as memento type "license". Setters assign and mark the object dirty
 * only when the value differs. The copy constructor copies all six fields without touching the
 * dirty state. saveState and restoreValidatedState cover the same keys in the same order. The
 * password is handed to the abstract savePassword and restorePassword hooks, and subclasses also
 * create the copy instances.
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

import org.apache.commons.lang3.StringUtils;

public abstract class ServerLicensingConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "license";

	private static final String PROPERTY_ONLINE_PROXY_ENABLED = "onlineproxyenabled";
	private static final String PROPERTY_ONLINE_PROXY_HOST = "onlineproxyhost";
	private static final String PROPERTY_ONLINE_PROXY_PORT = "onlineproxyport";
	private static final String PROPERTY_ONLINE_PROXY_AUTH_ENABLED = "onlineproxyauthenabled";
	private static final String PROPERTY_ONLINE_PROXY_AUTH_USER = "onlineproxyauthusername";
	/**
	 * Both password keys are protected for the subclass hooks; nothing in this class reads or
	 * writes them.
	 */
	protected static final String PROPERTY_ONLINE_PROXY_AUTH_PASSWORD = "onlineproxyauthpassword";
	protected static final String PROPERTY_ONLINE_PROXY_AUTH_PASSWORD_ENC = "onlineproxyauthpasswordenc";

	@IgnoredBySerializers("ANY")
	protected transient DesEncrypter encrypter = DesEncrypter.getInstance();

	/**
	 * Defaults: proxy and authentication off, empty host, user and password, port -1.
	 */
	private boolean onlineProxyEnabled = false;
	private String onlineProxyHost = "";
	private int onlineProxyPort = -1;
	private boolean onlineProxyAuthEnabled = false;
	private String onlineProxyAuthUser = "";
	private String onlineProxyAuthPass = "";

	public ServerLicensingConfig() {
	}

	public ServerLicensingConfig(ServerLicensingConfig config) {
		// A null source returns early and leaves the field-initializer defaults (false, "", -1).
		if(config == null) return;

		onlineProxyEnabled = config.onlineProxyEnabled;
		onlineProxyHost = config.onlineProxyHost;
		onlineProxyPort = config.onlineProxyPort;
		onlineProxyAuthEnabled = config.onlineProxyAuthEnabled;
		onlineProxyAuthUser = config.onlineProxyAuthUser;
		onlineProxyAuthPass = config.onlineProxyAuthPass;
	}

	public boolean isOnlineProxyEnabled() {
		return onlineProxyEnabled;
	}

	public void setOnlineProxyEnabled(boolean onlineProxyEnabled) {
		if (this.onlineProxyEnabled != onlineProxyEnabled) {
			this.onlineProxyEnabled = onlineProxyEnabled;
			setDirty(true);
		}
	}

	public String getOnlineProxyHost() {
		return onlineProxyHost;
	}

	public void setOnlineProxyHost(String onlineProxyHost) {
		if (!StringUtils.equals(this.onlineProxyHost, onlineProxyHost)) {
			this.onlineProxyHost = onlineProxyHost;
			setDirty(true);
		}
	}

	public int getOnlineProxyPort() {
		return onlineProxyPort;
	}

	/**
	 * No range check is made, so any int, including the -1 default, is accepted.
	 */
	public void setOnlineProxyPort(int onlineProxyPort) {
		if (this.onlineProxyPort != onlineProxyPort) {
			this.onlineProxyPort = onlineProxyPort;
			setDirty(true);
		}
	}

	public boolean isOnlineProxyAuthEnabled() {
		return onlineProxyAuthEnabled;
	}

	public void setOnlineProxyAuthEnabled(boolean onlineProxyAuthEnabled) {
		// (!old) == new is true exactly when the values differ, the same test as != elsewhere.
		if (!this.onlineProxyAuthEnabled == onlineProxyAuthEnabled) {
			this.onlineProxyAuthEnabled = onlineProxyAuthEnabled;
			setDirty(true);
		}
	}

	public String getOnlineProxyAuthUser() {
		return onlineProxyAuthUser;
	}

	public void setOnlineProxyAuthUser(String onlineProxyAuthUser) {
		if (!StringUtils.equals(this.onlineProxyAuthUser, onlineProxyAuthUser)) {
			this.onlineProxyAuthUser = onlineProxyAuthUser;
			setDirty(true);
		}
	}

	public String getOnlineProxyAuthPass() {
		return onlineProxyAuthPass;
	}

	/**
	 * Sets onlineProxyAuthPass, the value getOnlineProxyAuthPass returns. StringUtils.equals
	 * treats two nulls as equal, so dirty is set only on a real change.
	 */
	public void setAuthenticationPassword(String authenticationPassword) {
		if (!StringUtils.equals(this.onlineProxyAuthPass, authenticationPassword)) {
			this.onlineProxyAuthPass = authenticationPassword;
			setDirty(true);
		}
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	/**
	 * Each key falls back to the current value and goes through its setter, so only changed values
	 * mark the object dirty. Example: stored port 8080 over the current -1 sets 8080 and dirty,
	 * while a memento without a port key keeps -1.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		setOnlineProxyEnabled(memento.getBoolean(PROPERTY_ONLINE_PROXY_ENABLED, isOnlineProxyEnabled()));
		setOnlineProxyHost(memento.getString(PROPERTY_ONLINE_PROXY_HOST, getOnlineProxyHost()));
		setOnlineProxyPort(memento.getInteger(PROPERTY_ONLINE_PROXY_PORT, getOnlineProxyPort()));
		setOnlineProxyAuthEnabled(memento.getBoolean(PROPERTY_ONLINE_PROXY_AUTH_ENABLED, isOnlineProxyAuthEnabled()));
		setOnlineProxyAuthUser(memento.getString(PROPERTY_ONLINE_PROXY_AUTH_USER, getOnlineProxyAuthUser()));
		// The password is restored last, matching the position of savePassword in saveState.
		restorePassword(memento);
	}

	/**
	 * Host, port and user are written verbatim, without validation.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putBoolean(PROPERTY_ONLINE_PROXY_ENABLED, isOnlineProxyEnabled());
		memento.putString(PROPERTY_ONLINE_PROXY_HOST, getOnlineProxyHost());
		memento.putInteger(PROPERTY_ONLINE_PROXY_PORT, getOnlineProxyPort());
		memento.putBoolean(PROPERTY_ONLINE_PROXY_AUTH_ENABLED, isOnlineProxyAuthEnabled());
		memento.putString(PROPERTY_ONLINE_PROXY_AUTH_USER, getOnlineProxyAuthUser());
		savePassword(memento);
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


	@Override
	protected abstract AbstractStatefulObject createInstanceForCopy();
}

/*
 * Keeps the settings of an external integration as an editable config backed by a memento: an
 * enable flag, a URL, an account, a user name, a password, a connection timeout and a numeric
 * server id. The string setters turn null into an empty string and mark the config dirty only when
 * the value changes. Storing the password is left to subclasses through savePassword and
 * restorePassword, which the memento methods call between the user name and the server id. The
 * connection timeout is not written to the memento, so it survives only in memory and through the
 * copy constructor.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.util.Random;

public abstract class GomezConvergenceConfig extends AbstractEditableConfig implements SyntheticConfigInterface {

	public static final String MEMENTO_TYPE_ID = "gomezconvergenceconfig";

	private static final String integrationEnabledKey = "integrationenabled";
	private static final String urlKey = "url";
	private static final String accountIdKey = "accountid";
	private static final String usernameKey = "username";
	protected static final String PROPERTY_GOMEZ_PASSWORD = "password";
	private static final String convergenceServerIdKey = "convergenceserverid";

	@IgnoredBySerializers("ANY")
	protected transient DesEncrypter encrypter = DesEncrypter.getInstance();

	public static final int DEFAULT_CONNECTION_TIMEOUT = 10_000;
	public static final String DEFAULT_URL = Messages.GomezConvergenceConfig_DEFAULT_URL;

	private boolean integrationEnabled = false;
	private String url = DEFAULT_URL;
	private String accountId = "";
	private String username = "";
	private String password = "";
	private int connectionTimeout = GomezConvergenceConfig.DEFAULT_CONNECTION_TIMEOUT;

	/**
	 * Unlike the other setters, this one does not mark the config dirty.
	 */
	public void setConnectionTimeout(int timeout) {
		this.connectionTimeout = timeout;
	}
	private int convergenceServerId = 0;

	public GomezConvergenceConfig() {
		// nothing to do, fields already initialized
	}

	public GomezConvergenceConfig(GomezConvergenceConfig source) {
		// A null source leaves every field at its default value.
		if (source == null) return;
		accountId = source.accountId;
		username = source.username;
		url = source.url;
		password = source.password;
		integrationEnabled = source.integrationEnabled;
		connectionTimeout = source.connectionTimeout;
		convergenceServerId = source.convergenceServerId;
		this.encrypter = source.encrypter;
		// The copy takes over the source's runtime revision and then increments it, so the copy
		// ends up ahead of its source.
		this.setRuntimeRevision( source.getRuntimeRevision() );
		this.incrementRuntimeRevision();
	}

	public boolean isIntegrationEnabled() {
		return integrationEnabled;
	}

	public void setIntegrationEnabled(boolean value) {
		boolean oldEnabled = integrationEnabled;
		integrationEnabled = value;
		if (oldEnabled != integrationEnabled) {
			setDirty(true);
		}
	}

	public String getUrl() {
		// A null or empty value falls back to DEFAULT_URL, so setUrl(null) stores an empty string
		// but getUrl returns the default.
		if(url == null || url.equals("")){ return DEFAULT_URL; }
		return url;
	}

	public void setUrl(String value) {
		String oldUrl = url;
		url = value;
		if (url == null) {
			url = "";
		}
		// The config is marked dirty only on a real change, so setting the same text twice leaves
		// the flag as it was.
		if (!oldUrl.equals(url)) {
			setDirty(true);
		}
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String value) {
		String oldAccountId = accountId;
		accountId = value;
		if (accountId == null) {
			accountId = "";
		}
		if (!oldAccountId.equals(accountId)) {
			setDirty(true);
		}
	}

	public String getUsername() {
		return username;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setUsername(String value) {
		String oldUsername = username;
		username = value;
		if (username == null) {
			username = "";
		}
		if (!oldUsername.equals(username)) {
			setDirty(true);
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		String oldPassword = password;
		password = value;
		if (password == null) {
			password = "";
		}
		if (!oldPassword.equals(password)) {
			setDirty(true);
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Saves the stateful object using the specified memento.
	 *
	 * @param memento
	 *            The memento used to save the stateful object.
	 * @param cache
	 *            The cache for saving state
	 */
	@Override
	public void saveState(MementoInterface memento,
			MementoCacheInterface cache) {
		memento.putBoolean(integrationEnabledKey, new Boolean(integrationEnabled));
		memento.putString(urlKey, url);
		memento.putString(accountIdKey, accountId);
		memento.putString(usernameKey, username);
		savePassword(memento);
		memento.putInteger(convergenceServerIdKey, convergenceServerId);
	}

	protected abstract void savePassword(MementoInterface memento);

	/**
	 * Restores a stateful object's state using the specified memento.
	 *
	 * @param memento
	 *            the memento used to restore the object's state.
	 * @param cache
	 *            the cache for restoring state
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface cache) {

		// Each missing key falls back to the field's initial default, except the password, which
		// restorePassword handles.
		integrationEnabled = memento.getBoolean(integrationEnabledKey, false);
		url = memento.getString(urlKey, DEFAULT_URL);
		accountId = memento.getString(accountIdKey, "");
		username = memento.getString(usernameKey, "");
		restorePassword(memento);
		convergenceServerId = memento.getInteger(convergenceServerIdKey, 0);
		// Zero marks an unset id, so a random one is drawn and the config is marked dirty so that
		// the new id gets saved. nextInt spans all int values, so an id can be negative.
		if (convergenceServerId == 0) {
			convergenceServerId = new Random().nextInt();
			setDirty(true);
		}
	}

	protected abstract void restorePassword(MementoInterface memento);

	@Override
	protected abstract AbstractStatefulObject createInstanceForCopy();

	public int getConvergenceServerId() {
		return convergenceServerId;
	}
}

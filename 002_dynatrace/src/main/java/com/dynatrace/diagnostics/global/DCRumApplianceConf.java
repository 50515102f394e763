/*
 * Holds the settings for connecting to one appliance and writes them to and reads them from a
 * memento under fixed keys. The auth mode starts as BASIC and enabled as true, and restoring keeps
 * the current value for any key the memento lacks. Equality and hash code use all five settings,
 * so two instances with the same settings count as one in hash-based collections.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Objects;

/**
 * The connection to one DC-RUM appliance: its address, the user and password to log in with,
 * how to authenticate, and whether it is used. Appliances with equal settings are equal.
 */
public class DCRumApplianceConf extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "applianceconfig";

	private static final String ADDRESS_KEY = "address";
	private static final String USER_KEY = "user";
	private static final String PASSWORD_KEY = "password";
	private static final String AUTH_MODE_KEY = "authmode";
	private static final String ENABLED_KEY = "enabled";

	/** how the client authenticates at the appliance */
	public enum AuthMode {
		BASIC, NTLM
	}

	private String address;
	private String user;
	private String password;
	/**
	 * Both defaults apply to the no-argument constructor; the four-argument constructor replaces
	 * the auth mode but leaves enabled true.
	 */
	private AuthMode authMode = AuthMode.BASIC;
	private boolean enabled = true;

	public DCRumApplianceConf() {
	}

	public DCRumApplianceConf(String address, String user, String password, AuthMode authMode) {
		this.address = address;
		this.user = user;
		this.password = password;
		this.authMode = authMode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public AuthMode getAuthMode() {
		return authMode;
	}

	public void setAuthMode(AuthMode authMode) {
		this.authMode = authMode;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(ADDRESS_KEY, address);
		memento.putString(USER_KEY, user);
		memento.putString(PASSWORD_KEY, password);
		// The mode is stored by its enum constant name, so renaming BASIC or NTLM would stop older
		// saved state from restoring.
		memento.putString(AUTH_MODE_KEY, authMode.name());
		memento.putBoolean(ENABLED_KEY, enabled);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		address = memento.getString(ADDRESS_KEY, address);
		user = memento.getString(USER_KEY, user);
		password = memento.getString(PASSWORD_KEY, password);
		// When the key is missing, the current mode's name is the fallback and the mode stays
		// unchanged; a stored name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		authMode = AuthMode.valueOf(memento.getString(AUTH_MODE_KEY, authMode.name()));
		enabled = memento.getBoolean(ENABLED_KEY, enabled);
	}

	@Override
	public DCRumApplianceConf clone() {
		return (DCRumApplianceConf) super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof check also rejects null, and it lets a subclass instance equal a base
		// instance with the same settings.
		if (!(obj instanceof DCRumApplianceConf)) {
			return false;
		}
		DCRumApplianceConf other = (DCRumApplianceConf) obj;
		return Objects.equals(address, other.address) && Objects.equals(user, other.user) && Objects.equals(password, other.password)
				&& authMode == other.authMode && enabled == other.enabled;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal appliances always share a hash
		// code.
		return Objects.hash(address, user, password, authMode, enabled);
	}
}

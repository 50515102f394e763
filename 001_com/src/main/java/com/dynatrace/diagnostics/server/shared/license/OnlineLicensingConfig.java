/*
 * Stores the user name and password for online licensing as an editable config persisted through
 * mementos under the type ID onlinelicense. Saving writes the user name as is and the password
 * through the shared DesEncrypter; restoring reads both keys back through the setters, which fire
 * property changes named after the same keys.
 */
package com.dynatrace.diagnostics.server.shared.license;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class OnlineLicensingConfig extends AbstractEditableConfig {
	
	public static final String MEMENTO_TYPE_ID = "onlinelicense";
    final static String userKey = "user";
    final static String passwordKey = "password";
	
	/**
	 * Kept out of serialization; each instance takes the shared encrypter when it is created.
	 */
	@IgnoredBySerializers({"ANY"})
	protected transient DesEncrypter encrypter = DesEncrypter.getInstance();
	
	private String userName;
	private String password;
	
	public OnlineLicensingConfig()  {
		super();
	}
	
	/**
	 * Copies the fields directly, so no property-change events fire.
	 */
	public OnlineLicensingConfig(OnlineLicensingConfig config)  {
        userName = config.getUserName();
        password = config.getPassword();
    }
	
	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		mi.putString(userKey, getUserName());
        mi.putString(passwordKey, encrypter.encrypt(getPassword()));
	}
	
    /**
     * A missing user key keeps the current user name. The dirty flag is cleared only after both
     * setters run, so it is reset last.
     */
    protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soci) {
		setUserName(mi.getString(userKey, getUserName()));
        setPassword(mi.getString(passwordKey, encrypter.decrypt(getPassword())));
        setDeepDirty(false);
    }
	
	@Override
	protected OnlineLicensingConfig createInstanceForCopy() {
		return new OnlineLicensingConfig();
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Returns the user name.
	 * 
	 * @return The user name.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Sets the user name.
	 * 
	 * @param userName The user name.
	 */
	public void setUserName(String userName) {
		String old = this.userName;
		this.userName = userName;
		firePropertyChange(userKey, old, this.userName);
	}

	/**
	 * Returns the password.
	 * 
	 * @return The password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the password.
	 * 
	 * @param password The password.
	 */
	public void setPassword(String password) {
		String old = this.password;
		this.password = password;
		firePropertyChange(passwordKey, old, this.password);
	}

}

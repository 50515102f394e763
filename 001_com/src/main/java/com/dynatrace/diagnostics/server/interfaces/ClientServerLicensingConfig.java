/*
 * Subclass of ServerLicensingConfig that writes the online proxy password into mementos encrypted
 * under the key onlineproxyauthpasswordenc and decrypts it on restore.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * Specialized version of ServerLicensingConfig, to be used on client/server communication where we need to handle mementos
 */
public class ClientServerLicensingConfig extends ServerLicensingConfig{

	public ClientServerLicensingConfig() {
		super();
	}
	
	public ClientServerLicensingConfig(ServerLicensingConfig other) {
		super(other);
	}

	@Override
	protected void savePassword(MementoInterface memento) {
		memento.putString("onlineproxyauthpasswordenc", encrypter.encrypt(getOnlineProxyAuthPass()));
	}

	@Override
	protected void restorePassword(MementoInterface memento) {
		String encryptedPassword = memento.getString("onlineproxyauthpasswordenc", getOnlineProxyAuthPass());
		setAuthenticationPassword(encrypter.decrypt(encryptedPassword));
	}
	
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Copies stay of this subclass, so they keep the encrypted password handling.
		return new ClientServerLicensingConfig();
	}
}

package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * The synthetic monitoring integration settings as the client holds them: the password is held
 * in plain form in memory and stored encrypted.
 */
public class ClientGomezConvergenceConfig extends GomezConvergenceConfig {

	public ClientGomezConvergenceConfig() {
	}

	public ClientGomezConvergenceConfig(GomezConvergenceConfig source) {
		super(source);
	}

	@Override
	protected void savePassword(MementoInterface memento) {
		memento.putString(PROPERTY_GOMEZ_PASSWORD, encrypter.encrypt(getPassword()));
	}

	@Override
	protected void restorePassword(MementoInterface memento) {
		String encryptedPassword = memento.getString(PROPERTY_GOMEZ_PASSWORD, null);
		setPassword(encryptedPassword == null ? null : encrypter.decrypt(encryptedPassword));
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ClientGomezConvergenceConfig();
	}
}

/*
 * RepositoryConfig variant that writes its password to the memento in encrypted form under the key
 * "password" and decrypts it on restore. It also supplies itself as the instance type for copies.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

public class ClientRepositoryConfig extends RepositoryConfig {

	private static final long	serialVersionUID	= -4910531290147088998L;

	public ClientRepositoryConfig() {
		super();
	}

	/**
	 * Creates a new ClientRepositoryConfig instance from an existing
	 * RepositoryConfig.
	 * 
	 * @param source the configuration to copy
	 */
	public ClientRepositoryConfig(RepositoryConfig source) {
		super(source);
	}

	@Override
	public void restorePassword( MementoInterface mi ) {
		// A memento without the key leaves the current password untouched rather than clearing it.
		final String encPassword = mi.getString("password", (String) null);
		if (encPassword != null) {
			setPassword(encrypter.decrypt(encPassword));
		}
	}

	@Override
	protected void savePassword( MementoInterface mi ) {
		mi.putString("password", encrypter.encrypt(getPassword()));
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ClientRepositoryConfig();
	}

}

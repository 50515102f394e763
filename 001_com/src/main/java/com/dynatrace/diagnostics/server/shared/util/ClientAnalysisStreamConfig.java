package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

public class ClientAnalysisStreamConfig extends AbstractAnalysisStreamConfig {

	/**
	 * Default constructor, that creates a new config instance.
	 */
	public ClientAnalysisStreamConfig() {
		super();
	}

	/**
	 * Copy constructor. Creates a new ClientAnalysisStreamConfig
	 * based on the given configuration. If the given source is <code>null</code> then
	 * a new ClientAnalysisStreamConfig instance with default values is created.
	 * 
	 * @param source the (optional) source
	 */
	public ClientAnalysisStreamConfig(AbstractAnalysisStreamConfig source) {
		super(source);
	}

	@Override
	protected void savePassword(MementoInterface mi) {
		mi.putString(PROPERTY_PASSWORD, encrypter.encrypt(getPassword()));
	}

	@Override
	protected void restorePassword(MementoInterface mi) {
		final String encPassword = mi.getString(PROPERTY_PASSWORD, (String) null);
		if (encPassword != null) {
			setPassword(encrypter.decrypt(encPassword));
		}
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ClientAnalysisStreamConfig();
	}
	
}

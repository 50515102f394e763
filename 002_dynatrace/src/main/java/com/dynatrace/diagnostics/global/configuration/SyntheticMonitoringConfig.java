package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The synthetic monitoring settings of a server configuration; the client and the server each
 * have their own kind. No settings of it are read in this code base, so its state is empty.
 */
public abstract class SyntheticMonitoringConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "syntheticmonitoringconfig"; //$NON-NLS-1$

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
	}
}

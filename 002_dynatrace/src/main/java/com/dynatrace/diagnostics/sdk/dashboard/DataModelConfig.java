package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The settings of the data model behind a portlet (what data it asks for); saved with its
 * portlet configuration. This base holds none.
 */
public class DataModelConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE = "dataModelConfig"; //$NON-NLS-1$

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
	}

	@Override
	public String getMementoTypeId() {
		return null;
	}
}

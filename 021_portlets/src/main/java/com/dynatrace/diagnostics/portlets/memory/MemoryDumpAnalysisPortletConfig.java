/*
 * Portlet configuration whose session-reference requirement starts from the portlet type, can be
 * overridden, and is saved to and restored from a memento.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public abstract class MemoryDumpAnalysisPortletConfig extends PortletConfig<DataModelConfig> {

	private static final String PROPERTY_REQUIRES_SESSION = "requiressession";
	
	private boolean requiresSessionReference;

	public MemoryDumpAnalysisPortletConfig(PortletTypeInterface type) {
		super(type);
		
		requiresSessionReference = type.requiresSessionReference();
	}

	@Override
	public boolean requiresSessionReference() {
		return requiresSessionReference;
	}
	
	public void setRequiresSessionReference(boolean requiresSessionReference) {
		this.requiresSessionReference = requiresSessionReference;
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento,mementoCache);
		// Only a true flag is written, so a missing key means false on restore.
		if (requiresSessionReference()) {
			memento.putBoolean(PROPERTY_REQUIRES_SESSION,true);
		}
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Restoring replaces the type's default: a memento without the key sets the flag to false
		// even when the type requires a session. The flag is set before the base class restores
		// its own state.
		this.setRequiresSessionReference(memento.getBoolean(PROPERTY_REQUIRES_SESSION,false));
		super.restoreValidatedState(memento,statefulObjectCache);
	}
}

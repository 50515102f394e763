/*
 * Keeps a per-config flag saying whether the portlet needs a session reference. The flag starts
 * from the portlet type, is cleared when a stored session is set as data source, and is saved to
 * and restored from a memento. Stored sessions are never passed on as the data source's session.
 * getSummary describes the session if one is set, otherwise the server source.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;

public abstract class ResourceDumpPortletConfig<DMC extends ResourceDumpDataModelConfig>
		extends DiagnosticsPortletConfig<DMC> {

	private static final String PROPERTY_REQUIRES_SESSION = "requiressession";
	private boolean requiresSessionReference;

	protected ResourceDumpPortletConfig(final PortletTypeInterface type) {
		super(type);
		requiresSessionReference = type.requiresSessionReference();
	}

	@Override
	public boolean requiresSessionReference() {
		return requiresSessionReference;
	}

	public void setRequiresSessionReference(final boolean requiresSessionRef) {
		requiresSessionReference = requiresSessionRef;
	}

	@Override
	public void setDataSource(final AbstractSourceReference sourceReference,
	    SessionReference sessionReference) {
		// A stored session clears the flag and is replaced by null, so the superclass never
		// receives a stored session.
		if (sessionReference != null && sessionReference.getType() == SessionType.stored) {
			requiresSessionReference = false;
			sessionReference = null;
		}

		super.setDataSource(sourceReference, sessionReference);
	}

	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);

		// Only true is written; restoreValidatedState reads a missing key as false.
		if (requiresSessionReference()) {
			memento.putBoolean(PROPERTY_REQUIRES_SESSION, true);
		}
	}

	@Override
	public void restoreValidatedState(final MementoInterface memento,
			final StatefulObjectCacheInterface statefulObjectCache) {
		// The flag is restored before the superclass state and defaults to false when it was not
		// saved.
		requiresSessionReference = memento.getBoolean(PROPERTY_REQUIRES_SESSION, false);
		super.restoreValidatedState(memento, statefulObjectCache);
	}

	public String getSummary() {
		SessionReference sessionReference = getSessionReference();
		if (sessionReference != null) {
			return getSessionSummary(sessionReference);
		}

		return getServerSummary(getSourceReference());
	}

}

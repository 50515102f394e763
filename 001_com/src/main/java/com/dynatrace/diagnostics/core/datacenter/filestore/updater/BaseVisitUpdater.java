/*
 * Base for updaters over visits that adds a way to reach a session's visit store. The store is
 * found through the application session registered under the reference's system profile name. null
 * comes back when there is no resolver or no such session.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.updater;

import com.dynatrace.diagnostics.core.common.ApplicationSessionResolverInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;

public abstract class BaseVisitUpdater extends FileEntryUpdater<VisitInterface> {

	protected final ApplicationSessionResolverInterface appSessionResolver;

	public BaseVisitUpdater(Collection<VisitInterface> items, ApplicationSessionResolverInterface ai) {
		// The single-argument base constructor leaves the listener unset.
		super(items);
		this.appSessionResolver = ai;
	}

	protected VisitStore getVisitStore(StoredSessionReference sessionReference) {
		if (appSessionResolver != null) {
			ApplicationSessionInterface session = appSessionResolver.getApplicationSession(sessionReference.getSystemProfileName());
			if (session != null) {
				return session.getVisitStore();
			}
		}

		return null;
	}
}

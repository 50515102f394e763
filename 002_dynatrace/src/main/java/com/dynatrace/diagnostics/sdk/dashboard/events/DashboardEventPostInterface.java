package com.dynatrace.diagnostics.sdk.dashboard.events;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Takes the events a dashlet or dashboard posts (e.g. requests for data) and tells what the
 * user may do on a data source. A poster that knows no permissions denies them.
 */
public interface DashboardEventPostInterface<E extends AbstractDashboardEvent> {

	void postEvent(E event);

	/** Whether the user has the permissions on the data source. */
	default boolean hasPermission(AbstractSourceReference sourceReference, Permission[] permission) {
		return false;
	}

	/** Whether the user has the permissions on the system profile of the session. */
	default boolean hasSystemPermission(AbstractSourceReference sourceReference, SessionReference sessionReference,
			Permission[] permission) {
		return false;
	}
}

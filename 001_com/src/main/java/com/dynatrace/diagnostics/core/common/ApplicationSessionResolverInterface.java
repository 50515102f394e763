/*
 * Looks up an application session either by its name or by a session reference, and lists every
 * application session the implementation holds.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;

import java.util.Collection;

public interface ApplicationSessionResolverInterface {
	public ApplicationSessionInterface getApplicationSession(String sessionName);

	public ApplicationSessionInterface getApplicationSession(SessionReference sessionReference);

	public Collection<ApplicationSessionInterface> getAllApplicationSessions();
}

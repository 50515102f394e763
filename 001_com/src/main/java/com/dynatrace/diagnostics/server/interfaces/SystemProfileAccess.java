/*
 * Extends system-profile reading with two writes, storing a profile for a session reference or
 * creating a new one, each returning an int result.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public interface SystemProfileAccess extends ExtendedSystemProfileProvider {

	public abstract int storeSystemProfile(SessionReference ref, ApplicationConfig appCon);

	public abstract int createSystemProfile(ApplicationConfig appCon);

}

package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.core.license.shared.LicenseResultProvider;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.util.List;

/**
 * Base interface for objects that allows access to temporary files, sessions (for updating permissions) and to licensing/trial information
 */
public interface BaseServerInterface extends LicenseResultProvider, SystemPermissionChecker, SessionProvider {
	
	/**
	 * Adds temporary file access to the licensing, permission check and session lookup inherited
	 * from the parents.
	 */
	public TemporaryFileManager getTemporaryFileManager();

	/**
	 * @return the references of the sessions of the given type and stored session type; null for
	 *         either means any
	 */
	public List<SessionReference> getSessionReferences(SessionType sessionType, SessionMetaDataInterface.StoredSessionType storedSessionType);

	public List<AgentInfo> getLiveConnectedAgents(SessionReference sessionReference, boolean includeDisconnectedAgents);

	public IncidentStatistic getIncidentStatistic();
	
}

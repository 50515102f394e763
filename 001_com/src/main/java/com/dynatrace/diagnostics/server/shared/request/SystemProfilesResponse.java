package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;
import java.util.List;

/**
 * Returns system profiles
 * 
 */
public class SystemProfilesResponse extends InternalPortletResponse {
	/**
	 * The two lists are parallel: entry i of sessionReferences belongs to entry i of
	 * systemProfiles, and getSystemProfile relies on that order.
	 */
	private List<ApplicationConfig> systemProfiles = null;
	private Collection<SessionReference> sessionReferences = null;
	
	/**
	 * Class constructor
	 * @param maybeSerializedBy request identifier
	 */
	protected SystemProfilesResponse(InternalRequestResponseIdentifier maybeSerializedBy) {
		// Protected so subclasses can pass another identifier; the public constructor uses
		// SystemProfiles.
		super(maybeSerializedBy);
	}

	/**
	 * Class constructor
	 */
	public SystemProfilesResponse() {
		this(InternalRequestResponseIdentifier.SystemProfiles);
	}
	
	/**
	 * Sets the session references
	 * 
	 * @param sessionReferences session references to set
	 */
	public void setSessionReferences(Collection<SessionReference> sessionReferences) {
		this.sessionReferences = sessionReferences;
	}
	
	/**
	 * Returns the session references
	 * 
	 * @return session references
	 */
	public Collection<SessionReference> getSessionReferences() {
		return this.sessionReferences;
	}

	/**
	 * Sets the system profiles
	 * 
	 * @param systemProfiles system profiles to set
	 */
	public void setSystemProfiles(List<ApplicationConfig> systemProfiles) {
		this.systemProfiles = systemProfiles;
	}
	
	/**
	 * Returns the system profiles
	 * 
	 * @return system profiles
	 */
	public List<ApplicationConfig> getSystemProfiles() {
		return systemProfiles;
	}

	/**
	 * Matches on unique session id and returns the profile at the same position. Returns null on a
	 * null argument, a null profile list, or no match.
	 */
	public ApplicationConfig getSystemProfile(SessionReference sessionReference) {
		if (systemProfiles == null) {
			return null;
		}
		if (sessionReference == null) {
			return null;
		}
		// Starting at -1 makes the first element index 0. Null entries still advance the index,
		// which keeps it aligned with systemProfiles.
		int i = -1;
		// sessionReferences must be set whenever systemProfiles is, because only the profile list
		// is checked for null.
		for (SessionReference iteratedRef : sessionReferences) {
			i++;
			if (iteratedRef == null) {
				continue;
			}
			// safeguard - in case the session references are inconsistent with the profiles
			if (i >= systemProfiles.size()) {
				break;
			}
			if(iteratedRef.getUniqueSessionId().equals(sessionReference.getUniqueSessionId())) {
				return systemProfiles.get(i);
			}
		}
		return null;
	}

}

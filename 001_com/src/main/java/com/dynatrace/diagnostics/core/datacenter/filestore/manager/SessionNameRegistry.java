package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Names are unique per session type. The same name may be reserved once for each type.
 */
public class SessionNameRegistry {

	private static final int initialSuffixIndex = 1;
	private final Map<StoredSessionType, Map<String, SessionReference>> sessionReferencesByType = new HashMap<StoredSessionType, Map<String,SessionReference>>();
	private final Logger logger = Logger.getLogger(FileBasedSessionManager.class.getName());
	
	/**
	 *
	 * @param session The session meta data, if the session name changed,
	 * the new name will be updated.
	 * @return whether the name of the session has been changed (i.e. the 
	 * session will have a new name after this method was called)
	 */
	public synchronized boolean reserveSessionNameAndAdjustMetaDataIfNameChanged(final StoredSessionMetaData session) {
		final String oldName = session.getName();
		final StoredSessionReference sessionReference = session.getSessionReference();
		final String newName = reserveUniqueName(oldName, sessionReference, session.getType());
		
		// check whether name has changed
		if(!oldName.equals(newName)) {
			session.setName(newName);
			// Resource dumps are renamed without a warning.
			if(!session.getSessionMetaDataDynamicType().isResourceDump() && logger.isLoggable(Level.WARNING)) {
				logger.warning("Session '" + sessionReference.getUniqueSessionId() + "' renamed from '"
							    + oldName + "' to '" + newName);
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Tries to reserve a given (session) name. If the name is already occupied,
	 * it will try to find a new unique name by appending " (i)" to the parameter, where
	 * i is an integer which is incremented until a unique name is found.
	 * The new and unique name will be reserved for the given session reference {@link SessionReference},
	 * any other session reference will be prohibited from using the new name.  
	 * @param name
	 * @param sessionReference
	 * @return the requested name, if it could be reserved successfully. Otherwise returns
	 * the new, unique name which is based on the parameter.
	 */
	private String reserveUniqueName(final String name, final SessionReference sessionReference, final StoredSessionType type) {
		// try to reserve the given name
		final Map<String, SessionReference> nameToSessionRefMap = getSessionReferenceMap(type);
		
		String currentName = name;
		// The suffix is always appended to the original name. If "Run" is taken, the tries are
		// "Run (1)", then "Run (2)", never "Run (1) (2)".
		int nextSuffix = initialSuffixIndex; 
		while(!tryReserveName(currentName, sessionReference, nameToSessionRefMap)) {
			currentName = name + " (" + nextSuffix++ + ")"; // change name and try again
		}
		return currentName;
	}
	
	/**
	 * Also succeeds when the same reference already holds the name, so reserving again does not
	 * rename the session.
	 */
	private boolean tryReserveName(final String name, final SessionReference sessionReference, final Map<String,SessionReference> nameToSessionRefMap) {
		final SessionReference reservedSessionRef = nameToSessionRefMap.get(name);
		
		if(reservedSessionRef == null) {
			// not yet reserved => reserve and return
			nameToSessionRefMap.put(name,  sessionReference);
			return true;
		} else if(reservedSessionRef.equals(sessionReference)) {
			// already reserved by this session => return
			return true;
		} else {
			return false;
		}
	}

	private Map<String, SessionReference> getSessionReferenceMap(final StoredSessionType type) {
		// get map of currently used names
		Map<String, SessionReference> nameToSessionRefMap = this.sessionReferencesByType.get(type);
		
		// if this is the first time we store a session of this type, we must create an entry
		if(nameToSessionRefMap == null) {
			nameToSessionRefMap = new HashMap<String, SessionReference>();
			this.sessionReferencesByType.put(type, nameToSessionRefMap);
		}
		return nameToSessionRefMap;
	}
	
	/**
	 * Releases a session name, after that operation, this name is free to be
	 * reserved for other sessions.
	 * @param name
	 */
	public synchronized void releaseSessionName(final String name, final StoredSessionType type) {
		// The type's map must exist, meaning some name of this type was reserved before.
		final Map<String, SessionReference> nameToSessionRefMap = this.sessionReferencesByType.get(type);
		nameToSessionRefMap.remove(name);
	}
	
	public synchronized void releaseAllSessionNames() {
		this.sessionReferencesByType.clear();
	}
	
	/**
	 * Reserves nothing. The answer can be outdated by the time the caller tries to reserve.
	 */
	public synchronized boolean isNameAvailable(final String name, final StoredSessionType type) {
		final Map<String, SessionReference> nameToSessionRefMap = this.sessionReferencesByType.get(type);
		if(nameToSessionRefMap == null || nameToSessionRefMap.get(name) == null) {
			return true;
		}
		return false;
	}
	
}

/*
 * Refers to a session by a bare id when its kind (live, stored or server) is not known. The id
 * serves as the unique session id and is the only field saved to and restored from a memento. It
 * uses the same "sessionid" key that stored references use.
 */
package com.dynatrace.diagnostics.sdk.sessions;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Reference to a session whose kind is not known, only its id.
 */
public class UntypedSessionReference extends SessionReference implements Cloneable {

	private static final String ATTRIBUTE_SESSION_ID = "sessionid";

	private String sessionId;

	public UntypedSessionReference(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public SessionType getType() {
		return SessionType.untyped;
	}

	@Override
	public String getUniqueSessionId() {
		return sessionId;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface stateCache) {
		super.saveState(memento, stateCache);
		memento.putString(ATTRIBUTE_SESSION_ID, sessionId);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface stateCache) throws IllegalArgumentException {
		// A memento without the attribute leaves the id from the constructor in place.
		sessionId = memento.getString(ATTRIBUTE_SESSION_ID, sessionId);
	}
}

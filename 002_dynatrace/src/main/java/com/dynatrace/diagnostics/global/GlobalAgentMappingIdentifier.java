/*
 * Holds a session reference plus the agent group and agent mapping key ids, and converts them to
 * and from a memento. Only the session's unique id is written. restoreValidatedState therefore
 * builds an UntypedSessionReference from that id rather than bringing back the original reference
 * object. Either key id may be null, and getPresentableLabel and toString both handle that.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.UntypedSessionReference;

/**
 * Names an agent mapping across the server: the session (system profile) it belongs to, the key
 * id of its agent group and its own key id. The session is saved by its id.
 */
public class GlobalAgentMappingIdentifier extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "globalagentmappingid";

	private static final String SESSION_KEY = "session";
	private static final String AGENT_GROUP_KEY = "agentgroup";
	private static final String AGENT_MAPPING_KEY = "agentmapping";

	private SessionReference sessionReference;
	private String agentGroupReferenceKeyId;
	private String agentMappingReferenceKeyId;

	public GlobalAgentMappingIdentifier() {
	}

	public GlobalAgentMappingIdentifier(SessionReference sessionReference, String agentGroupReferenceKeyId, String agentMappingReferenceKeyId) {
		this.sessionReference = sessionReference;
		this.agentGroupReferenceKeyId = agentGroupReferenceKeyId;
		this.agentMappingReferenceKeyId = agentMappingReferenceKeyId;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	public String getAgentGroupReferenceKeyId() {
		return agentGroupReferenceKeyId;
	}

	public void setAgentGroupReferenceKeyId(String agentGroupReferenceKeyId) {
		this.agentGroupReferenceKeyId = agentGroupReferenceKeyId;
	}

	public String getAgentMappingReferenceKeyId() {
		return agentMappingReferenceKeyId;
	}

	public void setAgentMappingReferenceKeyId(String agentMappingReferenceKeyId) {
		this.agentMappingReferenceKeyId = agentMappingReferenceKeyId;
	}

	/**
	 * @return the mapping's key id, else the group's key id, for showing to the user
	 */
	public String getPresentableLabel() {
		// For example, group "g" with mapping null gives "g", and mapping "m" gives "m". If both
		// are null, the result is null.
		return agentMappingReferenceKeyId != null ? agentMappingReferenceKeyId : agentGroupReferenceKeyId;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// A null session writes no session entry. On restore, the missing entry leaves the current
		// reference in place.
		if (sessionReference != null) {
			memento.putString(SESSION_KEY, sessionReference.getUniqueSessionId());
		}
		memento.putString(AGENT_GROUP_KEY, agentGroupReferenceKeyId);
		memento.putString(AGENT_MAPPING_KEY, agentMappingReferenceKeyId);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		String sessionId = memento.getString(SESSION_KEY, null);
		if (sessionId != null) {
			sessionReference = new UntypedSessionReference(sessionId);
		}
		// The key ids use their current values as defaults. The session id instead defaults to
		// null, so its absence can be detected.
		agentGroupReferenceKeyId = memento.getString(AGENT_GROUP_KEY, agentGroupReferenceKeyId);
		agentMappingReferenceKeyId = memento.getString(AGENT_MAPPING_KEY, agentMappingReferenceKeyId);
	}

	@Override
	public GlobalAgentMappingIdentifier clone() {
		// All fields are copied by reference. The key ids are immutable strings, but the
		// SessionReference instance is shared with the copy.
		return (GlobalAgentMappingIdentifier) super.clone();
	}

	@Override
	public String toString() {
		// For example, no session, group "g" and mapping "m" give "null/g/m", with the missing
		// session shown as the text null.
		return (sessionReference != null ? sessionReference.getUniqueSessionId() : null) + "/" + agentGroupReferenceKeyId + "/"
				+ agentMappingReferenceKeyId;
	}
}

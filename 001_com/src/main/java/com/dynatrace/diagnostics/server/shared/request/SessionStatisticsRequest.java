package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/**
 * Represents a request for information that belongs to a session.
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SessionStatisticsRequest extends InternalPortletRequest {

	/**
	 * Null until setSessionReference is called, since the constructor does not take it.
	 */
	private SessionReference sessionReference;
	
	/**
	 * Class constructor
	 * 
	 * @param sessionId
	 *            session ID
	 * @param requestType
	 *            type of request
	 */
	public SessionStatisticsRequest(UUID sessionId, InternalRequestResponseIdentifier requestType) {
		// The request type comes from the caller, so this class can carry different request
		// identifiers.
		super(sessionId, requestType);
	}
	
	/**
	 * Returns the session reference object associated with
	 * this session.
	 * @return the session reference object. May be null.
	 */
	public SessionReference getSessionReference() {
		return sessionReference;
	}
	
	/**
	 * Sets the session reference object associated with this session
	 * @param sessionReference The session reference object. Use null to unset
	 */
	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}
}

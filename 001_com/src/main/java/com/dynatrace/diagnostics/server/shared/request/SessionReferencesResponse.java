package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a list of Session References
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SessionReferencesResponse extends InternalPortletResponse {

	/**
	 * The list is created once and never replaced, so a list returned by getSessionReferences sees
	 * later adds and clears.
	 */
	private List<SessionReference> sessionReferences = new ArrayList<SessionReference>();

	/**
	 * Constructor
	 */
	public SessionReferencesResponse() {
		super(InternalRequestResponseIdentifier.SessionReferences);
	}

	/**
	 * Adds a Session Reference
	 * 
	 * @param sessionReference
	 *            session reference to add
	 */
	public void addSessionReference(SessionReference sessionReference) {
		this.sessionReferences.add(sessionReference);
	}
	
	/**
	 * Sets the sessionreferences
	 * @param references
	 * 		All sessionreferences 
	 */
	public void setSessionReferences(List<SessionReference> references) {
		// The list is cleared before copying. A null argument throws NullPointerException from
		// addAll and leaves the list empty.
		this.sessionReferences.clear();
		this.sessionReferences.addAll(references);
	}
	
	/**
	 * Returns all sessionReferences
	 * 
	 * @return all session references
	 */
	public List<SessionReference> getSessionReferences() {
		return sessionReferences;
	}
	
	/**
	 * Clears the list with session references.
	 */
	public void clear() {
		this.sessionReferences.clear();
	}
	
}

/*
 * Plain holder for the session reference of an analysis, fixed at construction. It extends no
 * request base class and is serialized through the factory named in its annotation.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IMapCollectRequest {

	private SessionReference sessionReference = null;
	
	/**
	 * @param ref SessionReference of analysis
	 */
	public IMapCollectRequest(SessionReference ref) {
		this.sessionReference = ref;
	}

	/**
	 * @return SessionReference of analysis
	 */
	public SessionReference getSessionReference() {
		return sessionReference;
	}
	
}

/*
 * Abstract base class for internal replies tied to one session. The session reference is null
 * until set.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Uses the same serialization factory as its base class.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class InternalSessionBasedResponse extends InternalPortletResponse
{
	private SessionReference	sessionReference	= null;

	public InternalSessionBasedResponse(InternalRequestResponseIdentifier identifier)
	{
		super(identifier);
	}

	public void setSessionReference(SessionReference sessionReference)
	{
		this.sessionReference = sessionReference;
	}

	public SessionReference getSessionReference()
	{
		return sessionReference;
	}
}

/*
 * Base class for internal portlet requests. It passes the identifier's ordinal to the SDK base
 * class as a numeric id and keeps the enum for typed access.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.AbstractPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;

import java.util.UUID;

public class InternalPortletRequest extends AbstractPortletRequest
{
	private InternalRequestResponseIdentifier	identifier	= null;
	
	public InternalPortletRequest(final UUID uniqueRequestId, final InternalRequestResponseIdentifier identifier)
	{
		// A null identifier throws a NullPointerException here, before the field is set.
		super(uniqueRequestId, identifier.ordinal());
		this.identifier = identifier;
	}
	
	/**
	 * This method is final, so every subclass reports the Internal type.
	 */
	@Override
	public final RequestResponseType getRequestType()
	{
		return RequestResponseType.Internal;
	}
	
	public InternalRequestResponseIdentifier getIdentifier()
	{
		return identifier;
	}

}

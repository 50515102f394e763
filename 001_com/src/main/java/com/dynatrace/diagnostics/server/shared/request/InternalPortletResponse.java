/*
 * Base class for internal portlet replies, mirroring the request base class. The identifier's
 * ordinal goes to the SDK base class, and the enum itself is kept alongside it.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.AbstractPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class InternalPortletResponse extends AbstractPortletResponse
{
	/**
	 * The named serialization factory skips this field. The ordinal handed to the base class is
	 * the numeric form of the same value.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private InternalRequestResponseIdentifier	identifier	= null;

	public InternalPortletResponse(final InternalRequestResponseIdentifier identifier)
	{
		// A null identifier throws a NullPointerException here, before the field is set.
		super(identifier.ordinal());
		this.identifier = identifier;
	}

	/**
	 * This method is final, so every subclass reports the Internal type.
	 */
	@Override
	public final RequestResponseType getResponseType()
	{
		return RequestResponseType.Internal;
	}

	public InternalRequestResponseIdentifier getInternalRequestResponseIdentifier()
	{
		return identifier;
	}
}

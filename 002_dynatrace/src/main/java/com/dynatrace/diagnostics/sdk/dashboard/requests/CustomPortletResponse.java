package com.dynatrace.diagnostics.sdk.dashboard.requests;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * The answer to a request of a dashlet type's own. It knows the dashlet type, whose serializers
 * write and read it.
 */
public class CustomPortletResponse extends AbstractPortletResponse {

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private PortletTypeInterface portletType;

	public CustomPortletResponse(int customRequestId) {
		super(customRequestId);
	}

	@Override
	public final RequestResponseType getResponseType() {
		return RequestResponseType.Custom;
	}

	public PortletTypeInterface getPortletType() {
		return portletType;
	}

	public void setPortletType(PortletTypeInterface portletType) {
		this.portletType = portletType;
	}
}

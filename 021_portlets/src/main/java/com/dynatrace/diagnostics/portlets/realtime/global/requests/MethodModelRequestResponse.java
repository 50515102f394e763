/*
 * A response carrying a collection of transformation descriptions for the given custom request id.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.requests;

import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MethodModelRequestResponse extends CustomPortletResponse {
	/**
	 * Initialised to an empty list, so getData returns null only if setData was passed null.
	 * setData replaces the collection rather than copying into it.
	 */
	private Collection<TransformationInfo> data = new ArrayList<TransformationInfo>();
	
	public MethodModelRequestResponse(int customRequestId) {
		super(customRequestId);
	}
	
	public Collection<TransformationInfo> getData() {
		return data;
	}
	
	public void setData(Collection<TransformationInfo> data) {
		this.data = data;
	}
}

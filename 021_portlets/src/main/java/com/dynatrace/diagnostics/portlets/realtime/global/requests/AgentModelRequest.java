/*
 * A parameterless request identified only by portlet id and custom request id. SerializedBy names
 * the factory used to serialize it.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.requests;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AgentModelRequest extends CustomSessionBasedRequest {
	public AgentModelRequest(UUID portletId, int customRequestId) {
		super(portletId, customRequestId);
	}
}

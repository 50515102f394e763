package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Has no fields, so the type alone carries the request.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ServerStatusInfoRequest {

}

package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

/**
 * Minor interface used to expose de-serialization of different request/response protocols.
 *
 */
public interface ResponseDeserializer {
	
	/**
	 * implementations of this interface call the de-serialization of the object
	 * 
	 * @param response the response object
	 * @param input the data input
	 * @param resolver the current resolver
	 * @param serializerSpaceId optional serializer space id
	 * @throws IOException
	 */
	<T extends PortletResponseInterface> void deserialize(T response, DataInputInterface input,
			ClientServerResolverInterface resolver, String serializerSpaceId) throws IOException;

}

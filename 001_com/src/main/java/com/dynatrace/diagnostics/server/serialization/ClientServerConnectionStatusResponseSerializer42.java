/*
 * Writes and reads a ConnectionStatusResponse as three values in order: the connection state's
 * serialization id string, the response message string and an int response code. deserialize maps
 * the id back to a ConnectionState through getEnumFromSerializationId and passes all three values
 * to the constructor. It works with any common emitter and resolver, not only the client/server
 * ones.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerConnectionStatusResponseSerializer42<
		EmitterType extends CommonEmitterInterface, 
		ResolverType extends CommonResolverInterface> extends DefaultSerializer<ConnectionStatusResponse, EmitterType, ResolverType> {

	public ClientServerConnectionStatusResponseSerializer42(Version serializedVersion) {
		super(serializedVersion);
	}

	@Override
	public ConnectionStatusResponse deserialize(final DataInputInterface dataInput, final ResolverType cstResolver) throws IOException {
		// The state is read before the message and the code, matching the order in which serialize
		// writes them. What an unknown id turns into is left to getEnumFromSerializationId.
		ConnectionStatusResponse.ConnectionState connectionState = ConnectionStatusResponse.ConnectionState.getEnumFromSerializationId(cstResolver.resolveString(dataInput));
		String responseMsg = cstResolver.resolveString(dataInput);
		int responseCode = dataInput.readInt();
		return new ConnectionStatusResponse(connectionState, responseMsg, responseCode);
	}

	@Override
	public void serialize(ConnectionStatusResponse connectionStatusResponse, DataOutputInterface dataOutput, EmitterType cstEmitter) throws IOException {
		// If getReponse returns null, this line throws before anything of the response is written.
		cstEmitter.emitString(dataOutput, connectionStatusResponse.getReponse().getSerializationId());
		cstEmitter.emitString(dataOutput, connectionStatusResponse.getResponseMsg());
		dataOutput.writeInt(connectionStatusResponse.getResponseCode());
	}

	@Override
	public AbstractSerializer<ConnectionStatusResponse, ConnectionStatusResponse, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(final Version serializedVersion) {
		return new ClientServerConnectionStatusResponseSerializer42<EmitterType, ResolverType>(serializedVersion);
	}
}

/*
 * Encodes a ServerStatusInfoRequest as a single int that carries no request content: serialize
 * always writes zero, and deserialize reads and drops it, returning a fresh empty request.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerStatusInfoRequestSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<ServerStatusInfoRequest, EmitterType, ResolverType> {
	
	public ClientServerStatusInfoRequestSerializer31(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<ServerStatusInfoRequest, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerStatusInfoRequestSerializer31<EmitterType, ResolverType>(version);
	}

	@Override
	public ServerStatusInfoRequest deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		ServerStatusInfoRequest ret = new ServerStatusInfoRequest();
		
		// The value is discarded, but it must still be read so the stream stays aligned with the
		// four bytes serialize wrote and the next reader starts at the right position.
		in.readInt();
		
		// TODO: add real deserialization - currently only dummy bits
		
		return ret;
	}

	@Override
	public void serialize(ServerStatusInfoRequest value, DataOutputInterface out, EmitterType emitter) throws IOException {
		// Always zero; the reader ignores it, so only its width of one int matters to the format.
		int ids = 0;
		
		// TODO: add real serialization - currently only dummy bits
		
		out.writeInt(ids);
	}
}

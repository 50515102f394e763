/*
 * Serializer for MemoryDumpDynamicSizeResponse that extends the base response layout with an
 * optional dynamic size result. A boolean presence flag comes first, and the result payload
 * follows only when that flag is true. A null result therefore costs one byte and round-trips as
 * not set.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMemoryDumpDynamicSizeResponseSerializer30<ResponseType extends MemoryDumpDynamicSizeResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
	extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType>
{

	public ClientServerMemoryDumpDynamicSizeResponseSerializer30(Version currentVersion) {
		super(currentVersion);
	}
	
	@Override
	public ClientServerMemoryDumpDynamicSizeResponseSerializer30<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpDynamicSizeResponseSerializer30<ResponseType, EmitterType, ResolverType>(version);
	}
	
	@Override
	public void deserialize(ResponseType output, DataInputInterface in, ResolverType resolver) throws IOException {
		super.deserialize(output, in, resolver);
		// When the flag is false, nothing more is read and the output's dynamic size result is
		// left untouched instead of being set to null.
		boolean hasDynamicSizeResult = in.readBoolean();
		if (hasDynamicSizeResult) {
			output.setDynamicSizeResult(resolver.resolveDynamicSizeResult(in));
		}
	}

	@Override
	public void serialize(ResponseType input, DataOutputInterface out, EmitterType emitter) throws IOException {
		super.serialize(input, out, emitter);
		// A null result is written as the flag false with no payload, which is the case the
		// reader's flag check relies on.
		if (input.getDynamicSizeResult() != null) {
			out.writeBoolean(true);
			emitter.emitDynamicSizeResult(out, input.getDynamicSizeResult());
		} else {
			out.writeBoolean(false);
		}
	}
}

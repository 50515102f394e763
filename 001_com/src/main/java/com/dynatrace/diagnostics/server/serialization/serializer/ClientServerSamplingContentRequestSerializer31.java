/*
 * Extends the resource dump content request layout by adding a sampling content filter after
 * everything the parent writes, which is the session fields and the dump main id records. The
 * filter itself is emitted and resolved through the emitter and resolver, so its encoding is
 * handled by those calls.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.SamplingContentRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerSamplingContentRequestSerializer31<RequestType extends SamplingContentRequest, EmitterType extends ClientServerEmitterInterface , ResolverType extends ClientServerResolverInterface> extends
	ClientServerResourceDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> {
	
	public ClientServerSamplingContentRequestSerializer31(Version version) {
		super(version);
	}

	@Override
	public ClientServerSamplingContentRequestSerializer31<RequestType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSamplingContentRequestSerializer31<RequestType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(RequestType request, DataInputInterface dii, ResolverType csri) throws IOException {
		// All parent fields must be read first, because the filter is the last item of this
		// request on the wire.
		super.deserialize(request, dii, csri);
		request.setSamplingContentFilter(csri.resolveSamplingContentFilter(dii));
	}
	
	@Override
	public void serialize(RequestType request, DataOutputInterface doi, EmitterType csei) throws IOException {
		// Writing the parent part before the filter keeps the same order that deserialize expects.
		super.serialize(request, doi, csei);
		csei.emitSamplingContentFilter(doi, request.getSamplingContentFilter());
	}
}

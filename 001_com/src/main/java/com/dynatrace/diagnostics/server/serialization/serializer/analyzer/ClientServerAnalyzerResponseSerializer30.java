/*
 * Converts an analyzer response to and from a byte stream. The header is an analyzer ID string and
 * a data model int, and the analyzer result follows and is handed to the emitter or resolver.
 * serialize and deserialize must keep the same field order. The static header reader lets callers
 * fill a response's header without reading the result.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultNotInstantiatingSerializer;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAnalyzerResponseSerializer30<AnalyzerResponseType extends AnalyzerResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultNotInstantiatingSerializer<AnalyzerResponseType, EmitterType, ResolverType> {

	public ClientServerAnalyzerResponseSerializer30(Version serializingVersion) {
		super(serializingVersion);
	}

	/**
	 * Builds a fresh serializer with the same generic types for the given stream version.
	 */
	public DefaultNotInstantiatingSerializer<AnalyzerResponseType, EmitterType, ResolverType> newInstance(Version serializingVersion) {
		return new ClientServerAnalyzerResponseSerializer30<AnalyzerResponseType, EmitterType, ResolverType>(serializingVersion);
	}

	public void deserialize(AnalyzerResponseType response, DataInputInterface in, ResolverType resolver) throws IOException {
		deserializeHeader(response, in, resolver);
		// The result is read only after the header. The response's memory-usage-controlled flag is
		// passed to the resolver together with the stream.
		response.setAnalyzerResult(resolver.resolveAnalyzerResult(in, response.isMemoryUsageControlled()));
	}

	/**
	 * Reads the analyzer ID through the resolver's string reading and maps it to an AnalyzerType,
	 * then reads the data model id as a raw int. It is static, so it works for any
	 * AnalyzerResponse subtype with any CommonResolverInterface.
	 */
	public static <T extends AnalyzerResponse> void deserializeHeader(T response, DataInputInterface in, CommonResolverInterface resolver) throws IOException {
		response.setAnalyzerType(AnalyzerType.fromAnalyzerID(resolver.resolveString(in), null));
		response.setDataModelId(in.readInt());
	}

	public void serialize(AnalyzerResponseType response, DataOutputInterface out, EmitterType emitter) throws IOException {
		// The write order mirrors deserialize: analyzer ID string, data model id, then the result.
		emitter.emitString(out, response.getAnalyzerType().getAnalyzerID());
		out.writeInt(response.getDataModelId());
		emitter.emitAnalyzerResult(out, response.getAnalyzerResult());
	}

}

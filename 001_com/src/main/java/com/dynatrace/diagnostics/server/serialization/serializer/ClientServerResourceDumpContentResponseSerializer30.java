/*
 * Writes and reads a resource dump response as a single string, the dump id, through the emitter
 * and resolver. The delete and sampling response serializers extend this class and append their
 * own fields after it, so the dump id is always the first item in their streams.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultNotInstantiatingSerializer;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerResourceDumpContentResponseSerializer30<ResponseType extends ResourceDumpResponse, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultNotInstantiatingSerializer<ResponseType, EmitterType, ResolverType> {

	public ClientServerResourceDumpContentResponseSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dii, ResolverType cri) throws IOException {
		// Reads the only field, in the same position that serialize writes it; subclasses call
		// this first and then read their extra fields.
		response.setDumpId(cri.resolveString(dii));
	}

	@Override
	public void serialize(ResponseType response, DataOutputInterface doi, EmitterType cei) throws IOException {
		// Anything written after this by a subclass depends on this string staying first, so
		// adding fields here would shift every subclass layout.
		cei.emitString(doi, response.getDumpId());
	}

}

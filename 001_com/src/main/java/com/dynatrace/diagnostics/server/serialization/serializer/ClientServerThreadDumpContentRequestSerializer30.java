/*
 * Extends the resource dump content request format with a thread dump content filter. The
 * superclass fields are written or read first, then the filter. The emitter encodes the filter and
 * the resolver decodes it, so both must agree on its layout.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpContentRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerThreadDumpContentRequestSerializer30<
	RequestType extends ThreadDumpContentRequest,
	EmitterType extends ClientServerEmitterInterface, 
	ResolverType extends ClientServerResolverInterface
> 
	extends ClientServerResourceDumpContentRequestSerializer30<RequestType,EmitterType,ResolverType> {

	public ClientServerThreadDumpContentRequestSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerThreadDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerThreadDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType>(version);
	}
	
	@Override
	public void deserialize(RequestType obj, DataInputInterface dataInput, ResolverType clientResolver) throws IOException {
		// Inherited fields come before the filter in the stream, so reading them first keeps this
		// method in step with serialize.
		super.deserialize(obj, dataInput, clientResolver);

		ThreadDumpContentFilter tdcf = clientResolver.resolveThreadDumpContentFilter(dataInput);
		// The resolved filter replaces whatever filter the request held before.
		obj.setThreadDumpContentFilter(tdcf);
	}
	
	@Override
	public void serialize(RequestType obj, DataOutputInterface output, EmitterType clientEmitter) throws IOException {
		super.serialize(obj, output, clientEmitter);

		ThreadDumpContentFilter tdcf = obj.getThreadDumpContentFilter();
		// The filter is handed to the emitter as getThreadDumpContentFilter returns it.
		// resolveThreadDumpContentFilter must read back the same layout that the emitter writes.
		clientEmitter.emitThreadDumpContentFilter(output, tdcf);
	}
}

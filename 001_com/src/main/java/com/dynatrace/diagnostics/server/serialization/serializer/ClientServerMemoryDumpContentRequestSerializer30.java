/*
 * Extends the resource dump content request format with two optional parts: a content filter and
 * task parameters. Each part is preceded by a boolean that says whether it is present. The
 * superclass fields always come first, and the filter comes before the task params in both
 * directions. A part that is absent on the wire is never set on the object during deserialize.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpContentRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMemoryDumpContentRequestSerializer30<RequestType extends MemoryDumpContentRequest, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerResourceDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> {

	public ClientServerMemoryDumpContentRequestSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(RequestType object, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(object, dii, csri);
		// True means a filter follows. When the flag is false, setMemoryDumpContentFilter is not
		// called and the object keeps its current filter.
		if (dii.readBoolean()) {
			object.setMemoryDumpContentFilter(csri.resolveMemoryDumpContentFilter(dii));

		}
		// The same presence flag scheme is used for the task params. This flag is read only after
		// the filter has been fully consumed.
		if (dii.readBoolean()) {
			object.setTaskParams(csri.resolveMemoryDumpTaskParams(dii));
		}

	}

	@Override
	public void serialize(RequestType object, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(object, doi, csei);

		// Null turns into a false flag with no payload; that is the only way deserialize learns to
		// skip the filter.
		MemoryDumpContentFilter memoryDumpContentFilter = object.getMemoryDumpContentFilter();
		if (memoryDumpContentFilter == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			csei.emitMemoryDumpContentFilter(doi, memoryDumpContentFilter);
		}
		// getTaskParams is called a second time for the emit call below.
		if (object.getTaskParams() == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			csei.emitMemoryDumpTaskParams(doi, object.getTaskParams());
		}
	}

}

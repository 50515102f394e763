/*
 * Writes and reads a resource dump content request. The layout is the session-based fields handled
 * by the superclass, then an int count and that many dump main id records, each passed through the
 * emitter and resolver. A count of -1 marks a null list, and serialize and deserialize must keep
 * the same order because the stream carries no field tags.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpContentRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

public class ClientServerResourceDumpContentRequestSerializer30<RequestType extends ResourceDumpContentRequest, EmitterType extends ClientServerEmitterInterface , ResolverType extends ClientServerResolverInterface> extends
		ClientServerCustomSessionBasedRequestSerializer30<RequestType, EmitterType, ResolverType> {
	
	public ClientServerResourceDumpContentRequestSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerResourceDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerResourceDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(RequestType request, DataInputInterface dii, ResolverType csri) throws IOException {
		// The superclass fields come first on the wire, so they must be consumed before the count
		// is read.
		super.deserialize(request, dii, csri);

		int count = dii.readInt();
		// A count of -1, written for a null list, skips the loop, as does zero, so no record is
		// added and the request keeps the list it already had.
		if(count >= 0) {
			for(int i = 0; i < count; i++) {
				request.addDumpMainIdRecord(csri.resolveDumpMainIdRecord(dii));
			}
		}
	}
	
	@Override
	public void serialize(RequestType request, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(request, doi, csei);

		List<DumpMainIdRecord> dumpMainIdRecords = request.getDumpMainIdRecords();
		// For example, a list of two records writes 2 and then both records, while a null list
		// writes only -1.
		if(dumpMainIdRecords != null) {
			doi.writeInt(dumpMainIdRecords.size());
			for(DumpMainIdRecord mainIdRecord : dumpMainIdRecords) {
				csei.emitDumpMainIdRecord(doi, mainIdRecord);
			}
		} else {
			doi.writeInt(-1);
		}
	}
	

}

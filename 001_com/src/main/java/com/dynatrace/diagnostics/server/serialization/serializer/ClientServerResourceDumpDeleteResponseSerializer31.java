/*
 * Writes and reads a resource dump delete response. It first reuses the parent layout, which is
 * the dump id string, and then adds an int count with one stored session reference for each dump
 * that failed to be deleted. Reading builds a new list and sets it through setFailedDeleteDumpIds,
 * and writing reads the list back through getFailedDeleteDumpReferences.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpDeleteResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerResourceDumpDeleteResponseSerializer31<ResponseType extends ResourceDumpDeleteResponse, EmitterType extends ClientServerEmitterInterface , ResolverType extends ClientServerResolverInterface> extends
		ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {
	
	public ClientServerResourceDumpDeleteResponseSerializer31(Version version) {
		super(version);
	}

	@Override
	public ClientServerResourceDumpDeleteResponseSerializer31<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerResourceDumpDeleteResponseSerializer31<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dii, ResolverType csri) throws IOException {
		// The dump id string comes first on the wire, so the parent reads it before the
		// failed-reference count.
		super.deserialize(response, dii, csri);
		
		int resultSize = dii.readInt();
		ArrayList<StoredSessionReference> result = new ArrayList<StoredSessionReference>();
		// With a zero or negative count the loop does not run, and the response gets an empty
		// list.
		for(int i = 0; i < resultSize; i++) {
			// The cast narrows the resolved session reference to the stored kind that the response
			// list holds.
			result.add((StoredSessionReference) csri.resolveSessionReference(dii));
		}
		response.setFailedDeleteDumpIds(result);
	}
	
	@Override
	public void serialize(ResponseType response, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(response, doi, csei);
		
		List<StoredSessionReference> references = response.getFailedDeleteDumpReferences();
		// The count is written before the references so deserialize knows how many to read; for
		// example, two failed deletes write 2 and then two references.
		doi.writeInt(references.size());
		for(StoredSessionReference s : references) {
			csei.emitSessionReference(doi, s);
		}
	}

}

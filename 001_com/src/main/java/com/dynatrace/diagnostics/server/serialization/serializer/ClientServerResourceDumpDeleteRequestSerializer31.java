/*
 * Writes and reads a resource dump delete request. After the session-based fields of the
 * superclass it sends an int count followed by one stored session reference per dump to delete.
 * Reading always builds a new list and sets it on the request, and writing emits whatever list the
 * request returns, in iteration order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpDeleteRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerResourceDumpDeleteRequestSerializer31<RequestType extends ResourceDumpDeleteRequest, EmitterType extends CommonEmitterInterface , ResolverType extends CommonResolverInterface> extends
		ClientServerCustomSessionBasedRequestSerializer30<RequestType, EmitterType, ResolverType> {
	
	public ClientServerResourceDumpDeleteRequestSerializer31(Version version) {
		super(version);
	}

	@Override
	public ClientServerResourceDumpDeleteRequestSerializer31<RequestType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerResourceDumpDeleteRequestSerializer31<RequestType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(RequestType request, DataInputInterface dii, ResolverType cri) throws IOException {
		// The superclass fields must be read before the count, matching the order used by
		// serialize.
		super.deserialize(request, dii, cri);

		int resultSize = dii.readInt();
		ArrayList<StoredSessionReference> result = new ArrayList<StoredSessionReference>();
		// A zero or negative count leaves the loop unused, so the request still receives a fresh
		// empty list rather than keeping an earlier one.
		for(int i = 0; i < resultSize; i++) {
			// The resolver returns a general session reference, which is cast because this request
			// only holds stored session references.
			result.add((StoredSessionReference) cri.resolveSessionReference(dii));
		}
		request.setDumps(result);
	}
	
	@Override
	public void serialize(RequestType request, DataOutputInterface doi, EmitterType cei) throws IOException {
		super.serialize(request, doi, cei);

		List<StoredSessionReference> dumps = request.getDumps();
		// The size is written before the elements so the reader knows how many references follow;
		// for example, three dumps write 3 and then three references.
		doi.writeInt(dumps.size());
		for(StoredSessionReference s : dumps) {
			cei.emitSessionReference(doi, s);
		}
	}
}

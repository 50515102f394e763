/*
 * Sends a ReferenceObjectRenameResponse as its state int, its new key id string and an optional
 * new revision UUID guarded by a presence boolean. deserialize reads the same order into a new
 * response.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;

/**
 * Reference object rename response serializer
 */
public class ClientServerReferenceObjectRenameResponseSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<ReferenceObjectRenameResponse, EmitterType, ResolverType>
{

	public ClientServerReferenceObjectRenameResponseSerializer30(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<ReferenceObjectRenameResponse, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerReferenceObjectRenameResponseSerializer30<>(version);
	}

	@Override
	public ReferenceObjectRenameResponse deserialize(DataInputInterface dii, ResolverType csri) throws IOException {

		final ReferenceObjectRenameResponse response = new ReferenceObjectRenameResponse();
		// The state is read first as an int, matching writeInt at the start of serialize.
		response.setState(dii.readInt());
		response.setNewKeyId(csri.resolveString(dii));
		// The boolean says whether a revision UUID follows; when it is false, setNewRevision is
		// not called.
		boolean hasNewRevision = dii.readBoolean();
		if (hasNewRevision) {
			UUID uuid = csri.resolveUUID(dii);
			response.setNewRevision(uuid);
		}
		return response;
	}

	@Override
	public void serialize(ReferenceObjectRenameResponse response, DataOutputInterface doi, EmitterType csei) throws IOException {

		doi.writeInt(response.getState());
		csei.emitString(doi, response.getNewKeyId());
		UUID newRevision = response.getNewRevision();
		// A null revision is sent as false alone, otherwise as true followed by the UUID, matching
		// the check in deserialize.
		if (newRevision == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			csei.emitUUID(doi, newRevision);
		}
	}
}

/*
 * Sends a ReferenceObjectRenameRequest field by field. The optional session reference and the
 * optional original revision are each preceded by a boolean that tells the reader whether the
 * value follows. Next comes the reference object type as an int ordinal, followed by the runtime
 * id, the old and new key ids and the broadcast flag. deserialize reads the same sequence into a
 * new request.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;

/**
 * Serializer for reference object rename request
 */
public class ClientServerReferenceObjectRenameRequestSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<ReferenceObjectRenameRequest, EmitterType, ResolverType> {

	public ClientServerReferenceObjectRenameRequestSerializer30(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<ReferenceObjectRenameRequest, EmitterType, ResolverType> newInstance(Version version) {
		// Returns a new serializer of this type for the given version.
		return new ClientServerReferenceObjectRenameRequestSerializer30<>(version);
	}

	@Override
	public ReferenceObjectRenameRequest deserialize(DataInputInterface dii, ResolverType csri) throws IOException {

		final ReferenceObjectRenameRequest request = new ReferenceObjectRenameRequest();

		// Each presence boolean is read before its value. When it is false, nothing follows for
		// that field and the request's setter is not called.
		boolean hasSessionReference = dii.readBoolean();
		if (hasSessionReference) {
			SessionReference sessionReference = csri.resolveSessionReference(dii);
			request.setSessionReference(sessionReference);
		}
		boolean hasRevision = dii.readBoolean();
		if (hasRevision) {
			UUID originalRevision = csri.resolveUUID(dii);
			request.setOriginalRevision(originalRevision);
		}
		// The type is read as a full int, matching writeInt in serialize.
		ReferenceObjectInterface.ReferenceObjectType referenceObjectType = ReferenceObjectInterface.ReferenceObjectType.fromOrd(dii.readInt());
		request.setReferenceObjectType(referenceObjectType);
		request.setRuntimeId(dii.readInt());
		request.setOldKeyId(csri.resolveString(dii));
		request.setNewKeyId(csri.resolveString(dii));
		request.setBroadcastRename(dii.readBoolean());

		return request;
	}

	@Override
	public void serialize(ReferenceObjectRenameRequest request, DataOutputInterface doi, EmitterType csei) throws IOException {

		SessionReference sessionReference = request.getSessionReference();
		// A null session reference writes only false, while a non-null one writes true and then
		// the reference, so the reader can tell the two cases apart.
		if (sessionReference == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			csei.emitSessionReference(doi, sessionReference);
		}
		UUID originalRevision = request.getOriginalRevision();
		if (originalRevision == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			csei.emitUUID(doi, originalRevision);
		}

		ReferenceObjectInterface.ReferenceObjectType referenceObjectType = request.getReferenceObjectType();
		if (referenceObjectType == null) {
			// A null type is written as -1, a value no enum ordinal can take.
			doi.writeInt(-1);
		} else {
			doi.writeInt(referenceObjectType.ordinal());
		}
		doi.writeInt(request.getRuntimeId());
		// The key ids follow the runtime id in the order deserialize reads them, old first and
		// then new.
		csei.emitString(doi, request.getOldKeyId());
		csei.emitString(doi, request.getNewKeyId());
		doi.writeBoolean(request.isBroadcastRename());
	}
}

/*
 * Converts a CMDB object rename request to and from the client–server wire form. The form is an
 * int holding the ordinal of the object's reference type, then the new key id, then the old key
 * id. Strings go through the emitter and the resolver. serialize and deserialize must keep this
 * exact order, because neither writes field tags.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.core.CmdbObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerCmdbObjectRenameRequestSerializer35 <EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<CmdbObjectRenameRequest, EmitterType, ResolverType> {

	public ClientServerCmdbObjectRenameRequestSerializer35(Version version) {
		super(version);
    }

	@Override
	public AbstractSerializer<CmdbObjectRenameRequest, CmdbObjectRenameRequest, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// Returns a fresh serializer bound to the given version, with the same emitter and
		// resolver types.
		return new ClientServerCmdbObjectRenameRequestSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public CmdbObjectRenameRequest deserialize(
			DataInputInterface dii, ResolverType csri) throws IOException {
		CmdbObjectRenameRequest result = new CmdbObjectRenameRequest();
		// fromOrd turns the int back into the type that ordinal() wrote, so reordering the
		// ReferenceObjectType constants changes what stored numbers mean.
		result.setCmdbType(ReferenceObjectInterface.ReferenceObjectType.fromOrd(dii.readInt()));	
		result.setNewKeyId(csri.resolveString(dii));
		result.setOldKeyId(csri.resolveString(dii));
		return result;
	}

	@Override
	public void serialize(CmdbObjectRenameRequest data,
			DataOutputInterface doi, EmitterType csei) throws IOException {
		// ordinal() is called on the type directly, so getCmdbType must not return null here.
		doi.writeInt(data.getCmdbType().ordinal());
		csei.emitString(doi, data.getNewKeyId());
		csei.emitString(doi, data.getOldKeyId());

	}

}

/*
 * Reads and writes a CMDB rename response as an int state followed by the new key id string, and
 * deserialize reads the fields in the same order serialize writes them.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.core.CmdbObjectRenameResponse;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerCmdbObjectrenameResponseSerializer35  <EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
    extends DefaultSerializer<CmdbObjectRenameResponse, EmitterType, ResolverType> {
	
	public ClientServerCmdbObjectrenameResponseSerializer35(Version version) {
		super(version);
	}

	@Override
	public CmdbObjectRenameResponse deserialize(DataInputInterface dii,
			ResolverType csri) throws IOException {
		CmdbObjectRenameResponse result = new CmdbObjectRenameResponse();
		// The state is kept as a raw int, and nothing here checks its range.
		result.setState(dii.readInt());
		result.setNewKeyId(csri.resolveString(dii));
		return result;
	}

	@Override
	public void serialize(CmdbObjectRenameResponse data,
			DataOutputInterface doi, EmitterType csei) throws IOException {
		// Must stay in step with deserialize: state first, then the key id, with no tag between
		// them.
		doi.writeInt(data.getState());
		csei.emitString(doi, data.getNewKeyId());		
	}

	@Override
	public AbstractSerializer<CmdbObjectRenameResponse, CmdbObjectRenameResponse, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// Returns a new serializer for the requested version, keeping the same emitter and
		// resolver types.
		return new ClientServerCmdbObjectrenameResponseSerializer35<EmitterType, ResolverType>(version);
	}

}

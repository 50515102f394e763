/*
 * Writes a SessionReferencesResponse as an int count followed by each session reference, passed
 * one by one through the emitter. Reading fills an existing response object rather than creating a
 * new one: it clears the response first, then appends the resolved references to the list the
 * response exposes. The caller therefore supplies the instance to be filled, which is why this
 * extends the not-instantiating serializer base.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultNotInstantiatingSerializer;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.SessionReferencesResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

/**
 * Serializer for {@link SessionReferencesResponse}.
 */
public class SessionReferencesResponseSerializer<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
		extends DefaultNotInstantiatingSerializer<SessionReferencesResponse, EmitterType, ResolverType> 
{
	public SessionReferencesResponseSerializer(Version serializerVersion) {
		super(serializerVersion);
	}

	
	@Override
	public void serialize(SessionReferencesResponse sessionReferencesResponse, DataOutputInterface dest, EmitterType emitter) throws IOException {
		
		//number of session references
		dest.writeInt(sessionReferencesResponse.getSessionReferences().size());

		//session references
		List<SessionReference> sessionRefs = sessionReferencesResponse.getSessionReferences();
		// The loop bound calls getSessionReferences().size() again on each pass. The count written
		// above must equal the number of references emitted, or the reader will lose its place in
		// the stream.
		for (int i = 0; i < sessionReferencesResponse.getSessionReferences().size(); i++) {
			SessionReference sessionRef = sessionRefs.get(i);
			emitter.emitSessionReference(dest, sessionRef);
		}		
	}

	@Override
	public DefaultNotInstantiatingSerializer<SessionReferencesResponse, EmitterType, ResolverType> newInstance(Version forVersion) {		
		return new SessionReferencesResponseSerializer<EmitterType, ResolverType>(forVersion);
	}

	@Override
	public void deserialize(SessionReferencesResponse response, DataInputInterface src, ResolverType resolver) throws IOException {
		//clears the objects (e.g. sessionreferences) before filling the response again
		response.clear(); 
		
		//number of session references
		int sessionRefsCount = src.readInt();
						
		for (int i = 0; i < sessionRefsCount; i++) {
			SessionReference sessionRef = resolver.resolveSessionReference(src);
			// References are appended to the list returned by getSessionReferences, so that list
			// must accept additions. A count of 0 leaves the response as clear() left it.
			response.getSessionReferences().add(sessionRef);
		}
	}
}

/*
 * Converts a session reference to and from a stream: type ordinal, session id through the emitter,
 * one byte of runtime flags, and, for stored sessions only, an optional block of meta data.
 * deserialize lets SessionReference.createSessionReference choose the class from type and id, then
 * uses instanceof on that result to decide whether the meta data flag follows. Writer and reader
 * therefore agree only if the same type yields a stored reference on both sides. newInstance
 * rebinds to another stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * A session reference travels as its type (ordinal, as the portlet request header writes it), its
 * unique session id and its runtime flags; a stored session's reference then carries its meta data
 * when the writer knows it (a presence flag first), which the reader's views of stored sessions need.
 */
public class ClientServerSessionReferenceSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<SessionReference, EmitterType, ResolverType> {

	public ClientServerSessionReferenceSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultSerializer<SessionReference, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSessionReferenceSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public SessionReference deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		SessionType type = SessionType.fromOrd(input.readInt());
		SessionReference reference = SessionReference.createSessionReference(type, resolver.resolveString(input));
		// Flags are read after the reference exists because they are set on the created object,
		// matching the write order of type, id, flags.
		reference.setRuntimeFlags(input.readByte());
		// The && skips the boolean read for references that are not stored, since those never
		// write it; for a stored one, false means no meta data follows.
		if (reference instanceof StoredSessionReference && input.readBoolean()) {
			((StoredSessionReference) reference).setSessionMetaData((StoredSessionMetaData) resolver.resolveSessionMetaData(input));
		}
		return reference;
	}

	@Override
	public void serialize(SessionReference reference, DataOutputInterface output, EmitterType emitter) throws IOException {
		output.writeInt(reference.getType().ordinal());
		emitter.emitString(output, reference.getUniqueSessionId());
		output.writeByte(reference.getRuntimeFlags());
		if (reference instanceof StoredSessionReference) {
			StoredSessionMetaData metaData = ((StoredSessionReference) reference).getSessionMetaData();
			output.writeBoolean(metaData != null);
			if (metaData != null) {
				emitter.emitSessionMetaData(output, metaData);
			}
		}
	}
}

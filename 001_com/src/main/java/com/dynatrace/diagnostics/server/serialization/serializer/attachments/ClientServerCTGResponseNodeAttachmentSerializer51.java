package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Wire layout for a CTG response attachment: server-side flag, request type string, return code.
 * deserialize must read these in exactly the order serialize writes them.
 */
public class ClientServerCTGResponseNodeAttachmentSerializer51<EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<CTGResponseNodeAttachment, EmitterType, ResolverType> {

	public ClientServerCTGResponseNodeAttachmentSerializer51(Version version) {
		super(version);
	}

	@Override
	public CTGResponseNodeAttachment deserialize(DataInputInterface input,
												 ResolverType resolver)  throws IOException {
		// Read order matches the write order in serialize. Changing one side alone shifts every
		// later field.
		boolean isServerSide = input.readBoolean();
		String requestType = resolver.resolveString(input);
		int rc = input.readInt();
		
		return new CTGResponseNodeAttachment(isServerSide, requestType, rc);
	}

	@Override
	public void serialize(CTGResponseNodeAttachment object, DataOutputInterface output,
						  EmitterType emitter) throws IOException {
		output.writeBoolean(object.getIsServerSide());
		emitter.emitString(output, object.getRequestType());
		output.writeInt(object.getRc());	
	}

	@Override
	public AbstractSerializer<CTGResponseNodeAttachment, CTGResponseNodeAttachment, ? extends EmitterType, ? extends ResolverType,
			NoContext, NoContext> newInstance(Version version) {
		// Builds a fresh serializer of this same class for the given version.
		return new ClientServerCTGResponseNodeAttachmentSerializer51<EmitterType, ResolverType>(version);
	}
}

/*
 * Writes and reads a CTGRequestNodeAttachment as a fixed sequence of thirteen fields: a boolean, a
 * string, an int, a string, three ints and six strings. No count or tag marks the fields, so
 * deserialize must read them in exactly the order serialize writes them. Adding or moving a field
 * changes the wire layout on both sides.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerCTGRequestNodeAttachmentSerializer51<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<CTGRequestNodeAttachment, EmitterType, ResolverType>
{
	/**
	 * Instantiates a new client server ctg request node attachment serializer51.
	 *
	 * @param version the version
	 */
	public ClientServerCTGRequestNodeAttachmentSerializer51(Version version) {
		super(version);
	}
	
	@Override
	public AbstractSerializer<CTGRequestNodeAttachment, CTGRequestNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerCTGRequestNodeAttachmentSerializer51<EmitterType, ResolverType>(version);
	}

	@Override
	public CTGRequestNodeAttachment deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException 
	{
		// Java evaluates constructor arguments left to right, so the reads happen in the listed
		// order and line up with serialize. The constructor's parameter positions must follow that
		// order: for example, the third argument receives the int written from getFlowType().
		return new CTGRequestNodeAttachment(dataInput.readBoolean(),
									resolver.resolveString(dataInput),
									dataInput.readInt(),
									resolver.resolveString(dataInput),
									dataInput.readInt(),
									dataInput.readInt(),
									dataInput.readInt(),
									resolver.resolveString(dataInput),
									resolver.resolveString(dataInput),
									resolver.resolveString(dataInput),
									resolver.resolveString(dataInput),
									resolver.resolveString(dataInput),
									resolver.resolveString(dataInput));
	}

	@Override
	public void serialize(CTGRequestNodeAttachment object, DataOutputInterface dataOutput, EmitterType emitter) throws IOException 
	{
		// Strings go through the emitter so the resolver can decode them, while the boolean and
		// ints are written raw. The read side mirrors this split field by field, so changing a
		// field from int to string must be done on both sides.
		dataOutput.writeBoolean(object.getIsServerSide());
		emitter.emitString(dataOutput, object.getRequestType());
		dataOutput.writeInt(object.getFlowType());
		emitter.emitString(dataOutput, object.getGatewayUrl());
		dataOutput.writeInt(object.getCallType());
		dataOutput.writeInt(object.getCommareaLength());
		dataOutput.writeInt(object.getExtendMode());
		emitter.emitString(dataOutput, object.getObjectName());
		emitter.emitString(dataOutput, object.getProgram());
		emitter.emitString(dataOutput, object.getServer());
		emitter.emitString(dataOutput, object.getTermId());
		emitter.emitString(dataOutput, object.getTransId());
		emitter.emitString(dataOutput, object.getUserId());
	}
}

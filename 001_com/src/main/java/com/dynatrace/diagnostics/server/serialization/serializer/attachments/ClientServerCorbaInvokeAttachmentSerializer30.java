/*
 * Writes a CORBA invoke node attachment as two ints, bytes sent followed by bytes received, and
 * reads a new attachment back from the same two ints in the same order. The emitter and resolver
 * type parameters come from the base serializer, but neither method uses them. newInstance gives a
 * serializer of the same kind for another Version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.CorbaInvokeNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerCorbaInvokeAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<CorbaInvokeNodeAttachment, EmitterType, ResolverType> {

	public ClientServerCorbaInvokeAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public CorbaInvokeNodeAttachment deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		CorbaInvokeNodeAttachment attachment = new CorbaInvokeNodeAttachment();

		// These two reads must stay in the order that serialize writes the values. Both values are
		// plain ints, so swapping either side would quietly exchange the sent and received counts.
		attachment.setBytesSent(dataInput.readInt());
		attachment.setBytesReceived(dataInput.readInt());

		return attachment;
	}

	@Override
	public void serialize(CorbaInvokeNodeAttachment attachment, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		dataOutput.writeInt(attachment.getBytesSent());
		dataOutput.writeInt(attachment.getBytesReceived());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<CorbaInvokeNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerCorbaInvokeAttachmentSerializer30<EmitterType, ResolverType>(version);
	}
}

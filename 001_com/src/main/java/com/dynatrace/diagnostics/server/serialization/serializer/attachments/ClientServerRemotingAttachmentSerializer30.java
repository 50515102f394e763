/*
 * Reads and writes the remoting fields of a node attachment: a boolean, two bytes, a double
 * latency, then the remote class and method names as resolved strings. The three-argument
 * deserialize fills an attachment the caller supplies, so a serializer for a subtype can create
 * its own instance and reuse this field order. The two-argument form creates a plain
 * RemotingNodeAttachment and fills it the same way. serialize writes the same fields in the same
 * order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerRemotingAttachmentSerializer30<RemotingType extends RemotingNodeAttachment, EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<RemotingType, EmitterType, ResolverType> {

	public ClientServerRemotingAttachmentSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public void deserialize(RemotingType attachment, DataInputInterface dii, ResolverType csri) throws IOException {
		// Eleven fixed-width bytes (1 + 1 + 1 + 8) come before the two resolved strings.
		attachment.setHasRmiNodeData(dii.readBoolean());
		attachment.setSide(dii.readByte());
		attachment.setWireProtocolType(dii.readByte());
		attachment.setLatency(dii.readDouble());
		attachment.setRemoteClassName(csri.resolveString(dii));
		attachment.setRemoteMethodName(csri.resolveString(dii));		
	}

	@SuppressWarnings("unchecked")
	@Override
	public RemotingType deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		RemotingNodeAttachment attachment = new RemotingNodeAttachment();
		// Filling goes through the overload, so both entry points share one field order.
		deserialize((RemotingType) attachment, dii, csri);
		return (RemotingType) attachment;

	}

	@Override
	public void serialize(RemotingType attachment, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		doi.writeBoolean(attachment.hasRmiNodeData());
		doi.writeByte(attachment.getSide());
		doi.writeByte(attachment.getWireProtocolType());
		doi.writeDouble(attachment.getLatency());
		csei.emitString(doi, attachment.getRemoteClassName());
		csei.emitString(doi, attachment.getRemoteMethodName());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<RemotingType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerRemotingAttachmentSerializer30<>(version);
	}
}

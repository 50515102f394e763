/*
 * Converts a messaging node attachment to and from a binary stream. serialize writes three
 * fixed-width fields, then three strings through the emitter, then a boolean. deserialize reads
 * them back in exactly that order through the resolver. Any new field must go at the same position
 * in both methods, or every later field will be misread.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMessagingAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<MessagingNodeAttachment, EmitterType, ResolverType> {

	public ClientServerMessagingAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public MessagingNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		MessagingNodeAttachment attachment = new MessagingNodeAttachment();
		// The first ten bytes have fixed width: two single-byte type codes, then the eight-byte
		// message size, all before any resolved string.
		attachment.setTransmissionType(dii.readByte());
		attachment.setMessageType(dii.readByte());
		attachment.setMessageSize(dii.readLong());
		attachment.setDestinationName(csri.resolveString(dii));
		// The message content is read as a confidential string, matching the MessagingContent type
		// it is written with in serialize.
		attachment.setMessageContent(csri.resolveConfidentialString(dii));
		attachment.setQueueManagerName(csri.resolveString(dii));
		attachment.setIsExternalCommunicationRequest(dii.readBoolean());
		return attachment;
	}

	@Override
	public void serialize(MessagingNodeAttachment attachment, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		doi.writeByte(attachment.getTransmissionType());
		doi.writeByte(attachment.getMessageType());
		doi.writeLong(attachment.getMessageSize());
		csei.emitString(doi, attachment.getDestinationName());
		csei.emitConfidentialString(doi, attachment.getMessageContents(), ConfidentialStringType.MessagingContent);
		csei.emitString(doi, attachment.getQueueManagerName());
		doi.writeBoolean(attachment.isExternalCommunicationRequest());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<MessagingNodeAttachment, EmitterType, ResolverType> newInstance(
			Version version) {
		// Returns a fresh serializer of this class bound to the given version, keeping the
		// caller's emitter and resolver types.
		return new ClientServerMessagingAttachmentSerializer30<>(version);
	}

}

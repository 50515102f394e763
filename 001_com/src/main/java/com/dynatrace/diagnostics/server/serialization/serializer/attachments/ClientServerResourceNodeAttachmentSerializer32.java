/*
 * Converts a resource node attachment to and from a binary stream. The layout is a length-prefixed
 * raw content block, four double timestamps, four resolved strings for the request method and the
 * headers, and a boolean cache flag. deserialize and serialize walk these fields in the same
 * order. The resolver and emitter handle only the strings; the content bytes and numbers go
 * straight to the data stream.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerResourceNodeAttachmentSerializer32<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<ResourceNodeAttachment, EmitterType, ResolverType> {

	public ClientServerResourceNodeAttachmentSerializer32(Version maxVersionArg) {
		super(maxVersionArg);
	}

	@Override
	public AbstractSerializer<ResourceNodeAttachment, ResourceNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new ClientServerResourceNodeAttachmentSerializer32<EmitterType, ResolverType>(version);
	}

	@Override
	public ResourceNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri)
			throws IOException {
		final ResourceNodeAttachment attachment = new ResourceNodeAttachment();
		// A negative length is rejected before the array is allocated. Zero is allowed and gives
		// an empty content array.
		final int contentLength = dii.readInt();
		if (contentLength < 0) {
			throw new IOException("Invalid content length: " + contentLength);
		}
		byte content[] = new byte[contentLength];
		dii.read(content);
		attachment.setContent(content);
		// Timestamps are read in the order connecting, DNS, request, response, matching the writes
		// in serialize.
		attachment.setTimestampConnecting(dii.readDouble());
		attachment.setTimestampDns(dii.readDouble());
		attachment.setTimestampRequest(dii.readDouble());
		attachment.setTimestampResponse(dii.readDouble());
		attachment.setRequestMethod(csri.resolveString(dii));
		attachment.setRequestHeaders(csri.resolveString(dii));
		attachment.setResponseHeaders(csri.resolveString(dii));
		attachment.setCachedResponseHeaders(csri.resolveString(dii));
		attachment.setFromCache(dii.readBoolean());
		return attachment;
	}

	@Override
	public void serialize(ResourceNodeAttachment attachment, DataOutputInterface doi,
			ClientServerEmitterInterface csei) throws IOException {
		// getContent() is dereferenced for its length, so content must be set before serializing.
		// The bytes follow the four-byte length directly, so 5 bytes of content take 9 bytes on
		// the wire.
		doi.writeInt(attachment.getContent().length);
		doi.write(attachment.getContent());
		doi.writeDouble(attachment.getTimestampConnecting());
		doi.writeDouble(attachment.getTimestampDns());
		doi.writeDouble(attachment.getTimestampRequest());
		doi.writeDouble(attachment.getTimestampResponse());
		csei.emitString(doi, attachment.getRequestMethod());
		csei.emitString(doi, attachment.getRequestHeaders());
		csei.emitString(doi, attachment.getResponseHeaders());
		csei.emitString(doi, attachment.getCachedResponseHeaders());
		// The cache flag is the last field, so the reader's final readBoolean depends on every
		// earlier field having been consumed exactly.
		doi.writeBoolean(attachment.isFromCache());
	}

}

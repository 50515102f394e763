/*
 * Encodes a link node attachment as a byte type followed by an int delay. deserialize reads those
 * two values in the same order into a new attachment through its setters. No strings are written,
 * so the emitter and the resolver go unused.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.LinkNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerLinkNodeAttachmentSerializer35
<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
extends ClientServerAttachmentBaseSerializer30<LinkNodeAttachment, EmitterType, ResolverType> {

	public ClientServerLinkNodeAttachmentSerializer35(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<LinkNodeAttachment, LinkNodeAttachment, ? 
			extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version targetVersion) {
		// Hands out a fresh serializer of this class for targetVersion; neither read nor write
		// looks at the version.
		return new ClientServerLinkNodeAttachmentSerializer35<EmitterType, ResolverType>(targetVersion);
	}

	@Override
	public LinkNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		LinkNodeAttachment attachment = new LinkNodeAttachment();
		// The type must be read before the delay. The stream has no field markers, so reading the
		// int first would mix the bytes of both fields.
		attachment.setType(dii.readByte());
		attachment.setDelay(dii.readInt());
		return attachment;
	}

	@Override
	public void serialize(LinkNodeAttachment attachment, DataOutputInterface doi, EmitterType csei) throws IOException {
		// Writes the type before the delay, in the same order deserialize reads them.
		doi.writeByte(attachment.getType());
		doi.writeInt(attachment.getDelay());
	}
}

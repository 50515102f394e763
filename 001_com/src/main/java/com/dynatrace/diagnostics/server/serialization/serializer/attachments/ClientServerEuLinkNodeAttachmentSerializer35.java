/*
 * Converts an end-user link attachment to and from two ints: its type and its latency. serialize
 * writes type then latency, and deserialize reads them in that order straight into the
 * constructor. No strings are involved, so neither method uses the emitter or resolver.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuLinkNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEuLinkNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<EuLinkNodeAttachment, EmitterType, ResolverType> {

	public ClientServerEuLinkNodeAttachmentSerializer35(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<EuLinkNodeAttachment, EuLinkNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new ClientServerEuLinkNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public EuLinkNodeAttachment deserialize(DataInputInterface in, ClientServerResolverInterface context) throws IOException {
        // Read order must match serialize: type first, then latency, eight bytes in all.
        final int type = in.readInt();
        final int latency = in.readInt();
		return new EuLinkNodeAttachment(type, latency);
	}

	/**
	 * The emitter parameter goes unused because both fields are plain ints written directly.
	 */
	@Override
	public void serialize(EuLinkNodeAttachment attachment, DataOutputInterface dataOutput, ClientServerEmitterInterface emitterInterface) throws IOException {
		dataOutput.writeInt(attachment.getType());
		dataOutput.writeInt(attachment.getLatency());
	}

}

/*
 * Converts a runtime suspension node attachment to and from a fixed 13-byte record: a one-byte
 * reason, an eight-byte double duration and a four-byte int count, written and read in that order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerRuntimeSuspensionAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<RuntimeSuspensionNodeAttachment, EmitterType, ResolverType> {

	public ClientServerRuntimeSuspensionAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public RuntimeSuspensionNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		final byte reason = dii.readByte();
		final double duration = dii.readDouble();
		final int count = dii.readInt();
		// The constructor takes duration, count, reason, which differs from the wire order of
		// reason, duration, count. The values are therefore read into locals first.
		return new RuntimeSuspensionNodeAttachment(duration, count, reason);
	}

	@Override
	public void serialize(RuntimeSuspensionNodeAttachment attachment, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		// The record carries no field tags, so changing this write order needs the same change to
		// the reads in deserialize.
		doi.writeByte(attachment.getReason());
		doi.writeDouble(attachment.getDuration());
		doi.writeInt(attachment.getCount());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<RuntimeSuspensionNodeAttachment, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerRuntimeSuspensionAttachmentSerializer30<>(version);
	}

}

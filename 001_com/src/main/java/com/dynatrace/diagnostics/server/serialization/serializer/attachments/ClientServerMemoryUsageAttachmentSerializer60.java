/*
 * Encodes a memory usage attachment as two ints, the start value and then the peak value.
 * deserialize decodes them into a new attachment through its two-argument constructor. Nothing
 * else is written, and neither the emitter nor the resolver is used.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.MemoryUsageAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMemoryUsageAttachmentSerializer60<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
extends ClientServerAttachmentBaseSerializer30<MemoryUsageAttachment, EmitterType, ResolverType> {

	public ClientServerMemoryUsageAttachmentSerializer60(Version version) {
		super(version);
	}
	
	@Override
	public AbstractSerializer<MemoryUsageAttachment, MemoryUsageAttachment,
									? extends EmitterType, ? extends ResolverType,
									NoContext, NoContext> newInstance(Version targetVersion) {
		// Returns a new serializer of this class for targetVersion; the two-int layout here does
		// not depend on the version.
		return new ClientServerMemoryUsageAttachmentSerializer60<EmitterType,ResolverType>(targetVersion);
	}

	@Override
	public MemoryUsageAttachment deserialize(DataInputInterface dii,
			ClientServerResolverInterface csri) throws IOException {
		// Example: an attachment with start 1024 and peak 4096 is written as 1024 then 4096, and
		// these reads give start 1024 and peak 4096. Swapping the two reads would instead yield
		// start 4096 and peak 1024.
		final int start = dii.readInt();
		final int peak = dii.readInt();
		return new MemoryUsageAttachment(start, peak);
	}

	@Override
	public void serialize(MemoryUsageAttachment attachment, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
		// Start goes before peak, matching the two reads in deserialize.
		doi.writeInt(attachment.getStart());
		doi.writeInt(attachment.getPeak());
	}
}

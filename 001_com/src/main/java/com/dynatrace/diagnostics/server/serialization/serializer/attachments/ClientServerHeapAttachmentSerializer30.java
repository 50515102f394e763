/*
 * Encodes a heap allocation node attachment as a boolean flag and an int line number, then three
 * strings: the allocating class name, the allocating method name and the file name. deserialize
 * mirrors serialize field for field. The three strings share one type, so a mismatch in their
 * order would not fail at read time but would silently swap the values.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerHeapAttachmentSerializer30
		<EmitterType extends ClientServerEmitterInterface, 
		 ResolverType extends ClientServerResolverInterface>
extends ClientServerAttachmentBaseSerializer30<HeapNodeAttachment, EmitterType, ResolverType>{
	
	public ClientServerHeapAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public HeapNodeAttachment deserialize(DataInputInterface dii,
			ResolverType csri) throws IOException {
		HeapNodeAttachment attachment = new HeapNodeAttachment();
		// Primitives come first and strings after; the stream carries no field tags, so the reader
		// depends only on this positional order.
		attachment.setDeserialize(dii.readBoolean());
		attachment.setLineNumber(dii.readInt());
		attachment.setAllocClassName(csri.resolveString(dii));
		attachment.setAllocMethodName(csri.resolveString(dii));
		attachment.setFileName(csri.resolveString(dii));
		return attachment;
	}
	
	@Override
	public void serialize(HeapNodeAttachment attachment, 
			DataOutputInterface doi, EmitterType csei) throws IOException {
		doi.writeBoolean(attachment.isDeserialize());
		doi.writeInt(attachment.getLineNumber());
		// Example: with class "Foo", method "bar" and file "Foo.java", the strings are emitted in
		// that order. deserialize gives the first resolved string to the class name, the second to
		// the method name and the third to the file name.
		csei.emitString(doi, attachment.getAllocClassName());
		csei.emitString(doi, attachment.getAllocMethodName());
		csei.emitString(doi, attachment.getFileName());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<HeapNodeAttachment, EmitterType, ResolverType>
			newInstance(Version targetVersion) {
		return new ClientServerHeapAttachmentSerializer30<EmitterType, ResolverType>(targetVersion);
	}
}

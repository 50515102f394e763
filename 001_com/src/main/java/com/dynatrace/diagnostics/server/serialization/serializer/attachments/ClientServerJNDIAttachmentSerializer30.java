/*
 * Encodes a JNDI node attachment as a single lookup-name string, written through the emitter and
 * read back through the resolver. The stream holds nothing else for this attachment, so serialize
 * and deserialize each make exactly one string call.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerJNDIAttachmentSerializer30
		<EmitterType extends ClientServerEmitterInterface, 
		 ResolverType extends ClientServerResolverInterface>
extends ClientServerAttachmentBaseSerializer30<JNDINodeAttachment, EmitterType, ResolverType>{
	
	public ClientServerJNDIAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public JNDINodeAttachment deserialize(DataInputInterface dii,
			ResolverType csri) throws IOException {
		JNDINodeAttachment attachment = new JNDINodeAttachment();
		// The name is read through the resolver, mirroring emitString in serialize; the raw stream
		// is never read directly here.
		attachment.setLookupName(csri.resolveString(dii));
		return attachment;
	}
	
	@Override
	public void serialize(JNDINodeAttachment attachment, 
			DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitString(doi, attachment.getLookupName());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<JNDINodeAttachment, EmitterType, ResolverType>
			newInstance(Version targetVersion) {
		// Returns a new serializer of this class bound to targetVersion; the one-string layout is
		// the same for every version here.
		return new ClientServerJNDIAttachmentSerializer30<EmitterType, ResolverType>(targetVersion);
	}

}

/*
 * Converts a script instrumentation node attachment to and from a binary stream: the class name as
 * a resolved string, followed by a sixteen-byte MD5 block with no length prefix.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.ScriptInstrumentationNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerScriptInstrumentationNodeAttachmentSerializer62<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<ScriptInstrumentationNodeAttachment, EmitterType, ResolverType> {

	public ClientServerScriptInstrumentationNodeAttachmentSerializer62(Version maxVersionArg) {
		super(maxVersionArg);
	}

	@Override
	public AbstractSerializer<ScriptInstrumentationNodeAttachment, ScriptInstrumentationNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// Returns a fresh serializer of this class for the given version, keeping the emitter and
		// resolver type parameters.
		return new ClientServerScriptInstrumentationNodeAttachmentSerializer62<EmitterType, ResolverType>(version);
	}

	@Override
	public ScriptInstrumentationNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri)
			throws IOException {
		final ScriptInstrumentationNodeAttachment attachment = new ScriptInstrumentationNodeAttachment();
		attachment.setClassName(csri.resolveString(dii));
		// The digest size is fixed at 16 here, so the reader expects exactly that many bytes after
		// the class name.
		final byte[] md5 = new byte[16];
		dii.read(md5);
		attachment.setMd5(md5);
		return attachment;
	}

	@Override
	public void serialize(ScriptInstrumentationNodeAttachment attachment, DataOutputInterface doi,
			ClientServerEmitterInterface csei) throws IOException {
		csei.emitString(doi, attachment.getClassName());
		// The digest bytes are written raw without a length, so getMd5() must hold exactly 16
		// bytes. A shorter or longer array would shift every field read after this attachment.
		doi.write(attachment.getMd5());
	}

}

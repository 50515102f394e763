/*
 * Encodes a logging node attachment as an int severity followed by the logger name string. The
 * integer goes straight onto the stream, while the name passes through the emitter on write and
 * through the resolver on read. Both methods keep this severity-then-name order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerLoggingAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
extends ClientServerAttachmentBaseSerializer30<LoggingNodeAttachment, EmitterType, ResolverType>{

	public ClientServerLoggingAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public LoggingNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		// Built empty and filled through setters; only the severity and the logger name come from
		// the stream.
		LoggingNodeAttachment attachment = new LoggingNodeAttachment();
		attachment.setSeverity(dii.readInt());
		attachment.setLoggerName(csri.resolveString(dii));
		return attachment;
	}
	
	@Override
	public void serialize(LoggingNodeAttachment attachment, DataOutputInterface doi, EmitterType csei) throws IOException {
		doi.writeInt(attachment.getSeverity());
		// The name follows the severity, matching the read order in deserialize; moving either
		// call alone would make the reader take string data as the severity.
		csei.emitString(doi, attachment.getLoggerName());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<LoggingNodeAttachment, EmitterType, ResolverType> newInstance(Version targetVersion) {
		// Returns a new serializer of this class for targetVersion; the layout here does not
		// depend on the version.
		return new ClientServerLoggingAttachmentSerializer30<EmitterType, ResolverType>(targetVersion);
	}
}

/*
 * Converts an end-user info attachment to and from a fixed-order binary record. The record holds a
 * message, a severity, page and session identifiers, and a source position with a stack and an
 * error code. serialize writes strings through the emitter and numbers directly. deserialize reads
 * them back in the identical order and passes all fourteen values to the constructor, so the two
 * field lists must stay aligned.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEuInfoNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<EuInfoNodeAttachment, EmitterType, ResolverType> {

	public ClientServerEuInfoNodeAttachmentSerializer35(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<EuInfoNodeAttachment, EuInfoNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new ClientServerEuInfoNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public EuInfoNodeAttachment deserialize(DataInputInterface in, ClientServerResolverInterface context) throws IOException {
		String info = context.resolveString(in);
		// Severity travels as its ordinal int and is mapped back with Severity.fromOrdinal.
		ClientServerConstants.Severity severity = ClientServerConstants.Severity.fromOrdinal(in.readInt());
		String sessionId = context.resolveString(in);
		String pageId = context.resolveString(in);
		String frameId = context.resolveString(in);
		// In this record the frame id comes before the remote IP, matching this class's serialize;
		// the action serializer puts the remote IP first.
		String remoteIp = context.resolveString(in);
		String url = context.resolveString(in);
		String title = context.resolveString(in);
		String userAgent = context.resolveString(in);
		String file = context.resolveString(in);
		int line = in.readInt();
		int column = in.readInt();
		String stack = context.resolveString(in);
		int errorCode = in.readInt();

		return new EuInfoNodeAttachment(info, severity, sessionId, pageId, frameId, remoteIp, url, title, userAgent, file, line, column, stack, errorCode);
	}

	@Override
	public void serialize(EuInfoNodeAttachment attachment, DataOutputInterface dataOutput, ClientServerEmitterInterface context) throws IOException {
		context.emitString(dataOutput, attachment.getInfo());
		// getSeverity() must be non-null because its ordinal is written.
		dataOutput.writeInt(attachment.getSeverity().ordinal());
		context.emitString(dataOutput, attachment.getSessionId());
		context.emitString(dataOutput, attachment.getPageId());
		context.emitString(dataOutput, attachment.getFrameId());
		// Remote IP and URL go through emitConfidentialString with their ConfidentialStringType;
		// deserialize reads the same slots with resolveString.
		context.emitConfidentialString(dataOutput, attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress);
		context.emitConfidentialString(dataOutput, attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri);
		context.emitString(dataOutput, attachment.getTitle());
		context.emitString(dataOutput, attachment.getUserAgent());
		context.emitString(dataOutput, attachment.getFile());
		dataOutput.writeInt(attachment.getLine());
		dataOutput.writeInt(attachment.getColumn());
		context.emitString(dataOutput, attachment.getStack());
		dataOutput.writeInt(attachment.getErrorCode());
	}
}

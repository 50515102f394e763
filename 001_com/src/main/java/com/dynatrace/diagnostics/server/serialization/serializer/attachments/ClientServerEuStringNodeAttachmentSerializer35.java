/*
 * Writes a string attachment as nine strings through the emitter, in the order key, value, session
 * id, page id, frame id, remote IP, URL, title and user agent, and reads nine strings back through
 * the resolver. The values reach the attachment's constructor in read order, so that constructor's
 * parameter order must match the write order. No primitive values are written, so the whole record
 * uses the emitter's and resolver's string encoding.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEuStringNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<EuStringNodeAttachment, EmitterType, ResolverType> {
	/**
	 * Passes the version to the base serializer.
	 */
	public ClientServerEuStringNodeAttachmentSerializer35(Version version) {
		super(version);
	}


	/**
	 * Returns a fresh instance of this class for the given version.
	 */
	@Override
	public AbstractSerializer<EuStringNodeAttachment, EuStringNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerEuStringNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public EuStringNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		// Arguments are evaluated left to right, so each resolveString call takes the next string
		// in the order serialize emitted them.
		return new EuStringNodeAttachment(
				csri.resolveString(dii),
				csri.resolveString(dii),
				csri.resolveString(dii),
				csri.resolveString(dii),
				csri.resolveString(dii),
				csri.resolveString(dii),
				csri.resolveString(dii),
				csri.resolveString(dii),
				csri.resolveString(dii)
		);
	}

	@Override
	public void serialize(EuStringNodeAttachment t, DataOutputInterface dii, ClientServerEmitterInterface csri) throws IOException {
		csri.emitString(dii, t.getKey());
		csri.emitString(dii, t.getValue());
		csri.emitString(dii, t.getSessionId());
		csri.emitString(dii, t.getPageId());
		csri.emitString(dii, t.getFrameId());
		// The remote IP and URL, the sixth and seventh values, go through emitConfidentialString
		// with a category each; the other seven use emitString.
		csri.emitConfidentialString(dii, t.getRemoteIp(), ConfidentialStringType.ClientIPAdress);
		csri.emitConfidentialString(dii, t.getUrl(), ConfidentialStringType.ClientSideRequestUri);
		csri.emitString(dii, t.getTitle());
		csri.emitString(dii, t.getUserAgent());
	}
}

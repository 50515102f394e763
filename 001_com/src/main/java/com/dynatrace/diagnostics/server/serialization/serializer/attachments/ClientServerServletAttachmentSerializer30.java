/*
 * Extends the web request serializer for servlet node attachments. The inherited fields are
 * written and read first through the parent's methods, then the request attributes follow as a
 * string map.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerServletAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerWebRequestAttachmentSerializer30<ServletNodeAttachment, EmitterType, ResolverType> {

	public ClientServerServletAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public ServletNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		ServletNodeAttachment attachment = new ServletNodeAttachment();
		// The parent fills the shared web request fields into this instance before the attribute
		// map is read, mirroring the order in serialize.
		super.deserialize(attachment, dii, csri);
		attachment.setRequestAttributes(deserializeStringMap(dii, csri));
		return attachment;
	}

	@Override
	public void serialize(ServletNodeAttachment attachment, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		super.serialize(attachment, doi, csei);
		// The attribute map is written with the ServletParameters confidential type.
		// deserializeStringMap reads it back at this same position, so the two calls must stay
		// paired after the parent's fields.
		serializeStringMap(attachment.getRequestAttributes(), doi, csei, ConfidentialStringType.ServletParameters);
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<ServletNodeAttachment, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerServletAttachmentSerializer30<>(version);
	}

}

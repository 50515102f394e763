/*
 * Extends the web request attachment format for ASP.NET nodes: the parent's fields come first,
 * then server variables and cookies as two string maps. Both maps are written with the
 * ASPNetParameters confidential type through the base helper, which writes a null map as size 0.
 * On reading, size 0 yields an empty immutable map, so a null map comes back empty rather than
 * null.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Client/Server ASP PurePath node attachment serializer version 3.0
 */
public class ClientServerASPAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerWebRequestAttachmentSerializer30<DotNetAspNodeAttachment, EmitterType, ResolverType> {

	/**
	 * Constructor
	 * 
	 * @param version
	 *            The request version
	 */
	public ClientServerASPAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public DotNetAspNodeAttachment deserialize(final DataInputInterface inputStream, final ResolverType resolver)
			throws IOException {
		final DotNetAspNodeAttachment attachment = new DotNetAspNodeAttachment();
		// The parent's fields lead the stream, so they must be read into the attachment before the
		// two maps.
		super.deserialize(attachment, inputStream, resolver);

		// Server variables are read before cookies, the same order serialize writes them.
		attachment.setServerVariables(deserializeStringMap(inputStream, resolver));
		attachment.setCookies(deserializeStringMap(inputStream, resolver));

		return attachment;
	}

	@Override
	public void serialize(final DotNetAspNodeAttachment attachment, final DataOutputInterface outputStream,
			final EmitterType emitter) throws IOException {
		// The parent's fields are written first so deserialize can read them before the maps.
		super.serialize(attachment, outputStream, emitter);
		serializeStringMap(attachment.getServerVariables(), outputStream, emitter, ConfidentialStringType.ASPNetParameters);
		serializeStringMap(attachment.getCookies(), outputStream, emitter, ConfidentialStringType.ASPNetParameters);
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<DotNetAspNodeAttachment, EmitterType, ResolverType> newInstance(
			final Version version) {
		// A new ASP serializer for the given version, returned as the base attachment serializer
		// type.
		return new ClientServerASPAttachmentSerializer30<EmitterType, ResolverType>(version);
	}
}

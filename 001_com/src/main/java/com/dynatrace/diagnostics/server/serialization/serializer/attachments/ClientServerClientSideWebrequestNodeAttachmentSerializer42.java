package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Wire layout: URI, query string, request method, response status int, external-request flag.
 */
public class ClientServerClientSideWebrequestNodeAttachmentSerializer42<EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<ClientSideWebrequestNodeAttachment, EmitterType, ResolverType> {

	public ClientServerClientSideWebrequestNodeAttachmentSerializer42(Version version) {
		super(version);
	}

	@Override
	public ClientSideWebrequestNodeAttachment deserialize(DataInputInterface input, ResolverType resolver)  throws IOException {
		// Starts from an empty attachment and fills it field by field in wire order.
		ClientSideWebrequestNodeAttachment ret = new ClientSideWebrequestNodeAttachment();
		// URI and query string were written as confidential strings, so these slots must be read
		// with the confidential resolver.
		ret.setUri(resolver.resolveConfidentialString(input));
		ret.setQueryString(resolver.resolveConfidentialString(input));
		ret.setRequestMethod(resolver.resolveString(input));
		ret.setResponseStatus(input.readInt());
		ret.setIsExternalCommunicationRequest(input.readBoolean());
		 
		return ret;
	}

	@Override
	public void serialize(ClientSideWebrequestNodeAttachment object, DataOutputInterface output,
						  EmitterType emitter) throws IOException {
		// URI and query string carry distinct ConfidentialStringType tags.
		emitter.emitConfidentialString(output, object.getUri(), ConfidentialStringType.ClientSideRequestUri);
		emitter.emitConfidentialString(output, object.getQueryString(), ConfidentialStringType.ClientSideQueryString);
		emitter.emitString(output, object.getRequestMethod());
		output.writeInt(object.getResponseStatus());
		output.writeBoolean(object.isExternalCommunicationRequest());	
	}

	@Override
	public AbstractSerializer<ClientSideWebrequestNodeAttachment, ClientSideWebrequestNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerClientSideWebrequestNodeAttachmentSerializer42<EmitterType, ResolverType>(version);
	}
	
}

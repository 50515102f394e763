/*
 * Converts an EuValueNodeAttachment to and from the client/server streams: a key string, a float
 * value, then seven strings for session, page, frame, remote IP, URL, title and user agent. On
 * writing, the remote IP and URL go through emitConfidentialString with a ConfidentialStringType,
 * and every other string goes through emitString. On reading, all eight strings are taken with
 * resolveString. The order of fields is the only framing, so both directions must list them
 * identically.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEuValueNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<EuValueNodeAttachment, EmitterType, ResolverType> {

    public ClientServerEuValueNodeAttachmentSerializer35(Version version) {
	super(version);
    }

    @Override
    public AbstractSerializer<EuValueNodeAttachment, EuValueNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
	    Version version) {
	final ClientServerEuValueNodeAttachmentSerializer35<EmitterType, ResolverType> instance = new ClientServerEuValueNodeAttachmentSerializer35<EmitterType, ResolverType>(
		version);
	return instance;
    }

    /**
     * Reads each field into a local in stream order and only then builds the attachment, because
     * the constructor takes all nine values at once; the argument order must match the
     * constructor's parameters.
     */
    @Override
    public EuValueNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
	final String key = csri.resolveString(dii);
	final float value = dii.readFloat();
	final String sessionId = csri.resolveString(dii);
	final String pageId = csri.resolveString(dii);
	final String frameId = csri.resolveString(dii);
	final String remoteIp = csri.resolveString(dii);
	final String url = csri.resolveString(dii);
	final String title = csri.resolveString(dii);
	final String userAgent = csri.resolveString(dii);
	return new EuValueNodeAttachment(key, value, sessionId, pageId, frameId, remoteIp, url, title, userAgent);
    }

    /**
     * Writes the key, the float value and then the seven strings, in the exact order deserialize
     * reads them back.
     */
    @Override
    public void serialize(EuValueNodeAttachment nodeAttachment, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
	csei.emitString(doi, nodeAttachment.getKey());
	doi.writeFloat(nodeAttachment.getValue());
	csei.emitString(doi, nodeAttachment.getSessionId());
	csei.emitString(doi, nodeAttachment.getPageId());
	csei.emitString(doi, nodeAttachment.getFrameId());
	// The remote IP is tagged ClientIPAdress, so the emitter knows what kind of confidential value
	// it is handling.
	csei.emitConfidentialString(doi, nodeAttachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress);
	// The URL is tagged ClientSideRequestUri, so it is also emitted as a confidential string and
	// not with plain emitString.
	csei.emitConfidentialString(doi, nodeAttachment.getUrl(), ConfidentialStringType.ClientSideRequestUri);
	csei.emitString(doi, nodeAttachment.getTitle());
	csei.emitString(doi, nodeAttachment.getUserAgent());
    }

}

/*
 * Converts an EuWebRequestNodeAttachment to and from the client/server streams. The layout is
 * three strings (session cookie, page-context cookie, referrer), two ints (request and response
 * IDs) and a boolean for the initial-session-request flag. Strings pass through the
 * emitter/resolver, and the numbers and the flag are raw primitives. Both directions must follow
 * this exact order because the stream carries no field markers.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEuWebrequestNodeAttachmentSerializer55<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<EuWebRequestNodeAttachment, EmitterType, ResolverType> {

    public ClientServerEuWebrequestNodeAttachmentSerializer55(Version version) {
	super(version);
    }

    /**
     * Fills a new attachment through setters in stream order, strings first, so a misread string
     * length would misalign both of the ints and the boolean.
     */
    @Override
    public EuWebRequestNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
	final EuWebRequestNodeAttachment obj = new EuWebRequestNodeAttachment();
	obj.setSessionCookie(csri.resolveString(dii));
	obj.setPageContextCookie(csri.resolveString(dii));
	obj.setReferrer(csri.resolveString(dii));
	obj.setRequestID(dii.readInt());
	obj.setResponseID(dii.readInt());
	obj.setInitialSessionRequest(dii.readBoolean());
	return obj;
    }

    /**
     * Mirrors deserialize field by field; any change to the layout has to be made in both methods
     * together.
     */
    @Override
    public void serialize(EuWebRequestNodeAttachment euWebRequestNodeAttachment, DataOutputInterface doi, EmitterType csei) throws IOException {
	csei.emitString(doi, euWebRequestNodeAttachment.getSessionCookie());
	csei.emitString(doi, euWebRequestNodeAttachment.getPageContextCookie());
	csei.emitString(doi, euWebRequestNodeAttachment.getReferrer());
	doi.writeInt(euWebRequestNodeAttachment.getRequestID());
	doi.writeInt(euWebRequestNodeAttachment.getResponseID());
	doi.writeBoolean(euWebRequestNodeAttachment.isInitialSessionRequest());
    }

    /**
     * Returns a new serializer for the given version, typed as the base serializer, with nothing
     * copied from this one.
     */
    @Override
    public ClientServerAttachmentBaseSerializer30<EuWebRequestNodeAttachment, EmitterType, ResolverType> newInstance(final Version version) {
	final ClientServerEuWebrequestNodeAttachmentSerializer55<EmitterType, ResolverType> instance = new ClientServerEuWebrequestNodeAttachmentSerializer55<EmitterType, ResolverType>(
		version);
	return instance;
    }

}

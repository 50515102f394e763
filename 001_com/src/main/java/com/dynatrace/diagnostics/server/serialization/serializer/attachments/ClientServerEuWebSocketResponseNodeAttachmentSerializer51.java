/*
 * Converts an EuWebSocketResponseNodeAttachment to and from the client/server streams as a single
 * boolean, the same-client flag. No strings are involved, so the emitter and resolver are not used
 * by either direction. newInstance returns a new serializer for the requested version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuWebSocketResponseNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEuWebSocketResponseNodeAttachmentSerializer51<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<EuWebSocketResponseNodeAttachment, EmitterType, ResolverType> {

    public ClientServerEuWebSocketResponseNodeAttachmentSerializer51(Version version) {
	super(version);
    }

    /**
     * Creates an empty attachment and sets only the same-client flag, which is the one field the
     * stream carries; any other field keeps its constructor default.
     */
    @Override
    public EuWebSocketResponseNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
	EuWebSocketResponseNodeAttachment nodeAttachment = new EuWebSocketResponseNodeAttachment();
	nodeAttachment.setSameClient(dii.readBoolean());
	return nodeAttachment;
    }

    /**
     * Writes just the flag, so the payload for this attachment is one boolean.
     */
    @Override
    public void serialize(EuWebSocketResponseNodeAttachment nodeAttachment, DataOutputInterface doi, EmitterType csei) throws IOException {
	doi.writeBoolean(nodeAttachment.isSameClient());
    }

    @Override
    public AbstractSerializer<EuWebSocketResponseNodeAttachment, EuWebSocketResponseNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
	    Version version) {
	// Builds a fresh serializer with the same generic types; this instance holds no state to copy.
	return new ClientServerEuWebSocketResponseNodeAttachmentSerializer51<EmitterType, ResolverType>(version);
    }

}

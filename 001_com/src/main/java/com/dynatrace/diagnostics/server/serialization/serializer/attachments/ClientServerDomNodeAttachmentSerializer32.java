/*
 * Converts a DOM node attachment to and from the stream as a kind byte followed by a name string.
 * The name is handled by the emitter and resolver. The layout is the same for every version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDomNodeAttachmentSerializer32<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<DomNodeAttachment, EmitterType, ResolverType> {

    public ClientServerDomNodeAttachmentSerializer32(Version version) {
        super(version);
    }

    @Override
    public AbstractSerializer<DomNodeAttachment, DomNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
        return new ClientServerDomNodeAttachmentSerializer32<>(version);
    }

    @Override
    public DomNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
        // Builds an empty attachment and fills it through setters. The kind must be read before
        // the name to match serialize.
        DomNodeAttachment na = new DomNodeAttachment();
        na.setKind(dii.readByte());
        na.setName(csri.resolveString(dii));
        return na;
    }

    @Override
    public void serialize(DomNodeAttachment na, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
        // The kind is written raw with writeByte, while the name goes through the emitter's string
        // encoding.
        doi.writeByte(na.getKind());
        csei.emitString(doi, na.getName());
    }
}

/*
 * Encodes an EJB node attachment as a single EJB type byte and reads it back into a new
 * attachment. Nothing else about the attachment crosses the stream, and the version does not
 * change the layout.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEJBAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<EJBNodeAttachment, EmitterType, ResolverType> {

    public ClientServerEJBAttachmentSerializer30(Version version) {
        super(version);
    }

    @Override
    public EJBNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
        // Only the EJB type is restored. Every other property keeps the value a new
        // EJBNodeAttachment starts with.
        EJBNodeAttachment na = new EJBNodeAttachment();
        na.setEJBType(dii.readByte());
        return na;
    }

    @Override
    public void serialize(EJBNodeAttachment na, DataOutputInterface doi, EmitterType csei) throws IOException {
        doi.writeByte(na.getEJBType());
    }

    /**
     * Returns a new serializer for the given version, with the same one-byte layout.
     */
    @Override
    public ClientServerAttachmentBaseSerializer30<EJBNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerEJBAttachmentSerializer30<>(version);
    }
}

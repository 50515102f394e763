/*
 * Carries a DLI node attachment across the client-server stream as six strings. The emitter writes
 * each one and the resolver reads it back. The order is pcbName, segmentName, segmentLevel,
 * procopt, dbOrLTERMName, statusCode, and serialize and deserialize list the fields in that same
 * order. A change to one method must be repeated in the other. No field depends on the
 * constructor's version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.DLINodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDLINodeAttachmentSerializer60<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<DLINodeAttachment, EmitterType, ResolverType> {

    public ClientServerDLINodeAttachmentSerializer60(Version version) {
        super(version);
    }

    @Override
    public AbstractSerializer<DLINodeAttachment, DLINodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
        return new ClientServerDLINodeAttachmentSerializer60<>(version);
    }

    @Override
    public DLINodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
        // Each resolveString call consumes the next string in the stream, so these locals must be
        // read in exactly this order.
        String pcbName = csri.resolveString(dii);
        String segmentName = csri.resolveString(dii);
        String segmentLevel = csri.resolveString(dii);
        String procopt = csri.resolveString(dii);
        String dbOrLTERMName = csri.resolveString(dii);
        String statusCode = csri.resolveString(dii);
        // The constructor takes the six values in the order they were read.
        return new DLINodeAttachment(pcbName, segmentName, segmentLevel, procopt, dbOrLTERMName, statusCode);
    }

    @Override
    public void serialize(DLINodeAttachment na, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
        // The emit order here must stay identical to the resolve order in deserialize.
        csei.emitString(doi, na.getPcbName());
        csei.emitString(doi, na.getSegmentName());
        csei.emitString(doi, na.getSegmentLevel());
        csei.emitString(doi, na.getProcopt());
        csei.emitString(doi, na.getDbOrLTERMName());
        csei.emitString(doi, na.getStatusCode());
    }
}

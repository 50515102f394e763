/*
 * Writes and reads a web service call attachment as a fixed field sequence: a one-byte
 * communication side, request and response byte counts as ints, endpoint, operation name and HTTP
 * tag as strings, then the external-request flag. deserialize builds a new attachment and reads
 * the fields in exactly the order serialize writes them, so the two methods must change together.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerWebserviceCallAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<WebserviceCallNodeAttachment, EmitterType, ResolverType> {
 
    public ClientServerWebserviceCallAttachmentSerializer30(Version version) {
        super(version);
    }
 
    @Override
    public WebserviceCallNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
        WebserviceCallNodeAttachment node = new WebserviceCallNodeAttachment();
        // The communication side takes one byte on the wire and is read back with readByte as a
        // signed value.
        node.setCommunicationSide(dii.readByte());
        node.setBytesRequest(dii.readInt());
        node.setBytesResponse(dii.readInt());
        node.setEndpoint(csri.resolveString(dii));
        node.setOperationName(csri.resolveString(dii));
        node.setHttpTag(csri.resolveString(dii));
        // The external-request flag comes last, after the three strings, matching its position in
        // serialize.
        node.setIsExternalCommunicationRequest(dii.readBoolean());
        return node;
    }
 
    @Override
    public void serialize(WebserviceCallNodeAttachment node, DataOutputInterface doi, EmitterType csei) throws IOException {
        doi.writeByte(node.getCommunicationSide());
        doi.writeInt(node.getBytesRequest());
        doi.writeInt(node.getBytesResponse());
        csei.emitString(doi, node.getEndpoint());
        csei.emitString(doi, node.getOperationName());
        csei.emitString(doi, node.getHttpTag());
        doi.writeBoolean(node.isExternalCommunicationRequest());
    }
 
    @Override
    public ClientServerAttachmentBaseSerializer30<WebserviceCallNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerWebserviceCallAttachmentSerializer30<EmitterType, ResolverType>(version);
    }
}

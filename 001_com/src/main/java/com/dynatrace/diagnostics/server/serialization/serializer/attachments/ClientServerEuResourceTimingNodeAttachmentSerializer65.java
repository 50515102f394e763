/*
 * Writes a resource-timing attachment as a resource URL through the emitter, then a long start
 * time, eleven int timings, three long sizes and a final int action offset. deserialize reads the
 * same values back in the same order. Only the URL passes through the emitter and resolver; every
 * other field is a primitive written straight to the stream. The layout matches
 * ClientServerEuResourceTimingNodeAttachmentSerializer35 in this package except for the trailing
 * action offset, so records from the two serializers are not interchangeable.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceTimingNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerEuResourceTimingNodeAttachmentSerializer65<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<EuResourceTimingNodeAttachment, EmitterType, ResolverType> {
	/**
	 * Passes the version to the base class; the serializer holds no state of its own.
	 */
	public ClientServerEuResourceTimingNodeAttachmentSerializer65(Version version) {
		super(version);
	}

	/**
	 * Returns another instance of this class bound to the given version.
	 */
	@Override
	public AbstractSerializer<EuResourceTimingNodeAttachment, EuResourceTimingNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerEuResourceTimingNodeAttachmentSerializer65<EmitterType, ResolverType>(version);
	}

	@Override
	public EuResourceTimingNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		EuResourceTimingNodeAttachment rta = new EuResourceTimingNodeAttachment();
		// The URL must be resolved before any number is read, since it is the first thing
		// serialize emits.
		rta.setResourceUrl(csri.resolveString(dii));
		rta.setStartTime(dii.readLong());
		rta.setRedirectStart(dii.readInt());
		rta.setRedirectEnd(dii.readInt());
		rta.setFetchStart(dii.readInt());
		rta.setDomainLookupStart(dii.readInt());
		rta.setDomainLookupEnd(dii.readInt());
		rta.setConnectStart(dii.readInt());
		rta.setConnectEnd(dii.readInt());
		rta.setSecureConnectionStart(dii.readInt());
		rta.setRequestStart(dii.readInt());
		rta.setResponseStart(dii.readInt());
		rta.setResponseEnd(dii.readInt());
		
		rta.setTransferSize(dii.readLong());
		rta.setDecodedBodySize(dii.readLong());
		rta.setEncodedBodySize(dii.readLong());
		// The action offset is read last because serialize writes it after the encoded body size;
		// moving it on one side only would shift every value that follows.
		rta.setActionOffset(dii.readInt());
		return rta;
	}

	@Override
	public void serialize(EuResourceTimingNodeAttachment t, DataOutputInterface dii, ClientServerEmitterInterface csri) throws IOException {
		// Despite the names, dii is the output stream and csri is the emitter.
		csri.emitString(dii, t.getResourceUrl());
		dii.writeLong(t.getStartTime());
		dii.writeInt(t.getRedirectStart());
		dii.writeInt(t.getRedirectEnd());
		dii.writeInt((t.getFetchStart()));
		dii.writeInt(t.getDomainLookupStart());
		dii.writeInt(t.getDomainLookupEnd());
		dii.writeInt(t.getConnectStart());
		dii.writeInt(t.getConnectEnd());
		dii.writeInt(t.getSecureConnectionStart());
		dii.writeInt(t.getRequestStart());
		dii.writeInt(t.getResponseStart());
		dii.writeInt(t.getResponseEnd());
		
		dii.writeLong(t.getTransferSize());
		dii.writeLong(t.getDecodedBodySize());
		dii.writeLong(t.getEncodedBodySize());
		// New fields appended after this line, on both sides, leave the positions of all earlier
		// values unchanged.
		dii.writeInt(t.getActionOffset());
	}
}

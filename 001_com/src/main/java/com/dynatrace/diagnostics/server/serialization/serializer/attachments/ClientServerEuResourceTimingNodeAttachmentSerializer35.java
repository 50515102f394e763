/*
 * Writes a resource-timing attachment and reads it back in exactly the same order: a resource URL,
 * a long start time, eleven int timings and three long sizes. The URL goes through the emitter and
 * resolver so that their string handling applies to it, while the numbers are written straight to
 * the stream. serialize and deserialize mirror each other field by field, so a change to one must
 * be copied to the other.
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

public class ClientServerEuResourceTimingNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<EuResourceTimingNodeAttachment, EmitterType, ResolverType> {
	/**
	 * Hands the version to the base serializer; no fields are kept here.
	 */
	public ClientServerEuResourceTimingNodeAttachmentSerializer35(Version version) {
		super(version);
	}

	/**
	 * Creates a fresh instance of this serializer for the given version.
	 */
	@Override
	public AbstractSerializer<EuResourceTimingNodeAttachment, EuResourceTimingNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerEuResourceTimingNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public EuResourceTimingNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		EuResourceTimingNodeAttachment rta = new EuResourceTimingNodeAttachment();
		// The URL is resolved first because serialize emits it first with emitString.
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
		
		// The three size values follow the eleven timing ints on both sides; the blank line marks
		// that grouping in both methods.
		rta.setTransferSize(dii.readLong());
		rta.setDecodedBodySize(dii.readLong());
		rta.setEncodedBodySize(dii.readLong());
		return rta;
	}

	@Override
	public void serialize(EuResourceTimingNodeAttachment t, DataOutputInterface dii, ClientServerEmitterInterface csri) throws IOException {
		// Despite the names, dii is the output stream and csri is the emitter here.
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
		
		// The record ends after the encoded body size; unlike
		// ClientServerEuResourceTimingNodeAttachmentSerializer65 in this package, no action offset
		// is written.
		dii.writeLong(t.getTransferSize());
		dii.writeLong(t.getDecodedBodySize());
		dii.writeLong(t.getEncodedBodySize());
	}
}

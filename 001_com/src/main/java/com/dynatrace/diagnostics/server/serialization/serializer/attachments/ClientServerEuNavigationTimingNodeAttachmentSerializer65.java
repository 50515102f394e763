/*
 * Converts a navigation-timing attachment to a flat binary record and back, writing through a
 * DataOutputInterface and reading from a DataInputInterface in one fixed order. The record starts
 * with the navigation type. When that type is UNAVAILABLE nothing follows it; otherwise two long
 * timestamps and nineteen int timings come after it. The emitter and resolver parameters are not
 * used here, because every field is a primitive. Adding, removing or reordering a field means
 * changing serialize and deserialize together, or every later value is read from the wrong
 * position.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment}
 */
public class ClientServerEuNavigationTimingNodeAttachmentSerializer65<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<EuNavigationTimingNodeAttachment, EmitterType, ResolverType> {
	/**
	 * Passes the version to the base serializer; this class keeps no state of its own.
	 */
	public ClientServerEuNavigationTimingNodeAttachmentSerializer65(Version version) {
		super(version);
	}

	/**
	 * Returns a new serializer of this same class for the given version, with the same emitter and
	 * resolver type parameters.
	 */
	@Override
	public AbstractSerializer<EuNavigationTimingNodeAttachment, EuNavigationTimingNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerEuNavigationTimingNodeAttachmentSerializer65<EmitterType, ResolverType>(version);
	}

	@Override
	public EuNavigationTimingNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		EuNavigationTimingNodeAttachment nta = new EuNavigationTimingNodeAttachment();
		// The type byte is read first because it decides whether the timing block is present at
		// all.
		nta.setNavigationType(EuNavigationTimingNodeAttachment.NavigationType.fromOrd(dii.readByte()));
		// For UNAVAILABLE no further values are read, so the timing fields keep whatever the new
		// attachment's constructor gave them, and the stream is left at the start of the next
		// record.
		if(nta.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
			// The two longs come before the int block, matching the write order: JavaScript start
			// time first, then server start time.
			nta.setNavigationStartJavaScriptTime(dii.readLong());
			nta.setNavigationStartServerTime(dii.readLong());
			nta.setRedirectStart(dii.readInt());
			nta.setRedirectEnd(dii.readInt());
			nta.setFetchStart(dii.readInt());
			nta.setDomainLookupStart(dii.readInt());
			nta.setDomainLookupEnd(dii.readInt());
			nta.setConnectStart(dii.readInt());
			nta.setConnectEnd(dii.readInt());
			nta.setSecureConnectionStart(dii.readInt());
			nta.setRequestStart(dii.readInt());
			nta.setResponseStart(dii.readInt());
			nta.setResponseEnd(dii.readInt());
			nta.setDomLoading(dii.readInt());
			nta.setDomInteractive(dii.readInt());
			nta.setDomContentLoadedEventStart(dii.readInt());
			nta.setDomContentLoadedEventEnd(dii.readInt());
			nta.setDomComplete(dii.readInt());
			nta.setLoadEventStart(dii.readInt());
			nta.setLoadEventEnd(dii.readInt());
			nta.setActionOffset(dii.readInt());
		}
		return nta;
	}

	@Override
	public void serialize(EuNavigationTimingNodeAttachment t, DataOutputInterface dii, ClientServerEmitterInterface csri) throws IOException {
		// The cast keeps only the low eight bits of the ordinal, so the type is stored as its enum
		// position; reordering the NavigationType constants changes how stored data decodes.
		dii.writeByte((byte)t.getNavigationType().ordinal());
		if(t.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
			dii.writeLong(t.getNavigationStartJavaScriptTime());
			dii.writeLong(t.getNavigationStartServerTime());
			dii.writeInt(t.getRedirectStart());
			dii.writeInt(t.getRedirectEnd());
			dii.writeInt(t.getFetchStart());
			dii.writeInt(t.getDomainLookupStart());
			dii.writeInt(t.getDomainLookupEnd());
			dii.writeInt(t.getConnectStart());
			dii.writeInt(t.getConnectEnd());
			dii.writeInt(t.getSecureConnectionStart());
			dii.writeInt(t.getRequestStart());
			dii.writeInt(t.getResponseStart());
			dii.writeInt(t.getResponseEnd());
			dii.writeInt(t.getDomLoading());
			dii.writeInt(t.getDomInteractive());
			dii.writeInt(t.getDomContentLoadedEventStart());
			dii.writeInt(t.getDomContentLoadedEventEnd());
			dii.writeInt(t.getDomComplete());
			dii.writeInt(t.getLoadEventStart());
			dii.writeInt(t.getLoadEventEnd());
			// The action offset is the last value on both sides, so new fields belong after it.
			dii.writeInt(t.getActionOffset());
		}
	}
}

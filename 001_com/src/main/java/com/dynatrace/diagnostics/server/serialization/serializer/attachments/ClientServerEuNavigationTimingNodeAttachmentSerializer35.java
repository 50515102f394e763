/*
 * Converts browser navigation-timing data to and from a binary record whose length depends on the
 * navigation type. The type is written first as one byte holding its ordinal. When the type is
 * UNAVAILABLE nothing else follows; otherwise two long start times and eighteen int timing values
 * follow in a fixed order. deserialize creates an empty attachment and fills it through setters in
 * that same order. Both methods must therefore test the same condition and list the same fields,
 * or the next record in the stream is misread.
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

public class ClientServerEuNavigationTimingNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<EuNavigationTimingNodeAttachment, EmitterType, ResolverType> {

	public ClientServerEuNavigationTimingNodeAttachmentSerializer35(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<EuNavigationTimingNodeAttachment, EuNavigationTimingNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new ClientServerEuNavigationTimingNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public EuNavigationTimingNodeAttachment deserialize(DataInputInterface in, ClientServerResolverInterface context) throws IOException {
		EuNavigationTimingNodeAttachment attachment = new EuNavigationTimingNodeAttachment();

		// The byte is the ordinal written by serialize and is mapped back with
		// NavigationType.fromOrd.
		attachment.setNavigationType(EuNavigationTimingNodeAttachment.NavigationType.fromOrd(in.readByte()));
		// An UNAVAILABLE record consists of the type byte alone; the timing setters are skipped
		// and the attachment keeps whatever values its no-argument constructor gives.
		if (attachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
			// The two start times are longs; the eighteen timing values below are ints and must be
			// read in the order serialize writes them.
			attachment.setNavigationStartJavaScriptTime(in.readLong());
			attachment.setNavigationStartServerTime(in.readLong());

			attachment.setRedirectStart(in.readInt());
			attachment.setRedirectEnd(in.readInt());
			attachment.setFetchStart(in.readInt());
			attachment.setDomainLookupStart(in.readInt());
			attachment.setDomainLookupEnd(in.readInt());
			attachment.setConnectStart(in.readInt());
			attachment.setConnectEnd(in.readInt());
			attachment.setSecureConnectionStart(in.readInt());
			attachment.setRequestStart(in.readInt());
			attachment.setResponseStart(in.readInt());
			attachment.setResponseEnd(in.readInt());
			attachment.setDomLoading(in.readInt());
			attachment.setDomInteractive(in.readInt());
			attachment.setDomContentLoadedEventStart(in.readInt());
			attachment.setDomContentLoadedEventEnd(in.readInt());
			attachment.setDomComplete(in.readInt());
			attachment.setLoadEventStart(in.readInt());
			attachment.setLoadEventEnd(in.readInt());
		}

		return attachment;
	}

	@Override
	public void serialize(EuNavigationTimingNodeAttachment attachment, DataOutputInterface dataOutput, ClientServerEmitterInterface context) throws IOException {
		// The ordinal is cast to a byte, so this layout depends on the enum's ordinals fitting in
		// one byte.
		dataOutput.writeByte((byte)attachment.getNavigationType().ordinal());

		// Same condition as deserialize: for UNAVAILABLE only the type byte is written, so the
		// bytes written and the bytes read stay equal. Otherwise 2 longs and 18 ints add 16 + 72 =
		// 88 bytes after the type byte.
		if (attachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
			dataOutput.writeLong(attachment.getNavigationStartJavaScriptTime());
			dataOutput.writeLong(attachment.getNavigationStartServerTime());

			dataOutput.writeInt(attachment.getRedirectStart());
			dataOutput.writeInt(attachment.getRedirectEnd());
			dataOutput.writeInt(attachment.getFetchStart());
			dataOutput.writeInt(attachment.getDomainLookupStart());
			dataOutput.writeInt(attachment.getDomainLookupEnd());
			dataOutput.writeInt(attachment.getConnectStart());
			dataOutput.writeInt(attachment.getConnectEnd());
			dataOutput.writeInt(attachment.getSecureConnectionStart());
			dataOutput.writeInt(attachment.getRequestStart());
			dataOutput.writeInt(attachment.getResponseStart());
			dataOutput.writeInt(attachment.getResponseEnd());
			dataOutput.writeInt(attachment.getDomLoading());
			dataOutput.writeInt(attachment.getDomInteractive());
			dataOutput.writeInt(attachment.getDomContentLoadedEventStart());
			dataOutput.writeInt(attachment.getDomContentLoadedEventEnd());
			dataOutput.writeInt(attachment.getDomComplete());
			dataOutput.writeInt(attachment.getLoadEventStart());
			dataOutput.writeInt(attachment.getLoadEventEnd());
		}
	}

}

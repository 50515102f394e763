package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

// This file is an excerpt of a larger class. This part handles reading and writing
// navigation timing, resource timing, info, value, string and streaming media attachments.
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	static final int HEADER_SIZE = 16;
	static final int FOOTER_SIZE = 23;

	/**
	 * Writes minor version 2 of the navigation timing record. For an available type the layout is
	 * the version byte, the type ordinal byte, two longs and nineteen ints, so 1 + 1 + 2*8 + 19*4
	 * = 94 bytes. For UNAVAILABLE only the two leading bytes are written. The field order must
	 * match readNavigationTimingFields and the separate action offset read in
	 * readNavigationTiming.
	 */
	private final void writeNavigationTiming(EuNavigationTimingNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi)
			throws IOException {
		final int size = 94;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		// Encode version
		wbi.put((byte) 2);
		// The enum ordinal is stored as a single byte, so reordering or inserting NavigationType
		// constants changes the meaning of records already on disk.
		wbi.put((byte) attachment.getNavigationType().ordinal());

		if (attachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
			wbi.putLong(attachment.getNavigationStartJavaScriptTime());
			wbi.putLong(attachment.getNavigationStartServerTime());

			wbi.putInt(attachment.getRedirectStart());
			wbi.putInt(attachment.getRedirectEnd());
			wbi.putInt(attachment.getFetchStart());
			wbi.putInt(attachment.getDomainLookupStart());
			wbi.putInt(attachment.getDomainLookupEnd());
			wbi.putInt(attachment.getConnectStart());
			wbi.putInt(attachment.getConnectEnd());
			wbi.putInt(attachment.getSecureConnectionStart());
			wbi.putInt(attachment.getRequestStart());
			wbi.putInt(attachment.getResponseStart());
			wbi.putInt(attachment.getResponseEnd());
			wbi.putInt(attachment.getDomLoading());
			wbi.putInt(attachment.getDomInteractive());
			wbi.putInt(attachment.getDomContentLoadedEventStart());
			wbi.putInt(attachment.getDomContentLoadedEventEnd());
			wbi.putInt(attachment.getDomComplete());
			wbi.putInt(attachment.getLoadEventStart());
			wbi.putInt(attachment.getLoadEventEnd());
			wbi.putInt(attachment.getActionOffset());
		}
	}

	/**
	 * Reads a navigation timing record. Any minor version outside 0 to 3 raises
	 * UnsupportedVersionException.
	 */
	private EuNavigationTimingNodeAttachment readNavigationTiming(EuNavigationTimingNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		// 90 bytes is the 94-byte layout without the trailing 4-byte action offset. Only versions
		// 2 and 3 carry that offset, and it is read from its own buffer below.
		ReadableBufferInterface rbi = bdi.nextBuffer(90);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0:
			case 1:
				readNavigationTimingFields(attachment, rbi, minorVersion);
				break;
			case 2:
			case 3:
				readNavigationTimingFields(attachment, rbi, minorVersion);
				// the action offset is only written for available navigation types
				if (attachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
					attachment.setActionOffset(bdi.nextBuffer(4).getInt());
				}
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
		return attachment;
	}

	/**
	 * Reads the type byte and, unless the type is UNAVAILABLE, the two start times and eighteen
	 * timing ints in the order writeNavigationTiming puts them. The version only decides whether
	 * the old ordinal remapping applies.
	 */
	private void readNavigationTimingFields(EuNavigationTimingNodeAttachment attachment, ReadableBufferInterface rbi, int version) {
		attachment.setNavigationType(EuNavigationTimingNodeAttachment.NavigationType.fromOrd(rbi.get()));

		// versions before 2 used different ordinals for these navigation types
		if (version < 2) {
			// The else keeps a value just remapped from XHR to OTHER from being remapped a second
			// time to UNAVAILABLE.
			if (attachment.getNavigationType() == EuNavigationTimingNodeAttachment.NavigationType.XHR) {
				attachment.setNavigationType(EuNavigationTimingNodeAttachment.NavigationType.OTHER);
			} else if (attachment.getNavigationType() == EuNavigationTimingNodeAttachment.NavigationType.OTHER) {
				attachment.setNavigationType(EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE);
			}
		}

		if (attachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
			attachment.setNavigationStartJavaScriptTime(rbi.getLong());
			attachment.setNavigationStartServerTime(rbi.getLong());

			attachment.setRedirectStart(rbi.getInt());
			attachment.setRedirectEnd(rbi.getInt());
			attachment.setFetchStart(rbi.getInt());
			attachment.setDomainLookupStart(rbi.getInt());
			attachment.setDomainLookupEnd(rbi.getInt());
			attachment.setConnectStart(rbi.getInt());
			attachment.setConnectEnd(rbi.getInt());
			attachment.setSecureConnectionStart(rbi.getInt());
			attachment.setRequestStart(rbi.getInt());
			attachment.setResponseStart(rbi.getInt());
			attachment.setResponseEnd(rbi.getInt());
			attachment.setDomLoading(rbi.getInt());
			attachment.setDomInteractive(rbi.getInt());
			attachment.setDomContentLoadedEventStart(rbi.getInt());
			attachment.setDomContentLoadedEventEnd(rbi.getInt());
			attachment.setDomComplete(rbi.getInt());
			attachment.setLoadEventStart(rbi.getInt());
			attachment.setLoadEventEnd(rbi.getInt());
		}
	}

	/**
	 * Writes minor version 1. The size is 1 + 8 (URL reference) + 8 (start time) + 11*4 + 3*8 + 4
	 * (action offset) = 89 bytes. The URL goes through the emitter, so only the returned long is
	 * stored.
	 */
	private final void writeResourceTiming(EuResourceTimingNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		final int size = 89;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 1);

		wbi.putLong(pei.emitAttachmentString(attachment.getResourceUrl()));
		wbi.putLong(attachment.getStartTime());

		wbi.putInt(attachment.getRedirectStart());
		wbi.putInt(attachment.getRedirectEnd());
		wbi.putInt(attachment.getFetchStart());
		wbi.putInt(attachment.getDomainLookupStart());
		wbi.putInt(attachment.getDomainLookupEnd());
		wbi.putInt(attachment.getConnectStart());
		wbi.putInt(attachment.getConnectEnd());
		wbi.putInt(attachment.getSecureConnectionStart());
		wbi.putInt(attachment.getRequestStart());
		wbi.putInt(attachment.getResponseStart());
		wbi.putInt(attachment.getResponseEnd());
		wbi.putLong(attachment.getTransferSize());
		wbi.putLong(attachment.getDecodedBodySize());
		wbi.putLong(attachment.getEncodedBodySize());
		wbi.putInt(attachment.getActionOffset());
	}

	/**
	 * Writes minor version 3. It holds ten 8-byte references (info, session, page, frame, IP, URL,
	 * title, user agent, file, stack) and four 4-byte ints (severity, line, column, error code).
	 * With the version byte that is 80 + 16 + 1 = 97 bytes.
	 */
	private final void writeInfo(EuInfoNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		final int size = 97;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 3);

		wbi.putFileReference(pei.emitAttachmentString(attachment.getInfo()));
		// Severity is stored by ordinal and read back with Severity.fromOrdinal, so the enum order
		// is part of the stored format.
		wbi.putInt(attachment.getSeverity().ordinal());
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getPageId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getFrameId()));
		// IP and URL are handed to the emitter together with their ConfidentialStringType. The
		// readers resolve them like any other string reference.
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getTitle()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getFile()));
		wbi.putInt(attachment.getLine());
		wbi.putInt(attachment.getColumn());
		wbi.putFileReference(pei.emitAttachmentString(attachment.getStack()));
		wbi.putInt(attachment.getErrorCode());
	}

	/**
	 * 69 bytes = version byte + key reference + 4-byte float + seven further 8-byte references,
	 * i.e. 1 + 8 + 4 + 56.
	 */
	private final void writeValue(EuValueNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		final int size = 1 + 8 * 4 + 4 + 8 * 4;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 0);

		wbi.putFileReference(pei.emitAttachmentString(attachment.getKey()));
		wbi.putFloat(attachment.getValue());
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getPageId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getFrameId()));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getTitle()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
	}

	private final void writeString(EuStringNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		final int size = 69;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 0);

		wbi.putFileReference(pei.emitAttachmentString(attachment.getKey()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getValue()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getPageId()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getFrameId()));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getTitle()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
	}

	private EuInfoNodeAttachment readInfo(EuInfoNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// The version byte is taken on its own because the payload length that follows depends on
		// the version.
		final int minorVersion = ((ReadableBufferInterface) bdi.nextBuffer(1)).get();

		switch (minorVersion) {
			case 0: {
				// Version 0 stores the eight strings as plain longs passed to resolveString,
				// without the flag the later versions use.
				ReadableBufferInterface rbi = bdi.nextBuffer(68);

				attachment.setInfo(pri.resolveString(rbi.getLong()));
				attachment.setSeverity(ClientServerConstants.Severity.fromOrdinal(rbi.getInt()));
				attachment.setSessionId(pri.resolveString(rbi.getLong()));
				attachment.setPageId(pri.resolveString(rbi.getLong()));
				attachment.setFrameId(pri.resolveString(rbi.getLong()));
				attachment.setRemoteIp(pri.resolveString(rbi.getLong()));
				attachment.setUrl(pri.resolveString(rbi.getLong()));
				attachment.setTitle(pri.resolveString(rbi.getLong()));
				attachment.setUserAgent(pri.resolveString(rbi.getLong()));

				break;
			}
			case 1:
			case 2: {
				// 68 bytes is the severity int plus eight 8-byte references. This part is shared
				// by versions 1 to 3.
				readInfoFields(attachment, pri, bdi.nextBuffer(1 * 4 + 8 * 8), minorVersion);
				break;
			}
			case 3: {
				readInfoFields(attachment, pri, bdi.nextBuffer(1 * 4 + 8 * 8), minorVersion);
				// Version 3 appends file, line, column, stack and error code: 8 + 4 + 4 + 8 + 4 =
				// 28 bytes, matching the tail that writeInfo emits.
				ReadableBufferInterface rbi = bdi.nextBuffer(4 + 4 * 2 + 8 * 2);

				attachment.setFile(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setLine(rbi.getInt());
				attachment.setColumn(rbi.getInt());
				attachment.setStack(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setErrorCode(rbi.getInt());
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
		return attachment;
	}

	private void readInfoFields(EuInfoNodeAttachment attachment, PrimitiveResolverInterface pri, ReadableBufferInterface rbi, int version)
			throws IOException {
		// The flag passed to resolveString is true for versions 2 and 3 and false for version 1.
		attachment.setInfo(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setSeverity(ClientServerConstants.Severity.fromOrdinal(rbi.getInt()));
		attachment.setSessionId(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setPageId(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setFrameId(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setRemoteIp(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setUrl(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setTitle(resolveString(version >= 2, pri, rbi.getFileReference()));
		attachment.setUserAgent(resolveString(version >= 2, pri, rbi.getFileReference()));
	}

	private EuValueNodeAttachment readValue(EuValueNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(69);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0: {
				// true matches what readInfoFields passes for info versions 2 and above.
				attachment.setKey(resolveString(true, pri, rbi.getFileReference()));
				attachment.setValue(rbi.getFloat());
				attachment.setSessionId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setPageId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setFrameId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setRemoteIp(resolveString(true, pri, rbi.getFileReference()));
				attachment.setUrl(resolveString(true, pri, rbi.getFileReference()));
				attachment.setTitle(resolveString(true, pri, rbi.getFileReference()));
				attachment.setUserAgent(resolveString(true, pri, rbi.getFileReference()));
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
		return attachment;
	}

	/**
	 * Accepts only minor version 0 and reads the references in the order writeString emits them.
	 */
	private EuStringNodeAttachment readString(EuStringNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(69);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0: {
				attachment.setKey(resolveString(true, pri, rbi.getFileReference()));
				attachment.setValue(resolveString(true, pri, rbi.getFileReference()));
				attachment.setSessionId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setPageId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setFrameId(resolveString(true, pri, rbi.getFileReference()));
				attachment.setRemoteIp(resolveString(true, pri, rbi.getFileReference()));
				attachment.setUrl(resolveString(true, pri, rbi.getFileReference()));
				attachment.setTitle(resolveString(true, pri, rbi.getFileReference()));
				attachment.setUserAgent(resolveString(true, pri, rbi.getFileReference()));
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
		return attachment;
	}

	private EuResourceTimingNodeAttachment readResourceTiming(EuResourceTimingNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// 85 bytes is the 89-byte layout minus the action offset. Version 1 reads those 4 bytes
		// afterwards, and version 0 has none.
		ReadableBufferInterface rbi = bdi.nextBuffer(85);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0:
				readResourceTimingFields(attachment, pri, rbi);
				break;
			case 1:
				readResourceTimingFields(attachment, pri, rbi);
				rbi = bdi.nextBuffer(4);
				attachment.setActionOffset(rbi.getInt());
				break;
		}

		return attachment;
	}

	/**
	 * Reads the fields in the order writeResourceTiming writes them, up to but not including the
	 * action offset.
	 */
	private void readResourceTimingFields(EuResourceTimingNodeAttachment attachment, PrimitiveResolverInterface pri, ReadableBufferInterface rbi) throws IOException {
		attachment.setResourceUrl(pri.resolveAttachmentString(rbi.getLong()));
		attachment.setStartTime(rbi.getLong());

		attachment.setRedirectStart(rbi.getInt());
		attachment.setRedirectEnd(rbi.getInt());
		attachment.setFetchStart(rbi.getInt());
		attachment.setDomainLookupStart(rbi.getInt());
		attachment.setDomainLookupEnd(rbi.getInt());
		attachment.setConnectStart(rbi.getInt());
		attachment.setConnectEnd(rbi.getInt());
		attachment.setSecureConnectionStart(rbi.getInt());
		attachment.setRequestStart(rbi.getInt());
		attachment.setResponseStart(rbi.getInt());
		attachment.setResponseEnd(rbi.getInt());
		attachment.setTransferSize(rbi.getLong());
		attachment.setDecodedBodySize(rbi.getLong());
		attachment.setEncodedBodySize(rbi.getLong());
	}

	/**
	 * Version 0 is the only version readStreamingMedia accepts. The field order, including remote
	 * IP, URL, user agent and session ID at the end, must stay in step with that reader.
	 */
	private final void writeStreamingMedia(EuStreamingMediaNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		int size = 91;
		WriteableBufferInterface wbi = bdi.nextBuffer(size);

		/* Encode version */
		wbi.put((byte) 0);

		wbi.putFileReference(pei.emitAttachmentString(attachment.getMediaType()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSource()));
		wbi.putFloat(attachment.getDuration());
		wbi.putBoolean(attachment.isUserTriggered());
		wbi.putBoolean(attachment.isWatchedUntilEnd());
		wbi.putFloat(attachment.getMaxPlayTime());
		wbi.putLong(attachment.getPlayTime());
		wbi.putLong(attachment.getBufferingCount());
		wbi.putLong(attachment.getBufferingTime());
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
	}

	/**
	 * Expects fields in exactly the order writeStreamingMedia emits them. Any other minor version
	 * raises UnsupportedVersionException.
	 */
	private EuStreamingMediaNodeAttachment readStreamingMedia(EuStreamingMediaNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		final int size = 91;
		ReadableBufferInterface rbi = bdi.nextBuffer(size);
		final int minorVersion = rbi.get();

		switch (minorVersion) {
			case 0: {
				attachment.setMediaType(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setSource(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setDuration(rbi.getFloat());
				attachment.setUserTriggered(rbi.getBoolean());
				attachment.setWatchedUntilEnd(rbi.getBoolean());
				attachment.setMaxPlayTime(rbi.getFloat());
				attachment.setPlayTime(rbi.getLong());
				attachment.setBufferingCount(rbi.getLong());
				attachment.setBufferingTime(rbi.getLong());
				attachment.setRemoteIp(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setUrl(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setUserAgent(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setSessionId(pri.resolveAttachmentString(rbi.getFileReference()));
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor version " + minorVersion + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}

		return attachment;
	}
}

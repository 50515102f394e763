package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MobileRequestTimeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.measure.GpsLocation;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A pool file entry that writes and reads node attachments. Each attachment type begins with its
 * own minor version byte, which selects the field layout on read. Any version the switch does not
 * list raises UnsupportedVersionException.
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	private static final byte DEFAULT_FLAGS = 0;
	private final byte CURRENT_VERSION = (byte) 3;

	private EventNodeAttachment loadEventNodeAttachment(EventNodeAttachment eventNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// 1 + 3*8 + 4 = 29 bytes. Every minor version uses this size, since a raw long and a file
		// reference both take 8 bytes.
		ReadableBufferInterface minorVersionHeader = bdi.nextBuffer(Byte.BYTES + 3 * Long.BYTES +  Integer.BYTES);
		byte minorVersion = minorVersionHeader.get();

		switch(minorVersion) {
			case 0:
				eventNodeAttachment.setEventType(pri.resolveString(minorVersionHeader.getLong()));
				eventNodeAttachment.setElementTagName(pri.resolveString(minorVersionHeader.getLong()));
				eventNodeAttachment.setElementInnerText(pri.resolveString(minorVersionHeader.getLong()));
				
				int numAttributes = minorVersionHeader.getInt();
				// The attributes follow in a second buffer, at two 8-byte references per
				// attribute. For example, 3 attributes take 48 bytes. A count of 0 gives an empty
				// buffer and an empty list.
				ReadableBufferInterface contentBuffer = bdi.nextBuffer(numAttributes * 2 * Long.BYTES);
				ArrayList<KeyValuePair> list = new ArrayList<KeyValuePair>(numAttributes);
				
				for (int i = 0; i < numAttributes; i++) {
					String first = pri.resolveString(contentBuffer.getLong());
					String second = pri.resolveString(contentBuffer.getLong());
					list.add(new KeyValuePair(first, second));
				}
				eventNodeAttachment.setElementAttributes(list);
				break;
			case 1:
			case 2:
				// Minor versions 1 and 2 share one layout. They differ only in the flag passed to
				// resolveString, which is true from minor 2 on.
				eventNodeAttachment.setEventType(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				eventNodeAttachment.setElementTagName(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				eventNodeAttachment.setElementInnerText(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));

				numAttributes = minorVersionHeader.getInt();
				contentBuffer = bdi.nextBuffer(numAttributes * 2 * Long.BYTES);
				list = new ArrayList<KeyValuePair>(numAttributes);

				for (int i = 0; i < numAttributes; i++) {
					String first = resolveString(minorVersion >= 2, pri, contentBuffer.getFileReference());
					String second = resolveString(minorVersion >= 2, pri, contentBuffer.getFileReference());
					list.add(new KeyValuePair(first, second));
				}
				eventNodeAttachment.setElementAttributes(list);
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + eventNodeAttachment.getClass().getName());
		}

		return eventNodeAttachment;
	}

	static final int HEADER_SIZE = 16;
	static final int FOOTER_SIZE = 23;

	private final void writeResourceNodeAttachment(ResourceNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// 1 + 8 + 4*8 + 4*8 + 1 = 74 bytes. The put order must match the minor 1/2 branch of
		// readResourceNodeAttachment.
		WriteableBufferInterface attachmentHeader = bdi.nextBuffer(Byte.BYTES + Long.BYTES + 4 * Double.BYTES + 4 * Long.BYTES + Byte.BYTES);
		// The writer always emits minor 2. Minor 0 and 1 stay readable for data written earlier.
		attachmentHeader.put((byte) 2); // StorageMinorVersion
		attachmentHeader.putFileReference(pei.emitBlob(attachment.getContent()));
		attachmentHeader.putDouble(attachment.getTimestampConnecting());
		attachmentHeader.putDouble(attachment.getTimestampDns());
		attachmentHeader.putDouble(attachment.getTimestampRequest());
		attachmentHeader.putDouble(attachment.getTimestampResponse());
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getRequestMethod()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getRequestHeaders()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getResponseHeaders()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getCachedResponseHeaders()));
		attachmentHeader.putBoolean(attachment.isFromCache());
	}
	
	/**
	 * The caller supplies the instance to fill. It is filled in place and returned.
	 */
	private ResourceNodeAttachment readResourceNodeAttachment(ResourceNodeAttachment resourceNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface minorVersionHeader = bdi.nextBuffer(Byte.BYTES + Long.BYTES + 4 * Double.BYTES + 4 * Long.BYTES + Byte.BYTES);
		byte minorVersion = minorVersionHeader.get();

		switch(minorVersion) {
			case 0:
				// Minor 0 stored plain longs, read with getLong instead of file references.
				resourceNodeAttachment.setContent(pri.resolveBlob(minorVersionHeader.getLong()));
				resourceNodeAttachment.setTimestampConnecting(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampDns(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampRequest(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampResponse(minorVersionHeader.getDouble());
				resourceNodeAttachment.setRequestMethod(pri.resolveString(minorVersionHeader.getLong()));
				resourceNodeAttachment.setRequestHeaders(pri.resolveString(minorVersionHeader.getLong()));
				resourceNodeAttachment.setResponseHeaders(pri.resolveString(minorVersionHeader.getLong()));
				resourceNodeAttachment.setCachedResponseHeaders(pri.resolveString(minorVersionHeader.getLong()));
				resourceNodeAttachment.setFromCache(minorVersionHeader.getBoolean());
				break;
			case 1:
			case 2:
				resourceNodeAttachment.setContent(pri.resolveBlob(minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setTimestampConnecting(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampDns(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampRequest(minorVersionHeader.getDouble());
				resourceNodeAttachment.setTimestampResponse(minorVersionHeader.getDouble());
				resourceNodeAttachment.setRequestMethod(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setRequestHeaders(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setResponseHeaders(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setCachedResponseHeaders(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				resourceNodeAttachment.setFromCache(minorVersionHeader.getBoolean());
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + resourceNodeAttachment.getClass().getName());
		}
		
		return resourceNodeAttachment;
	}
	
	
	/**
	 * This advances past a page attachment without building it. The minor version byte is read
	 * first because the size of the rest depends on it: 12 bytes for minor 0 to 2 and 28 bytes for
	 * minor 3. The values read are discarded.
	 */
	private void skipPageNodeAttachment(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		final ReadableBufferInterface majorHeader = bdi.nextBuffer(Byte.BYTES);
		final byte minorVersion = majorHeader.get(); // StorageMinorVersion
		ReadableBufferInterface minorHeader = null;
		switch(minorVersion) {
			case 0:
				minorHeader = bdi.nextBuffer(Integer.BYTES + Long.BYTES);
				minorHeader.getInt();
				minorHeader.getLong();
				break;
			case 1:
			case 2:
				minorHeader = bdi.nextBuffer(Integer.BYTES + Long.BYTES);
				minorHeader.getInt();
				minorHeader.getFileReference();
				break;
			case 3:
				minorHeader = bdi.nextBuffer(Integer.BYTES + Long.BYTES + Double.BYTES + Long.BYTES);
				minorHeader.getInt();
				minorHeader.getFileReference();
				minorHeader.getDouble();
				minorHeader.getFileReference();
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for PageNodeAttachment");
		}
	}
	
	private final void writeWebserviceCallNodeAttachment(WebserviceCallNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// 1 + 3*8 + 2*4 + 1 + 1 = 35 bytes. The writer emits minor 4, and
		// readWebserviceCallNodeAttachment must keep a matching branch.
		WriteableBufferInterface attachmentHeader = bdi.nextBuffer(Byte.BYTES + 3 * Long.BYTES + 2 * Integer.BYTES + Byte.BYTES + Byte.BYTES);
		attachmentHeader.put((byte) 4); // StorageMinorVersion
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getEndpoint()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getOperationName()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getHttpTag()));
		attachmentHeader.putInt(attachment.getBytesRequest());
		attachmentHeader.putInt(attachment.getBytesResponse());
		attachmentHeader.put(attachment.getCommunicationSide());
		attachmentHeader.putBoolean(attachment.isExternalCommunicationRequest());
	}
	
	/**
	 * Minor 0 to 2 carry no external-request flag, so that field keeps whatever the passed-in
	 * instance held.
	 */
	private WebserviceCallNodeAttachment readWebserviceCallNodeAttachment(WebserviceCallNodeAttachment webserviceCallNodeAttachment, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface minorVersionHeader = bdi.nextBuffer(Byte.BYTES + 3 * Long.BYTES + 2 * Integer.BYTES + Byte.BYTES + Byte.BYTES);
		byte minorVersion = minorVersionHeader.get();

		switch(minorVersion) {
			case 0:
				webserviceCallNodeAttachment.setEndpoint(pri.resolveString(minorVersionHeader.getLong()));
				webserviceCallNodeAttachment.setOperationName(pri.resolveString(minorVersionHeader.getLong()));
				webserviceCallNodeAttachment.setHttpTag(pri.resolveString(minorVersionHeader.getLong()));
				webserviceCallNodeAttachment.setBytesRequest(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setBytesResponse(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setCommunicationSide(minorVersionHeader.get());
				break;
			case 1:
			case 2:
				webserviceCallNodeAttachment.setEndpoint(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setOperationName(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setHttpTag(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setBytesRequest(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setBytesResponse(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setCommunicationSide(minorVersionHeader.get());
				break;
			case 3:
				// For minor 3 and 4, minorVersion >= 2 is always true.
				webserviceCallNodeAttachment.setEndpoint(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setOperationName(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setHttpTag(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setBytesRequest(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setBytesResponse(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setCommunicationSide(minorVersionHeader.get());
				// Minor version 3 stored this flag inverted, so it is negated on read. A
				// communication side of 1 then forces it to false whatever was stored. Minor 4
				// (line 213) stores the value as written.
				webserviceCallNodeAttachment.setIsExternalCommunicationRequest(!minorVersionHeader.getBoolean());
				if (webserviceCallNodeAttachment.getCommunicationSide() == 1) {
					webserviceCallNodeAttachment.setIsExternalCommunicationRequest(false);
				}
				break;
			case 4:
				webserviceCallNodeAttachment.setEndpoint(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setOperationName(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setHttpTag(resolveString(minorVersion >= 2, pri, minorVersionHeader.getFileReference()));
				webserviceCallNodeAttachment.setBytesRequest(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setBytesResponse(minorVersionHeader.getInt());
				webserviceCallNodeAttachment.setCommunicationSide(minorVersionHeader.get());
				webserviceCallNodeAttachment.setIsExternalCommunicationRequest(minorVersionHeader.getBoolean());
				break;
			default:
				throw new UnsupportedVersionException("Minor Version " + minorVersion + " can not be handled for Attachment " + webserviceCallNodeAttachment.getClass().getName());
		}
		return webserviceCallNodeAttachment;
	}
	
	
	// minor version 35
	private final void writeEuActionNodeAttachment(EuActionNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// This header is sized for the fixed part only: 1 + 3*8 + 10*8 + 4 + 15*4 + 4*1 = 173
		// bytes. Every put below must match this count and the read order exactly. Each file
		// reference takes an 8-byte slot.
		WriteableBufferInterface attachmentHeader = bdi.nextBuffer(Byte.BYTES + 3 * Double.BYTES + 10 * Long.BYTES + Float.BYTES + 15 * Integer.BYTES + 4 * Byte.BYTES);
		// The reader dispatches on this byte. A layout change needs a new number and a matching
		// read branch.
		attachmentHeader.put((byte) 35);
		attachmentHeader.putDouble(attachment.getClientDuration());
		attachmentHeader.putDouble(attachment.getServerDuration());
		attachmentHeader.putDouble(attachment.getNetworkDuration());
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getSessionId()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getPageId()));
		// The remote IP and URL go through the confidential emitter with their type, not the plain
		// string emitter.
		attachmentHeader.putFileReference(pei.emitConfidentialAttachmentString(attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getFrameId()));
		attachmentHeader.putFileReference(pei.emitConfidentialAttachmentString(attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getTitle()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getType()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getName()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getUserAgent()));
		attachmentHeader.putFileReference(pei.emitAttachmentString(attachment.getTimeToFirstByteDebugInfo()));
		attachmentHeader.putFloat(attachment.getBandwidth());
		attachmentHeader.putInt(attachment.getLatency());
		attachmentHeader.putInt(attachment.getDomNodes());
		attachmentHeader.putInt(attachment.getDomReadyDuration());
		attachmentHeader.putBoolean(attachment.isInterrupted());
		attachmentHeader.putInt(attachment.getClientErrorCount());
		attachmentHeader.putInt(attachment.getWarningCount());
		attachmentHeader.putInt(attachment.getHttpError4xxCount());
		attachmentHeader.putInt(attachment.getHttpError5xxCount());
		attachmentHeader.putInt(attachment.getSubFrameCount());
		attachmentHeader.putInt(attachment.getCustomActionCount());
		attachmentHeader.putInt(attachment.getRequestCount());
		attachmentHeader.putInt(attachment.getRequestSize());
		attachmentHeader.putInt(attachment.getResponseSize());
		attachmentHeader.putBoolean(attachment.isPageLoad());
		attachmentHeader.putBoolean(attachment.isInSubFrame());
		attachmentHeader.putInt(attachment.getPerceivedRenderTime());
		attachmentHeader.putInt(attachment.getBrowserWindowSizeWidth());
		attachmentHeader.putInt(attachment.getBrowserWindowSizeHeight());
		// This flag is read back before anything that follows. The same value decides whether the
		// mobile block, the network technology buffer or the non-native application version buffer
		// comes next. Exactly one of the last two is written, so a reader must branch on it in the
		// same places.
		attachmentHeader.putBoolean(attachment.isMobileNative());
		
		//mobile specific part of EuAction
		if (attachment.isMobileNative()) {
			// 14*8 + 8 + 2*4 + 3*4 = 140 bytes. The 14 references cover the twelve device strings,
			// the GPS string and the cached crash session id.
			int netIn = // string references
			14 * Long.BYTES +
			// cached crash timestamp
			Long.BYTES +
			// battery, free memory percentage
			2 * Float.BYTES +
			// physical memory, running processes, crash report length
			3 * Integer.BYTES;
			WriteableBufferInterface mobileBuffer = bdi.nextBuffer(netIn);
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getVisitorId()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getDeviceName()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getDeviceManufacturer()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getOs()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getConnectionType()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationId()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationName()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getResolution()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationVersion()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationBuildVersion()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getMobileAdkVersion()));
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getCarrierName()));
			GpsLocation gpsLocation = attachment.getGpsLocation();
			// A missing GPS location is stored as an empty string, so it reads back as empty, not
			// null.
			mobileBuffer.putFileReference(pei.emitAttachmentString(gpsLocation != null ? gpsLocation.toString() : ""));
			mobileBuffer.putFloat(attachment.getBatteryPercentage());
			mobileBuffer.putInt(attachment.getPhysicalMemory());
			mobileBuffer.putFloat(attachment.getMemoryFreePercentage());
			mobileBuffer.putInt(attachment.getRunningProcessesCount());
			mobileBuffer.putFileReference(pei.emitAttachmentString(attachment.getCachedCrashSessionId()));
			mobileBuffer.putLong(attachment.getCachedCrashTimestamp());
			byte[] crashReport = attachment.getCrashReport();
			// The length goes in the mobile buffer, and the bytes follow in a buffer of exactly
			// that length. A null or empty report is written as -1 with no byte buffer, so both
			// read back the same way.
			if (crashReport != null && crashReport.length > 0) {
				mobileBuffer.putInt(crashReport.length);
				bdi.nextBuffer(crashReport.length).put(crashReport);
			} else {
				mobileBuffer.putInt(-1);
			}
			HashMap<String, MobileRequestTimeInfo> rti = attachment.getMobileRequestTimeInfos();
			// The entry count gets its own 4-byte buffer. A null or empty map writes -1 and no
			// entry buffer follows.
			WriteableBufferInterface rtiBuffer = bdi.nextBuffer(Integer.BYTES);
			if (rti != null && rti.size() != 0) {
				rtiBuffer.putInt(rti.size());
				// Each entry takes 3*8 bytes: a key reference, a start time and an end time. For
				// example, 2 entries need 48 bytes. Entries follow HashMap iteration order, so a
				// reader must not rely on their order.
				rtiBuffer = bdi.nextBuffer(rti.size() * 3 * Long.BYTES);
				for (Map.Entry<String, MobileRequestTimeInfo> entry : rti.entrySet()) {
					rtiBuffer.putFileReference(pei.emitAttachmentString(entry.getKey()));
					MobileRequestTimeInfo value = entry.getValue();
					rtiBuffer.putLong(value.getStartTime());
					rtiBuffer.putLong(value.getEndTime());
				}
			} else {
				rtiBuffer.putInt(-1);
			}
			// 2*8 + 2*1 + 4 + 8 = 30 bytes. The final long is the reason reference.
			int newBufferSize = // ModelId, Cpu Info
			2 * Long.BYTES +
			// Portrait, Rooted
			2 * Byte.BYTES +
			// Signal Strength
			Integer.BYTES +
			Long.BYTES;
			WriteableBufferInterface newBuffer = bdi.nextBuffer(newBufferSize);
			newBuffer.putFileReference(pei.emitAttachmentString(attachment.getModelId()));
			newBuffer.putFileReference(pei.emitAttachmentString(attachment.getCpuInfo()));
			newBuffer.putBoolean(attachment.isPortrait());
			newBuffer.putBoolean(attachment.isRooted());
			newBuffer.putInt(attachment.getSignalStrength());
			newBuffer.putFileReference(pei.emitAttachmentString(attachment.getReason()));
		}
		// 4 + 8 + 1 = 13 bytes. This block is written for every action, native or not.
		int actionSize = Integer.BYTES + Long.BYTES + Byte.BYTES;
		WriteableBufferInterface actionBuffer = bdi.nextBuffer(actionSize);
		actionBuffer.putInt(attachment.getActionId());
		actionBuffer.putFileReference(pei.emitAttachmentString(attachment.getInfo()));
		actionBuffer.putBoolean(attachment.isMobileHybrid());
		// This comes after the action block, so a reader finds network technology only after the
		// hybrid flag.
		if (attachment.isMobileNative()) {
			int newActionSize = // Network Technology
			Long.BYTES;
			WriteableBufferInterface newActionBuffer = bdi.nextBuffer(newActionSize);
			newActionBuffer.putFileReference(pei.emitAttachmentString(attachment.getNetworkTechnology()));
		}
		//write ApplicationVersion for non-mobile-native
		if (!attachment.isMobileNative()) {
			WriteableBufferInterface appVersionBuffer = bdi.nextBuffer(Long.BYTES);
			appVersionBuffer.putFileReference(pei.emitAttachmentString(attachment.getApplicationVersion()));
		}
		
		// 4 + 8 + 1 + 2*8 + 4*8 = 61 bytes.
		int newSegmentSize =            Integer.BYTES +
		Long.BYTES +
		Byte.BYTES +
		(2 * Double.BYTES) +
		(4 * Long.BYTES);
		WriteableBufferInterface newSegmentBuffer = bdi.nextBuffer(newSegmentSize);
		newSegmentBuffer.putInt(attachment.getActionGroupPerformanceBaseline());
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getActionGroupName()));
		// The enum is stored by ordinal as one byte. Reordering or inserting constants changes
		// what stored data means, and ordinals above 127 would wrap.
		newSegmentBuffer.put((byte) attachment.getUserExperienceZone().ordinal());
		newSegmentBuffer.putDouble(attachment.getThirdPartyTotalDuration());
		newSegmentBuffer.putDouble(attachment.getCdnTotalDuration());
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getXhrUrl()));
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getPerceivedRenderTimeSlowestImageSrc()));
		// Action group type is stored through its serialized string, not its ordinal, so it is
		// unaffected by enum order.
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getActionGroupType().serializedValue));
		newSegmentBuffer.putFileReference(pei.emitAttachmentString(attachment.getMetaData()));
		// 3*8 = 24 bytes: two references and the view duration.
		int synthSize =       Long.BYTES +
		Long.BYTES +
		Long.BYTES;
		WriteableBufferInterface synthBuffer = bdi.nextBuffer(synthSize);
		synthBuffer.putFileReference(pei.emitConfidentialAttachmentString(attachment.getSourceUrl(), ConfidentialStringType.ClientSideRequestUri));
		synthBuffer.putFileReference(pei.emitAttachmentString(attachment.getSourceTitle()));
		synthBuffer.putLong(attachment.getViewDuration());
		// Later fields are appended as small buffers after the earlier ones. Existing segment
		// sizes and order must stay as they are for stored data to stay readable.
		int synthSize2 = Byte.BYTES;
		synthBuffer = bdi.nextBuffer(synthSize2);
		synthBuffer.putBoolean(attachment.isSynthetic());
		// 1 + 4 = 5 bytes, one for each of the five contribution bytes below.
		int topFindingsSize = Byte.BYTES + Integer.BYTES;
		WriteableBufferInterface topFindingsBuffer = bdi.nextBuffer(topFindingsSize);
		topFindingsBuffer.put(attachment.getCdnContribution());
		topFindingsBuffer.put(attachment.getServerContribution());
		topFindingsBuffer.put(attachment.getNetworkContribution());
		topFindingsBuffer.put(attachment.getFirstPartyContribution());
		topFindingsBuffer.put(attachment.getThirdPartyContribution());
		int synthSize3 = Integer.BYTES;
		synthBuffer = bdi.nextBuffer(synthSize3);
		synthBuffer.putInt(attachment.getTopFindingsBitSet());
		// 1 + 4 = 5 bytes: the performance zone ordinal as a byte, then the server error count.
		int zoneSize = Byte.BYTES + Integer.BYTES;
		WriteableBufferInterface zoneBuffer = bdi.nextBuffer(zoneSize);
		zoneBuffer.put((byte) attachment.getPerformanceZone().ordinal());
		zoneBuffer.putInt(attachment.getServerErrorCount());
		int synthSize4 = Double.BYTES;
		synthBuffer = bdi.nextBuffer(synthSize4);
		synthBuffer.putDouble(attachment.getFirstPartyTotalDuration());
	}
	
}

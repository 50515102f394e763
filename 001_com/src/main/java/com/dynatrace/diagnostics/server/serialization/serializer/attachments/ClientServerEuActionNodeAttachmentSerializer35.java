/*
 * Converts an end-user action attachment to and from a positional binary record. serialize writes
 * a flag byte, sends strings through the emitter and writes primitives straight to the output.
 * deserialize reads the same slots back in the same order through the resolver and rebuilds the
 * attachment from a constructor call plus setters. Only the crash report and the request-time map
 * carry their own length or count, so every other field is found purely by position. Any change to
 * the order or type of a field in one method must be mirrored in the other, or every later field
 * is misread. newInstance yields a fresh serializer for a given version, and readBytes pulls the
 * crash report payload.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MobileRequestTimeInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientServerEuActionNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<EuActionNodeAttachment, EmitterType, ResolverType> {

	/**
	 * Flag identifiers passed to the base class's setFlag and isFlagSet, so the page-load and
	 * in-sub-frame booleans travel together in the single leading flag byte.
	 */
	private static final byte pageLoadFlag = 0;
	private static final byte inSubFrameFlag = 1;
	/**
	 * Upper bound in bytes of the buffer that readBytes reuses for full chunks: 64 * 1024 = 65536.
	 */
	private static final int readChunkSize = 64 * 1024;

	public ClientServerEuActionNodeAttachmentSerializer35(Version version) {
		super(version);
	}

	/**
	 * Returns a new serializer of this same class for the given version, with the same emitter and
	 * resolver type parameters.
	 */
	@Override
	public AbstractSerializer<EuActionNodeAttachment, EuActionNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new ClientServerEuActionNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
	}

	/**
	 * Reads the flag byte, eleven resolved strings, a block of primitives, then a long
	 * setter-driven tail, all in the exact order serialize writes them. Only the first group feeds
	 * the constructor; from the action id onward each value is applied through a setter as soon as
	 * it is read.
	 */
	@Override
	public EuActionNodeAttachment deserialize(DataInputInterface in, ClientServerResolverInterface context) throws IOException {
		byte flagBits = in.readByte();
		String sessionId = context.resolveString(in);
		String pageId = context.resolveString(in);
		String remoteIp = context.resolveString(in);
		String frameId = context.resolveString(in);
		String url = context.resolveString(in);
		String title = context.resolveString(in);
		String type = context.resolveString(in);
		String name = context.resolveString(in);
		String info = context.resolveString(in);
		String userAgent = context.resolveString(in);
		String timeToFirstByteDebugInfo = context.resolveString(in);

		int latency = in.readInt();
		int domNodes = in.readInt();
		int domReadyDuration = in.readInt();
		boolean interrupted = in.readBoolean();
		float bandwidth = in.readFloat();
		// impactScore is not on the wire, so the constructor always receives -1 for it here.
		int impactScore = -1;
		int zoneOrd = -1;
		int perceivedRenderTime = -1;
		// This int is the slot serialize writes right after bandwidth, ahead of the two
		// window-size ints.
		int perceivedRenderTimeSlowestImage = in.readInt();
		int browserWindowSizeWidth = in.readInt();
		int browserWindowSizeHeight = in.readInt();

		// The slowest-image source is not read at this point; the constructor gets "-" and the
		// real value is set later from its own string slot near the end of the record.
		EuActionNodeAttachment euActionNodeAttachment = new EuActionNodeAttachment(
				sessionId, pageId, remoteIp, frameId, url, title, type, name, info, impactScore, userAgent, latency, domNodes, interrupted, false,
				timeToFirstByteDebugInfo, bandwidth,
				perceivedRenderTimeSlowestImage, "-"/*perceivedRenderTimeSlowestImageSrc*/, browserWindowSizeWidth, browserWindowSizeHeight);

		euActionNodeAttachment.setActionId(in.readInt());
		euActionNodeAttachment.setClientErrorCount(in.readInt());
		euActionNodeAttachment.setWarningCount(in.readInt());
		euActionNodeAttachment.setHttpError4xxCount(in.readInt());
		euActionNodeAttachment.setHttpError5xxCount(in.readInt());
		euActionNodeAttachment.setSubFrameCount(in.readInt());
		euActionNodeAttachment.setCustomActionCount(in.readInt());
		euActionNodeAttachment.setRequestCount(in.readInt());
		euActionNodeAttachment.setRequestSize(in.readInt());
		euActionNodeAttachment.setResponseSize(in.readInt());
		// domReadyDuration was read with the primitive block before construction and is applied
		// here because the constructor call does not take it.
		euActionNodeAttachment.setDomReadyDuration(domReadyDuration);
		// Both booleans are decoded from the one flag byte read first, not from separate stream
		// values.
		euActionNodeAttachment.setPageLoad(isFlagSet(flagBits, pageLoadFlag));
		euActionNodeAttachment.setInSubFrame(isFlagSet(flagBits, inSubFrameFlag));
		euActionNodeAttachment.setMobileNative(in.readBoolean());
		euActionNodeAttachment.setConnectionType(context.resolveString(in));
		euActionNodeAttachment.setNetworkTechnology(context.resolveString(in));
		euActionNodeAttachment.setDeviceName(context.resolveString(in));
		euActionNodeAttachment.setVisitorId(context.resolveString(in));
		euActionNodeAttachment.setDeviceManufacturer(context.resolveString(in));
		euActionNodeAttachment.setOs(context.resolveString(in));
		euActionNodeAttachment.setApplicationName(context.resolveString(in));
		euActionNodeAttachment.setApplicationId(context.resolveString(in));
		euActionNodeAttachment.setApplicationVersion(context.resolveString(in));
		euActionNodeAttachment.setApplicationBuildVersion(context.resolveString(in));
		euActionNodeAttachment.setMobileAdkVersion(context.resolveString(in));
		euActionNodeAttachment.setCarrierName(context.resolveString(in));
		euActionNodeAttachment.setResolution(context.resolveString(in));
		euActionNodeAttachment.setBatteryPercentage(in.readFloat());
		euActionNodeAttachment.setPhysicalMemory(in.readInt());
		euActionNodeAttachment.setMemoryFreePercentage(in.readFloat());
		euActionNodeAttachment.setRunningProcessesCount(in.readInt());
		euActionNodeAttachment.setCachedCrashSessionId(context.resolveString(in));
		euActionNodeAttachment.setCachedCrashTimestamp(in.readLong());
		// Crash report length. serialize writes -1 when the report is null or empty, so any value
		// that is not positive leaves the crash report unset and no payload bytes follow. A
		// positive length, for example 150000, makes readBytes consume exactly that many bytes.
		int nOfBytes = in.readInt(); // read length
		if (nOfBytes > 0) {
			byte[] crashReport = readBytes(in, nOfBytes);
			euActionNodeAttachment.setCrashReport(crashReport);
		}
		// Entry count for the request-time map. The -1 written for a null or empty map, or a 0,
		// skips the loop. Each entry is a key string followed by a start long and an end long.
		int nOfMobileRequestTimeInfos = in.readInt();
		if (nOfMobileRequestTimeInfos > 0) {
			for (int i = 0; i < nOfMobileRequestTimeInfos; i++) {
				String key = context.resolveString(in);
				long startTime = in.readLong();
				long endTime = in.readLong();
				MobileRequestTimeInfo mobileRequestTimeInfo = new MobileRequestTimeInfo(startTime, endTime);
				euActionNodeAttachment.addMobileRequestTimeInfo(key, mobileRequestTimeInfo);
			}
		}

		// serialize writes an empty string when there is no location, and that string is handed to
		// GpsLocation.locationFromString as read.
		euActionNodeAttachment.setGpsLocation(GpsLocation.locationFromString(context.resolveString(in)));
		euActionNodeAttachment.setModelId(context.resolveString(in));
		euActionNodeAttachment.setCpuInfo(context.resolveString(in));
		euActionNodeAttachment.setPortrait(in.readBoolean());
		euActionNodeAttachment.setRooted(in.readBoolean());
		euActionNodeAttachment.setSignalStrength(in.readInt());
		euActionNodeAttachment.setReason(context.resolveString(in));
		euActionNodeAttachment.setMobileHybrid(in.readBoolean());
		euActionNodeAttachment.setActionGroupPerformanceBaseline(in.readInt());
		euActionNodeAttachment.setActionGroupName(context.resolveString(in));
		// The group type travels as its serializedValue string and is mapped back with
		// fromSerialized.
		euActionNodeAttachment.setActionGroupType(ActionGroupConfig.Type.fromSerialized(context.resolveString(in)));
		euActionNodeAttachment.setXhrUrl(context.resolveString(in));
		euActionNodeAttachment.setPerceivedRenderTimeSlowestImageSrc(context.resolveString(in));

		// Only an ordinal inside 0 to Zone.values().length - 1 is applied. With three zones, for
		// example, a stored -1 or 3 leaves the user experience zone unset instead of failing.
		int userExperienceZoneOrd = in.readInt();
		if (userExperienceZoneOrd >= 0 && userExperienceZoneOrd < Zone.values().length)
			euActionNodeAttachment.setUserExperienceZone(Zone.fromOrd(userExperienceZoneOrd));
		euActionNodeAttachment.setMetaData(context.resolveString(in));
		euActionNodeAttachment.setLoadActionTitle(context.resolveString(in));
		euActionNodeAttachment.setSourceUrl(context.resolveString(in));
		euActionNodeAttachment.setSourceTitle(context.resolveString(in));
		euActionNodeAttachment.setViewDuration(in.readLong());
		euActionNodeAttachment.setSynthetic(in.readBoolean());
		euActionNodeAttachment.setTopFindingsBitSet(in.readInt());
		// The performance zone ordinal goes through Zone.fromOrdinalSave rather than the range
		// check used for the user experience zone above.
		euActionNodeAttachment.setPerformanceZone(Zone.fromOrdinalSave(in.readInt()));
		euActionNodeAttachment.setServerErrorCount(in.readInt());
		// Last field of the record; serialize ends with the same double, so nothing else may be
		// read after it.
		euActionNodeAttachment.setFirstPartyTotalDuration(in.readDouble());

		return euActionNodeAttachment;
	}

	/**
	 * Reads exactly length bytes, chunk by chunk.
	 * Full chunks reuse one buffer. The final partial chunk gets an exact-size array, so no byte
	 * past the field is consumed. Example: length 150000 with 65536-byte chunks reads into the
	 * shared buffer twice, then into a fresh 18928-byte array. Callers pass only positive lengths.
	 */
	private static byte[] readBytes(DataInputInterface in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, readChunkSize));
		byte[] chunk = new byte[Math.min(length, readChunkSize)];
		int remaining = length;
		while (remaining > 0) {
			byte[] buffer = remaining >= chunk.length ? chunk : new byte[remaining];
			// read fills the whole buffer; a stream that ends before fails with an IOException.
			in.read(buffer);
			out.write(buffer, 0, buffer.length);
			remaining -= buffer.length;
		}
		return out.toByteArray();
	}

	/**
	 * Writes the fixed sequence that deserialize expects. Most strings go through emitString.
	 * Remote IP, URL and source URL go through emitConfidentialString with a
	 * ConfidentialStringType, and deserialize reads those same slots with resolveString.
	 */
	@Override
	public void serialize(EuActionNodeAttachment attachment, DataOutputInterface dataOutput, ClientServerEmitterInterface context) throws IOException {
		// Starts with no flags; each true boolean adds its flag, so a page load inside a sub-frame
		// sets both.
		byte flags = 0;
		if (attachment.isPageLoad()) flags = setFlag(flags, pageLoadFlag);
		if (attachment.isInSubFrame()) flags = setFlag(flags, inSubFrameFlag);
		dataOutput.writeByte(flags);

		context.emitString(dataOutput, attachment.getSessionId());
		context.emitString(dataOutput, attachment.getPageId());
		context.emitConfidentialString(dataOutput, attachment.getRemoteIp(), ConfidentialStringType.ClientIPAdress);
		context.emitString(dataOutput, attachment.getFrameId());
		context.emitConfidentialString(dataOutput, attachment.getUrl(), ConfidentialStringType.ClientSideRequestUri);
		context.emitString(dataOutput, attachment.getTitle());
		context.emitString(dataOutput, attachment.getType());
		context.emitString(dataOutput, attachment.getName());
		context.emitString(dataOutput, attachment.getInfo());
		context.emitString(dataOutput, attachment.getUserAgent());

		context.emitString(dataOutput, attachment.getTimeToFirstByteDebugInfo());

		dataOutput.writeInt(attachment.getLatency());
		dataOutput.writeInt(attachment.getDomNodes());
		// Written here inside the primitive block, although deserialize applies it only after
		// construction through a setter.
		dataOutput.writeInt(attachment.getDomReadyDuration());
		dataOutput.writeBoolean(attachment.isInterrupted());
		dataOutput.writeFloat(attachment.getBandwidth());
		dataOutput.writeInt(attachment.getPerceivedRenderTime());
		dataOutput.writeInt(attachment.getBrowserWindowSizeWidth());
		dataOutput.writeInt(attachment.getBrowserWindowSizeHeight());

		dataOutput.writeInt(attachment.getActionId());
		dataOutput.writeInt(attachment.getClientErrorCount());
		dataOutput.writeInt(attachment.getWarningCount());
		dataOutput.writeInt(attachment.getHttpError4xxCount());
		dataOutput.writeInt(attachment.getHttpError5xxCount());
		dataOutput.writeInt(attachment.getSubFrameCount());
		dataOutput.writeInt(attachment.getCustomActionCount());
		dataOutput.writeInt(attachment.getRequestCount());
		dataOutput.writeInt(attachment.getRequestSize());

		dataOutput.writeInt(attachment.getResponseSize());

		dataOutput.writeBoolean(attachment.isMobileNative());
		context.emitString(dataOutput, attachment.getConnectionType());
		context.emitString(dataOutput, attachment.getNetworkTechnology());
		context.emitString(dataOutput, attachment.getDeviceName());
		context.emitString(dataOutput, attachment.getVisitorId());
		context.emitString(dataOutput, attachment.getDeviceManufacturer());
		context.emitString(dataOutput, attachment.getOs());
		context.emitString(dataOutput, attachment.getApplicationName());
		context.emitString(dataOutput, attachment.getApplicationId());
		context.emitString(dataOutput, attachment.getApplicationVersion());
		context.emitString(dataOutput, attachment.getApplicationBuildVersion());
		context.emitString(dataOutput, attachment.getMobileAdkVersion());
		context.emitString(dataOutput, attachment.getCarrierName());
		context.emitString(dataOutput, attachment.getResolution());
		dataOutput.writeFloat(attachment.getBatteryPercentage());
		dataOutput.writeInt(attachment.getPhysicalMemory());
		dataOutput.writeFloat(attachment.getMemoryFreePercentage());
		dataOutput.writeInt(attachment.getRunningProcessesCount());

		context.emitString(dataOutput, attachment.getCachedCrashSessionId());
		dataOutput.writeLong(attachment.getCachedCrashTimestamp());
		byte[] crashReport = attachment.getCrashReport();
		// Length-prefixed payload: a non-empty report writes its length and then the raw bytes. A
		// null or empty report writes -1 and no bytes, which deserialize treats as absent.
		if (crashReport != null && crashReport.length > 0) {
			dataOutput.writeInt(crashReport.length);
			dataOutput.write(crashReport);
		} else {
			dataOutput.writeInt(-1);
		}
		HashMap<String, MobileRequestTimeInfo> mobileRequestTimeInfos = attachment.getMobileRequestTimeInfos();
		// Null and empty maps both become -1, so the two cases are not told apart on the wire.
		if (mobileRequestTimeInfos == null || mobileRequestTimeInfos.size() == 0) {
			dataOutput.writeInt(-1);
		} else {
			dataOutput.writeInt(mobileRequestTimeInfos.size());
			// Entry order follows the HashMap's iteration order; deserialize adds the entries back
			// one at a time with addMobileRequestTimeInfo.
			for (Map.Entry<String, MobileRequestTimeInfo> entry : mobileRequestTimeInfos.entrySet()) {
				context.emitString(dataOutput, entry.getKey());
				MobileRequestTimeInfo mobileRequestTimeInfo = entry.getValue();
				dataOutput.writeLong(mobileRequestTimeInfo.getStartTime());
				dataOutput.writeLong(mobileRequestTimeInfo.getEndTime());
			}
		}
		GpsLocation gpsLocation = attachment.getGpsLocation();
		// A missing location is written as an empty string, so this string slot is always present
		// in the record.
		context.emitString(dataOutput, gpsLocation != null ? gpsLocation.toString() : "");
		context.emitString(dataOutput, attachment.getModelId());
		context.emitString(dataOutput, attachment.getCpuInfo());
		dataOutput.writeBoolean(attachment.isPortrait());
		dataOutput.writeBoolean(attachment.isRooted());

		dataOutput.writeInt(attachment.getSignalStrength());
		context.emitString(dataOutput, attachment.getReason());
		dataOutput.writeBoolean(attachment.isMobileHybrid());
		dataOutput.writeInt(attachment.getActionGroupPerformanceBaseline());
		context.emitString(dataOutput, attachment.getActionGroupName());
		// Uses the type's serializedValue string, the form that fromSerialized reads back;
		// getActionGroupType() must return non-null here or the field access throws.
		context.emitString(dataOutput, attachment.getActionGroupType().serializedValue);

		context.emitString(dataOutput, attachment.getXhrUrl());
		context.emitString(dataOutput, attachment.getPerceivedRenderTimeSlowestImageSrc());

		// getUserExperienceZone() and getPerformanceZone() must be non-null because ordinal() is
		// called on them; deserialize range-checks the user experience zone when reading.
		dataOutput.writeInt(attachment.getUserExperienceZone().ordinal());
		context.emitString(dataOutput, attachment.getMetaData());
		context.emitString(dataOutput, attachment.getLoadActionTitle());
		context.emitConfidentialString(dataOutput, attachment.getSourceUrl(), ConfidentialStringType.ClientSideRequestUri);
		context.emitString(dataOutput, attachment.getSourceTitle());
		dataOutput.writeLong(attachment.getViewDuration());

		dataOutput.writeBoolean(attachment.isSynthetic());
		dataOutput.writeInt(attachment.getTopFindingsBitSet());
		dataOutput.writeInt(attachment.getPerformanceZone().ordinal());
		dataOutput.writeInt(attachment.getServerErrorCount());
		dataOutput.writeDouble(attachment.getFirstPartyTotalDuration());
	}

}

package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuLinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MobileRequestTimeInfo;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.measure.GpsLocation;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Pool file entry for node attachments keyed by Long. Each reader pulls buffers from the dispenser
 * strictly in stored order, so the sequence of nextBuffer calls and the sizes they request are the
 * on-disk layout. Reordering or resizing any call shifts every field after it.
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	final static int HEADER_SIZE = 16;
	final static int FOOTER_SIZE = 23;
	final static Logger logger = Logger.getLogger(AttachmentPoolFileEntry3.class.getName());

	private static final byte DEPRECATED_FLAG_D = 0;
	private static final byte EXCEPTION_NODE_TYPE = 2;
	@Deprecated
	private final byte deprecatedFlagG = DEPRECATED_FLAG_D;
	private static final byte FLAG_H = 3;
	private static final byte DEFAULT_FLAGS = 0;
	private static final byte FLAG_J = 0;
	private final byte fieldK = 5;
	private final byte fieldL = 2;
	private static final byte FLAG_M = 2;
	private final byte fieldN = 2;
	private final byte ejbTag = 0;
	private final byte fieldP = 3;
	private final byte dotNetAspTag = 5;
	private final byte fieldR = 2;
	private final byte CURRENT_VERSION = 3;
	private static final byte FLAG_T = 2;
	private static final byte FLAG_U = 2;

	
	
	// ----------------------------------------
	// EuAction Readers
	// ----------------------------------------

	private ReadableBufferInterface readPageLoadDetails(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {

		// 172 bytes assumes 8-byte file references: 3 doubles (24) + 10 references (80) + float
		// (4) + 3 ints (12) + boolean (1) + 9 ints (36) + 2 booleans (2) + 3 ints (12) + boolean
		// (1) = 172.
		ReadableBufferInterface rbi = bdi.nextBuffer(172);
		attachment.setClientDuration(rbi.getDouble());
		attachment.setServerDuration(rbi.getDouble());
		attachment.setNetworkDuration(rbi.getDouble());
		// Every string here passes the same version >= 4 test to resolveString, so all strings of
		// one entry are resolved the same way.
		attachment.setSessionId(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setPageId(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setRemoteIp(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setFrameId(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setUrl(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setTitle(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setType(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setName(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setUserAgent(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setTimeToFirstByteDebugInfo(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setBandwidth(rbi.getFloat());
		attachment.setLatency(rbi.getInt());
		attachment.setDomNodes(rbi.getInt());
		attachment.setDomReadyDuration(rbi.getInt());
		attachment.setInterrupted(rbi.getBoolean());
		attachment.setClientErrorCount(rbi.getInt());
		attachment.setWarningCount(rbi.getInt());
		attachment.setHttpError4xxCount(rbi.getInt());
		attachment.setHttpError5xxCount(rbi.getInt());
		attachment.setSubFrameCount(rbi.getInt());
		attachment.setCustomActionCount(rbi.getInt());
		attachment.setRequestCount(rbi.getInt());
		attachment.setRequestSize(rbi.getInt());
		attachment.setResponseSize(rbi.getInt());
		attachment.setPageLoad(rbi.getBoolean());
		attachment.setInSubFrame(rbi.getBoolean());
		attachment.setPerceivedRenderTime(rbi.getInt());
		attachment.setBrowserWindowSizeWidth(rbi.getInt());
		attachment.setBrowserWindowSizeHeight(rbi.getInt());
		attachment.setMobileNative(rbi.getBoolean());
		// The mobile section exists only when the flag just read is true; non-mobile entries go
		// straight on to whatever the caller reads next.
		if (attachment.isMobileNative()) {
			// 140 bytes = 13 references (104) + float, int, float, int (16) + reference (8) + long
			// (8) + crash report length int (4).
			ReadableBufferInterface rbi1 = bdi.nextBuffer(140);
			attachment.setVisitorId(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setDeviceName(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setDeviceManufacturer(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setOs(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setConnectionType(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setApplicationId(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setApplicationName(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setResolution(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setApplicationVersion(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setApplicationBuildVersion(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setMobileAdkVersion(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setCarrierName(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setGpsLocation(
					GpsLocation.locationFromString(resolveString(version >= 4, pri, rbi1.getFileReference())));
			attachment.setBatteryPercentage(rbi1.getFloat());
			attachment.setPhysicalMemory(rbi1.getInt());
			attachment.setMemoryFreePercentage(rbi1.getFloat());
			attachment.setRunningProcessesCount(rbi1.getInt());
			attachment.setCachedCrashSessionId(resolveString(version >= 4, pri, rbi1.getFileReference()));
			attachment.setCachedCrashTimestamp(rbi1.getLong());
			int crashReportLength = rbi1.getInt();
			// A length of zero or less means no report bytes follow and the crash report stays
			// unset.
			if (crashReportLength > 0) {
				ReadableBufferInterface rbi2 = bdi.nextBuffer(crashReportLength);
				byte[] reportBytes = new byte[crashReportLength];
				rbi2.get(reportBytes);
				attachment.setCrashReport(reportBytes);
			}
			// The count has its own 4-byte buffer and is always present for mobile entries, even
			// when it is zero.
			int requestTimeCount = bdi.nextBuffer(4).getInt();
			if (requestTimeCount > 0) {
				// Each entry takes 24 bytes, an 8-byte reference plus start and end longs. For
				// example, 3 entries take 72 bytes.
				ReadableBufferInterface rbi2 = bdi.nextBuffer(requestTimeCount * 3 * Long.BYTES);
				for (int index = 0; index < requestTimeCount; index++) {
					String url = resolveString(version >= 4, pri, rbi2.getFileReference());
					long startTime = rbi2.getLong();
					long endTime = rbi2.getLong();
					attachment.addMobileRequestTimeInfo(url, new MobileRequestTimeInfo(startTime, endTime));
				}
			}
			// 22 bytes = 2 references (16) + 2 booleans + int. Reassigning rbi makes a mobile
			// entry return this tail buffer, while a non-mobile one returns the 172-byte buffer.
			rbi = bdi.nextBuffer(22);
			attachment.setModelId(resolveString(version >= 4, pri, rbi.getFileReference()));
			attachment.setCpuInfo(resolveString(version >= 4, pri, rbi.getFileReference()));
			attachment.setPortrait(rbi.getBoolean());
			attachment.setRooted(rbi.getBoolean());
			attachment.setSignalStrength(rbi.getInt());
		}
		return rbi;
	}

	/**
	 * The readActionWith* methods and the methods after them form a chain. Each calls the previous
	 * layout and then reads its own trailing section, so a newer layout is an older one plus extra
	 * bytes.
	 */
	private ReadableBufferInterface readActionWithFlag(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readPageLoadDetails(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		rbi.getBoolean(); // flag is read but not used
		return rbi;
	}

	private ReadableBufferInterface readActionWithReason(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readPageLoadDetails(attachment, bdi, pri, version);
		// The reason reference is stored only for mobile native entries. Non-mobile entries have
		// no 8 bytes here.
		if (attachment.isMobileNative()) 
			attachment.setReason(resolveString(version >= 4, pri, bdi.nextBuffer(8).getFileReference()));
		
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		rbi.getBoolean();
		return rbi;
	}
	
	private ReadableBufferInterface readActionWithId(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readActionWithReason(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(4);
		attachment.setActionId(rbi.getInt());
		return rbi;		
	}
	
	private ReadableBufferInterface readActionWithInfo(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readActionWithId(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		attachment.setInfo(resolveString(version >= 4, pri, rbi.getFileReference()));
		return rbi;
	}

	private ReadableBufferInterface readActionWithHybridFlag(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {

		readActionWithInfo(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		attachment.setMobileHybrid(rbi.getBoolean());
		return rbi;
	}
	
	/**
	 * This layout repeats pageload, reason, id, info and hybrid flag as in
	 * readActionWithHybridFlag, but without the 1-byte boolean that readActionWithReason consumes.
	 * The layouts from readActionWithNetworkTech onward rest on this one, not on the hybrid-flag
	 * chain.
	 */
	private ReadableBufferInterface readActionWithDetails(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		
		ReadableBufferInterface rbi = readPageLoadDetails(attachment, bdi, pri, version);
		if (attachment.isMobileNative()) 
			attachment.setReason(resolveString(version >= 4, pri, bdi.nextBuffer(8).getFileReference()));
		
		attachment.setActionId(bdi.nextBuffer(4).getInt());
		attachment.setInfo(resolveString(version >= 4, pri, bdi.nextBuffer(8).getFileReference()));
		rbi = bdi.nextBuffer(1);
		attachment.setMobileHybrid(rbi.getBoolean());
		return rbi;
	}

	private ReadableBufferInterface readActionWithNetworkTech(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		ReadableBufferInterface rbi = readActionWithDetails(attachment, bdi, pri, version);
		if (attachment.isMobileNative()) {
			// Network technology is stored only for mobile native entries.
			attachment.setNetworkTechnology(resolveString(version >= 4, pri, bdi.nextBuffer(8).getFileReference()));
		}
		return rbi;
	}

	private ReadableBufferInterface readActionWithAppVersion(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		ReadableBufferInterface rbi = readActionWithNetworkTech(attachment, bdi, pri, version);
		// Mobile entries already read the application version in the mobile section, so only
		// non-mobile entries carry it here.
		if (!attachment.isMobileNative()) {
			rbi = bdi.nextBuffer(8);
			attachment.setApplicationVersion(resolveString(version >= 4, pri, rbi.getFileReference()));
		}
		return rbi;
	}

	private ReadableBufferInterface readActionGroup(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readActionWithAppVersion(attachment, bdi, pri, version);
		// 12 bytes = int baseline + 8-byte name reference.
		ReadableBufferInterface rbi = bdi.nextBuffer(12);
		attachment.setActionGroupPerformanceBaseline(rbi.getInt());
		attachment.setActionGroupName(resolveString(version >= 4, pri, rbi.getFileReference()));
		return rbi;
	}

	private ReadableBufferInterface readUserExperienceZone(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readActionGroup(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		// The zone is stored as a single byte handed to Zone.fromOrdinalSave.
		attachment.setUserExperienceZone(Zone.fromOrdinalSave(rbi.get()));
		return rbi;
	}

	private ReadableBufferInterface readThirdPartyDurations(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readUserExperienceZone(attachment, bdi, pri, version);
		// Two doubles: third-party total, then CDN total.
		ReadableBufferInterface rbi = bdi.nextBuffer(16);
		attachment.setThirdPartyTotalDuration(rbi.getDouble());
		attachment.setCdnTotalDuration(rbi.getDouble());
		return rbi;
	}
	
	private ReadableBufferInterface readXhrDetails(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readThirdPartyDurations(attachment, bdi, pri, version);
		// Two 8-byte references: XHR URL, then slowest image source.
		ReadableBufferInterface rbi = bdi.nextBuffer(16);
		attachment.setXhrUrl(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setPerceivedRenderTimeSlowestImageSrc(resolveString(version >= 4, pri, rbi.getFileReference()));
		return rbi;

	}
	
	private ReadableBufferInterface readActionGroupType(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readXhrDetails(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		attachment.setActionGroupType(
				ActionGroupConfig.Type.fromSerialized(resolveString(version >= 4, pri, rbi.getFileReference())));
		return rbi;
	}
	
	private ReadableBufferInterface readMetaData(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readActionGroupType(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		attachment.setMetaData(resolveString(version >= 4, pri, rbi.getFileReference()));
		return rbi;
	}
	
	private ReadableBufferInterface readSourceDetails(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readMetaData(attachment, bdi, pri, version);
		// 24 bytes = two references + long view duration.
		ReadableBufferInterface rbi = bdi.nextBuffer(24);
		attachment.setSourceUrl(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setSourceTitle(resolveString(version >= 4, pri, rbi.getFileReference()));
		attachment.setViewDuration(rbi.getLong());
		return rbi;
	}
	
	private ReadableBufferInterface readSyntheticFlag(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readSourceDetails(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		attachment.setSynthetic(rbi.getBoolean());
		return rbi;
	}

	private ReadableBufferInterface readContributions(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readSyntheticFlag(attachment, bdi, pri, version);
		// One byte per contribution, in the order CDN, server, network, first party, third party.
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		attachment.setCdnContribution(rbi.get());
		attachment.setServerContribution(rbi.get());
		attachment.setNetworkContribution(rbi.get());
		attachment.setFirstPartyContribution(rbi.get());
		attachment.setThirdPartyContribution(rbi.get());
		return rbi;
	}

	private ReadableBufferInterface readTopFindings(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readContributions(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(4);
		attachment.setTopFindingsBitSet(rbi.getInt());
		return rbi;
	}

	private ReadableBufferInterface readPerformanceZone(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readTopFindings(attachment, bdi, pri, version);
		// 5 bytes = zone byte + int server error count.
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		attachment.setPerformanceZone(Zone.fromOrdinalSave(rbi.get()));
		attachment.setServerErrorCount(rbi.getInt());
		return rbi;
	}

	private ReadableBufferInterface readFirstPartyDuration(EuActionNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, int version)
			throws IOException {
		readPerformanceZone(attachment, bdi, pri, version);
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		attachment.setFirstPartyTotalDuration(rbi.getDouble());
		return rbi;
	}
	
	
	
	// ----------------------------------------
	// Link Writers / Reader
	// ----------------------------------------

	private final void writeLinkAttachment(EuLinkNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		// 9 bytes = minor version byte + type int + latency int.
		WriteableBufferInterface wbi = bdi.nextBuffer(9);
		// The writer always stamps minor version 2. The reader treats 0, 1 and 2 as the same
		// layout.
		wbi.put((byte) 2);
		wbi.putInt(attachment.getType());
		wbi.putInt(attachment.getLatency());

	}

	private EuLinkNodeAttachment readLinkAttachment(EuLinkNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(9);
		byte flag = rbi.get();

		switch (flag) {

		case 0:
		case 1:
		case 2: {
			attachment.setType(rbi.getInt());
			attachment.setLatency(rbi.getInt());
			break;
		}
		// Any other minor version is rejected instead of guessing the layout.
		default: {
			throw new UnsupportedVersionException(
					"Minor Version " + flag + " can not be handled for Attachment " + attachment.getClass().getName());
		}
		}

		return attachment;
	}

	

	
	// ----------------------------------------
	// IntervalSet Writer / Reader
	// ----------------------------------------

	private final void writeIntervalSet(IntervalSet set, BufferDispenserInterface<WriteableBufferInterface> bdi)
			throws IOException {
		// A null set, or a set whose array is null, is written as a count of 0 with no doubles.
		double[] intervals = null;
		int intervalCount = 0;
		if (set != null) {
			intervals = set.getAsArray();
			if (intervals != null)
				intervalCount = intervals.length;
		}

		// The size is 1 flag byte + 4 count bytes + 8 per double. For example, 4 values take 5 +
		// 32 = 37 bytes.
		WriteableBufferInterface wbi = bdi.nextBuffer(5 + 8 * intervalCount);
		wbi.put((byte) 0x00);
		wbi.putInt(intervalCount);
		if (intervals != null)
			for (double i : intervals) {
				wbi.putDouble(i);
			}
	}

	private IntervalSet readIntervalSet(BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		IntervalSet set = null;
		// The flag and count are always read together as 5 bytes, matching the writer's prefix.
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		byte flag = rbi.get();
		// Only flag 0x00 is decoded. Any other flag returns null without reading the count's
		// payload.
		switch (flag) {
		case 0x00:
			int intervals = rbi.getInt();
			// A count of zero or less reads nothing more and returns null, so an empty set and a
			// null set both read back as null.
			if (intervals > 0) {
				ReadableBufferInterface rbi2 = bdi.nextBuffer(8 * intervals);
				double[] data = new double[intervals];
				for (int i = 0; i < intervals; ++i) {
					data[i] = rbi2.getDouble();
				}
				set = new IntervalSet(data);
			}
		}

		return set;
	}
}

package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.types.measure.GpsLocation;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetadataProvider;
import com.dynatrace.diagnostics.types.visit.VisitMetricsInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.mortbay.util.ajax.JSON;

/**
 * Writes VisitEntry records as a chain of layered writers, each appending its fields after the
 * layer it wraps, and copies key fields into the entry's VisitMetaIndex as it goes.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {
    
	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());
	private static final AtomicLong sequenceCounter = new AtomicLong(0);
	
	private static final int FORMAT_VERSION = 1;
	private static final int HEADER_SIZE = 35;

	/**
	 * Writes the base visit fields and fills most of the meta index as a side effect. Some
	 * references go only to the meta index and never into the record.
	 */
	private WriteableBufferInterface writeVisit(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		// The request is this method's 209 bytes plus pos, the sizes the wrapping writers will
		// append after this returns. The 209 are 76 fixed bytes, 125 for either visit-type branch
		// (one float, fifteen longs and one boolean each) and 8 for the end time. Called through
		// writeEndReason with 0, pos arrives here as 109 and 334 bytes are requested.
		WriteableBufferInterface vb = bdi.nextBuffer(209 + pos + 8 + 8);
		
		VisitInterface visit = rec.getVisit();
		VisitMetaIndex metaIndex = rec.getVisitMetaIndex();
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		
		vb.putLong(visit.getStart());
			metaIndex.start = visit.getStart();
		vb.putInt(visit.getNumPageViews());
		vb.putInt(visit.getNumPageViewsAndActions());
		vb.putInt(apdexCalculator.getCountSatisified());
		vb.putInt(apdexCalculator.getCountTolerating());
		vb.putInt(apdexCalculator.getCountFrustrating());
		vb.putLong(visit.getLastModified());
			// The span is narrowed to int, so a difference above Integer.MAX_VALUE wraps.
			metaIndex.duration = (int)(visit.getLastModified() - visit.getStart());

		vb.putInt(visit.getNumBrowserErrors());
		vb.putInt(visit.getNumFailedActions());
		vb.putBoolean(apdexCalculator.isFrustratedDueToError());
		vb.putBoolean(apdexCalculator.isFrustratedDueToCrash());
		vb.put(visit.getFlags());
			metaIndex.flags = visit.getFlags();
		// The username goes through the confidential string path, and its reference is stored both
		// in the record and in the meta index.
		long usernameRef = emitter.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		vb.putLong(usernameRef);
			metaIndex.usernameRef = usernameRef;
			// Stored as the enum ordinal in one byte, so reordering the enum's constants changes
			// the meaning of records already written.
			metaIndex.expZone = (byte) visit.getExperienceZone().ordinal();
		vb.put(metaIndex.expZone);
		vb.putInt(visit.getAudioStreamCount());
		vb.putInt(visit.getVideoStreamCount());
		// Each converting measure becomes its property map inside one JSON array. An empty set
		// still emits a string reference, so the slot is always filled.
		Map[] convByMeasures = new Map[visit.getConvertedByMeasures().size()];
		int pi = 0;
		for (StaticMeasureKey mKey : visit.getConvertedByMeasures()) {
			convByMeasures[pi++] = StaticMeasureKey.asPropertyMap(mKey);
		}
		vb.putLong(emitter.emitString(JSON.toString(convByMeasures)));
		VisitMetaInfoInterface minfo = visit.getMetaInfo();
			// These references and the channel go into the meta index only, not into the record.
			metaIndex.osVersionRef = emitter.emitVisitString(visit.getOsVersion()); 
	        metaIndex.osFamilyRef = emitter.emitVisitString(visit.getOsFamily());
	        metaIndex.clientFamilyRef =  emitter.emitVisitString(visit.getClientFamily());
			metaIndex.clientVersionRef = emitter.emitVisitString(visit.getClientVersion());
				metaIndex.channel = (byte) visit.getChannel().ordinal();
				metaIndex.connectionTypeRef = emitter.emitVisitString(visit.getConnectionType());
		// getMetaInfo must not return null. Each branch also needs the matching browser or mobile
		// meta info to be non-null.
		VisitMetaInfoInterface.VisitType type = minfo.getType();
		// The type ordinal selects which block layout follows. Types other than the two handled
		// write no type-specific bytes.
		vb.putInt(type.ordinal());
		switch (type) {
		case BROWSER:
			BrowserVisitMetaInfoInterface bMinfo = visit.getBrowserVisitMetaInfo();
			vb.putFloat(bMinfo.getBandwidth().getBandwidth());
				vb.putLong(emitter.emitVisitString(bMinfo.getUserAgent()));
				vb.putLong(emitter.emitVisitString(bMinfo.getCarrierName()));
				metaIndex.applicationVersionRef = emitter.emitVisitString(bMinfo.getApplicationVersion());
				vb.putLong(metaIndex.applicationVersionRef);
			// the mobile-only references stay empty for browser visits
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			// Browser records end the block with true in the slot where mobile ones store the
			// rooted flag.
			vb.putBoolean(true);
			break;
		case NATIVE_MOBILE:
			MobileVisitMetaInfoInterface mMinfo = visit.getMobileVisitMetaInfo();
			vb.putFloat(mMinfo.getBandwidth().getBandwidth());
				vb.putLong(emitter.emitVisitString(mMinfo.getConnectionType()));
				vb.putLong(emitter.emitVisitString(mMinfo.getOsName()));
				vb.putLong(emitter.emitVisitString(mMinfo.getVisitorId()));
				vb.putLong(emitter.emitVisitString(mMinfo.getDeviceName()));
				vb.putLong(emitter.emitVisitString(mMinfo.getManufacturer()));
				vb.putLong(emitter.emitVisitString(mMinfo.getApplicationName()));
				vb.putLong(emitter.emitVisitString(mMinfo.getApplicationId()));
				vb.putLong(emitter.emitVisitString(mMinfo.getResolution()));
				metaIndex.applicationVersionRef = emitter.emitVisitString(mMinfo.getApplicationVersion());
				vb.putLong(metaIndex.applicationVersionRef);
				vb.putLong(emitter.emitVisitString(mMinfo.getApplicationBuildVersion()));
				vb.putLong(emitter.emitVisitString(mMinfo.getMobileAdkVersion()));
				vb.putLong(emitter.emitVisitString(mMinfo.getCarrierName()));
				GpsLocation gpsLocation = mMinfo.getGpsLocation();
				// A missing location still emits a reference to an empty string, so the slot is
				// always filled.
				vb.putLong(emitter.emitVisitString(gpsLocation != null ? gpsLocation.toString() : ""));
				vb.putLong(emitter.emitVisitString(mMinfo.getModelId()));
				vb.putLong(emitter.emitVisitString(mMinfo.getCpuInfo()));
				vb.putBoolean(mMinfo.isRooted());
			break;
		default:
			break;
		}

		// btData stays null for a null or empty list, so the emitter gets null rather than an
		// empty list. A non-empty list is copied first.
		ArrayList btData = null;
		List collected = visit.getBusinessTransactionData();
		if(collected != null && !collected.isEmpty()) {
			btData = new ArrayList<>(collected);
		}
		// This position is kept only in the meta index, not in the record.
		long btDataWritePos = emitter.emitBusinessTransactionData(btData);
		rec.getVisitMetaIndex().visitBtWritePos = btDataWritePos;
		if(rec.shouldHandleVisitRelatedBts()) {
			// The cast needs the concrete Visit whenever shouldHandleVisitRelatedBts is true. Any
			// other VisitInterface fails with ClassCastException.
			handleVisitRelatedBts(rec.getVisitMetaIndex(), ((Visit)rec.getVisit()).getVisitRelatedBtDataStoragePosition(), emitter);
		}
		vb.putLong(visit.getEnd());
		return vb;
	}
	
	private WriteableBufferInterface writeCrashFlag(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeVisit(rec, bdi, emitter, pos + 8);
		vb.putBoolean(rec.getVisit().isCrashed());
		return vb;
	}

	private WriteableBufferInterface writeExperienceZoneReason(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeCrashFlag(rec, bdi, emitter, pos + 1);
		VisitInterface visit = rec.getVisit();
		// The same ordinal byte goes to both the meta index and the record.
		rec.getVisitMetaIndex().expZoneReason = (byte)visit.getExperienceZoneReason().ordinal();
		vb.put((byte)visit.getExperienceZoneReason().ordinal());
		return vb;
	}
	
	private WriteableBufferInterface writeLandingAndExitPages(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeExperienceZoneReason(rec, bdi, emitter, pos + 34); // landingPageTitleRef, exitPageTitleRef, landingPageRespTime, exitPageRespTime, isLandingPageFailed, isExitPageFailed;
		VisitInterface visit = rec.getVisit();
		vb.putLong(emitter.emitVisitString(visit.getLandingPageTitle()));
		vb.putLong(emitter.emitVisitString(visit.getExitPageTitle()));
		vb.putLong(visit.getLandingPageResponseTime());
		vb.putLong(visit.getExitPageResponseTime());
		vb.putBoolean(visit.isLandingPageFailed());
		vb.putBoolean(visit.isExitPageFailed());
		return vb;
	}
	
	private WriteableBufferInterface writeVisitTags(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeLandingAndExitPages(rec, bdi, emitter, pos + 8);
		VisitInterface visit = rec.getVisit();
		Map visitTags = visit.getVisitTags();
		Map[] visitTagsSer = new Map[visitTags.size()];
		int index = 0;
		// Each tag becomes its key's property map plus a "tagValue" entry. Keys must be
		// StaticMeasureKey or the cast fails.
		for (Object key : visitTags.keySet()) {
			Map tagMap = StaticMeasureKey.asPropertyMap((StaticMeasureKey)key);
			tagMap.put("tagValue", visitTags.get(key));
			visitTagsSer[index++] = tagMap;
		}
		vb.putLong(emitter.emitString(JSON.toString(visitTagsSer)));
		return vb;
	}
	
	private WriteableBufferInterface writeSyntheticFlag(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeVisitTags(rec, bdi, emitter, pos + 1);
		VisitInterface visit = rec.getVisit();
		MobileVisitMetaInfoInterface mobileMetaInfo = visit.getMobileVisitMetaInfo();
		// Visits without mobile meta info, such as browser visits, are stored as not synthetic.
		vb.putBoolean(mobileMetaInfo != null && mobileMetaInfo.isSynthetic());
		return vb;
	}
	
	private WriteableBufferInterface writeVisitMetrics(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeSyntheticFlag(rec, bdi, emitter, pos + 28); // serverSideErrors, clientSideErrors, 5x frustratingHigh..Counts
		VisitInterface visit = rec.getVisit();
		VisitMetricsInterface visitMetrics = visit.getVisitMetrics();
		vb.putInt(visitMetrics.getServerSideErrors());
		vb.putInt(visitMetrics.getClientSideErrors());
		vb.putInt(visitMetrics.getFrustratingHighCdnCount());
		vb.putInt(visitMetrics.getFrustratingHighServerCount());
		vb.putInt(visitMetrics.getFrustratingHighNetworkCount());
		vb.putInt(visitMetrics.getFrustratingHighFirstPartyCount());
		vb.putInt(visitMetrics.getFrustratingHighThirdPartyCount());
		// metaIndex.end is set only on this layer, so chains that stop below writeVisitMetrics
		// leave it unchanged.
		rec.getVisitMetaIndex().end = rec.getVisit().getEnd();
		return vb;
	}
	
	private WriteableBufferInterface writeToleratingMetrics(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeVisitMetrics(rec, bdi, emitter, pos + 28); // toleratingSlowActions, frustratingSlowActions, 5x toleratingHigh..Counts
		VisitInterface visit = rec.getVisit();
		VisitMetricsInterface visitMetrics = visit.getVisitMetrics();
		vb.putInt(visitMetrics.getToleratingSlowActions());
		vb.putInt(visitMetrics.getFrustratingSlowActions());
		vb.putInt(visitMetrics.getToleratingHighCdnCount());
		vb.putInt(visitMetrics.getToleratingHighServerCount());
		vb.putInt(visitMetrics.getToleratingHighNetworkCount());
		vb.putInt(visitMetrics.getToleratingHighFirstPartyCount());
		vb.putInt(visitMetrics.getToleratingHighThirdPartyCount());
		return vb;
	}
	
	/**
	 * Outermost layer of the chain. Each writer adds its own byte count to pos, delegates, then
	 * appends its fields. So on disk the innermost fields come first, and a new field means a new
	 * wrapping layer whose size is added to pos.
	 */
	private WriteableBufferInterface writeEndReason(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeToleratingMetrics(rec, bdi, emitter, pos + 1);
		vb.put((byte)rec.getVisit().getEndReason().ordinal());
		return vb;
	}
	
	/**
	 * Writes a flat long array of pairs, each a session reference followed by the reference to
	 * that session's server-side path BT positions, and stores its position in
	 * metaIndex.visitPathBtWritePos. Sessions without such positions are left out, and an empty
	 * map still emits an empty array.
	 */
	public static void handleVisitRelatedBts(VisitMetaIndex metaIndex, Map<StoredSessionReference, VisitMetadataProvider.SingleSessionVisitStorageLocations> visitRelatedBtDataPositions, 
			FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// Iterates over a snapshot so the loop does not see later changes to the caller's map.
		Map<StoredSessionReference, VisitMetadataProvider.SingleSessionVisitStorageLocations> copy = new HashMap<>(visitRelatedBtDataPositions);
		// Sized for every session. For example, three sessions of which two have positions give
		// six slots, of which four are kept.
		long[] visitPathBtPositions = new long[copy.size() * 2];
		int visitPathBtWritePosIndex = 0;
		for(Map.Entry<StoredSessionReference, VisitMetadataProvider.SingleSessionVisitStorageLocations> entry : copy.entrySet()) {
			StoredSessionReference ref = entry.getKey();
			VisitMetadataProvider.SingleSessionVisitStorageLocations locations = entry.getValue();
			if(locations.getServerSidePathBtPositions() != null && !locations.getServerSidePathBtPositions().isEmpty()) {
				// shortValue keeps only the low 16 bits of the session reference, sign-extended
				// back to long.
				visitPathBtPositions[visitPathBtWritePosIndex++] = emitter.emitSessionReference(ref.getUniqueSessionId()).shortValue();
				long relatedPathBts = emitter.emitLongArray(HashableLongArray.valueOf(locations.getServerSidePathBtPositionsArray()));
				visitPathBtPositions[visitPathBtWritePosIndex++] = relatedPathBts;
			}
		}
		// keep only the written items
		if(visitPathBtWritePosIndex < visitPathBtPositions.length) {
			visitPathBtPositions = Arrays.copyOf(visitPathBtPositions, visitPathBtWritePosIndex);
		}
		long visitPathBtWritePos = emitter.emitLongArray(HashableLongArray.valueOf(visitPathBtPositions));
		metaIndex.visitPathBtWritePos = visitPathBtWritePos;
	}
	
	/**
	 * Each emit method returns a fixed value per record kind that does not depend on what was
	 * written.
	 */
	private int emitStatistics(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		serializeStatistics(obj, bdi, emitter);
		return 77;
	}

	private int emitStatisticsWithIndex(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		serializeStatisticsWithIndex(obj, bdi, emitter);
		return 48;
	}

	private int emitLegacyVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeLegacyVisit(obj, bdi, emitter);
		return 48;
	}

	private int emitCompactVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeCompactVisit(obj, bdi, emitter);
		return 48;
	}

	private int emitVisitTiming(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitTiming(obj, bdi, emitter);
		return 40;
	}

	private int emitVisitCounters(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitCounters(obj, bdi, emitter);
		return 40;
	}

	/**
	 * The cast requires a FileSessionPrimitiveEmitterInterface, and any other emitter fails with
	 * ClassCastException. The same holds for the emit methods below that cast.
	 */
	private int emitFileSessionVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeFileSessionVisit(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}

	private int emitConfidentialVisitWithBtData(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeConfidentialVisitWithBtData(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}

	private int emitConfidentialVisitWithRelatedBts(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeConfidentialVisitWithRelatedBts(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}

	private int emitConfidentialVisitWithManufacturer(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeConfidentialVisitWithManufacturer(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}

	private int emitConfidentialVisitWithAppVersion(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeConfidentialVisitWithAppVersion(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}
	
	private int emitVisitRecordBase(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitRecordBase(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}
	
	private int emitVisitRecordWithMeasures(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitRecordWithMeasures(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}	
	
	private int emitVisitRecordWithAdkVersion(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitRecordWithAdkVersion(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}
	
	private int emitVisitRecordWithCrashFlag(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitRecordWithCrashFlag(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}
	
	private int emitVisit2(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisit2(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}	
	
	private int emitVisitWithGps(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitWithGps(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}	
	
	private int emitExtendedVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeExtendedVisit(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}	
	
	private int emitVisitWithMarker(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitWithMarker(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}	
	
	private int emitVisitEndTime(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitEndTime(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}	
	
	private int emitExtendedVisitEndTime(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeExtendedVisitEndTime(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}
	
	/**
	 * Passes pos 0, so only this layer's own bytes are requested.
	 */
	private int emitVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisit(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}
	
	private int emitCrashFlag(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeCrashFlag(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}
	
	
}

package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.mortbay.util.ajax.JSON;

/**
 * Holds four fixed-size visit record layouts. Each writer must keep its field order exactly,
 * because the record is a flat run of primitives with no tags. Any reordering or insertion changes
 * every later offset.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {

	// Writes the basic visit record (no view port measures, no ADK version).
	private void writeVisitRecordBase(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, FileSessionPrimitiveEmitterInterface fileSessionPrimitiveEmitterInterface) throws IOException {
		// The size must cover every primitive written below. Both branches of the type switch
		// write the same number of longs, so a browser record and a mobile record take the same
		// space.
		WriteableBufferInterface buf = bufferDispenserInterface.nextBuffer(159);

		VisitInterface visit = visitEntry.getVisit();
		VisitMetaIndex index = visitEntry.getVisitMetaIndex(); 
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		buf.putLong(visit.getStart());
		index.start = visit.getStart();
		buf.putInt(visit.getNumPageViews());
		buf.putInt(visit.getNumPageViewsAndActions());
		buf.putInt(apdexCalculator.getCountSatisified());
		buf.putInt(apdexCalculator.getCountTolerating());
		buf.putInt(apdexCalculator.getCountFrustrating());
		buf.putLong(visit.getLastModified());
		// The span is narrowed to int for the index only. The buffer keeps the full long. A
		// difference above Integer.MAX_VALUE wraps in the index.
		index.duration =  (int)(visit.getLastModified() - visit.getStart());
		buf.putInt(visit.getNumBrowserErrors());
		buf.putInt(visit.getNumFailedActions());
		buf.putBoolean(apdexCalculator.isFrustratedDueToError());
		buf.put(visit.getFlags());
		index.flags = visit.getFlags();

		// The username goes through the confidential emitter rather than emitVisitString. The
		// returned reference is written to the record and mirrored in the index so both point at
		// the same entry.
		long currUserName = fileSessionPrimitiveEmitterInterface.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		buf.putLong(currUserName);
		index.usernameRef = currUserName;
		
		// The zone is stored as its ordinal in one byte. Reordering that enum changes the meaning
		// of records already written, and ordinals above 127 wrap when cast to byte.
		buf.put((byte) visit.getExperienceZone().ordinal());
		
		buf.putInt(visit.getAudioStreamCount());
		buf.putInt(visit.getVideoStreamCount());

		MobileVisitMetaInfoInterface mobileMetaInfo;
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		// The type is stored by ordinal, so reordering VisitType changes how existing records map
		// to the branches below.
		buf.putInt(type.ordinal());

		switch (type) {
			case BROWSER:
				BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
				buf.putFloat(info.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(info.getUserAgent()));
				// The nine zero longs stand in for the ten mobile string references after the user
				// agent slot. This keeps both branches at one float plus ten longs.
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				break;
			case NATIVE_MOBILE:
				mobileMetaInfo = visit.getMobileVisitMetaInfo();
				buf.putFloat(mobileMetaInfo.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getConnectionType()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getOsName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getVisitorId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getDeviceName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getManufacturer()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getResolution()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationBuildVersion()));
				break;
		}

		List pageViewsBTList = visit.getBusinessTransactionData();
		// An empty list is turned into null, so the emitter receives a single representation for
		// "no business transaction data".
		if (pageViewsBTList != null && pageViewsBTList.size() == 0) {
			pageViewsBTList = null;
		}

		long propertyValuesListPos = fileSessionPrimitiveEmitterInterface.emitBusinessTransactionData(pageViewsBTList);
		visitEntry.getVisitMetaIndex().visitBtWritePos = propertyValuesListPos;

		// The cast requires the visit to be a Visit instance. Any other VisitInterface
		// implementation throws ClassCastException here.
		handleVisitRelatedBts(visitEntry.getVisitMetaIndex(), ((Visit)visitEntry.getVisit()).getVisitRelatedBtDataStoragePosition(), fileSessionPrimitiveEmitterInterface);
	}

	// Writes the visit record including the view port measures as a JSON string reference.
	private void writeVisitRecordWithMeasures(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, FileSessionPrimitiveEmitterInterface fileSessionPrimitiveEmitterInterface) throws IOException {
		// This is 8 bytes more than the base layout, for the long reference to the measures JSON
		// string inserted after the stream counts.
		WriteableBufferInterface buf = bufferDispenserInterface.nextBuffer(167);

		VisitInterface visit = visitEntry.getVisit();
		VisitMetaIndex index = visitEntry.getVisitMetaIndex(); 
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		buf.putLong(visit.getStart());
		index.start = visit.getStart();
		buf.putInt(visit.getNumPageViews());
		buf.putInt(visit.getNumPageViewsAndActions());
		buf.putInt(apdexCalculator.getCountSatisified());
		buf.putInt(apdexCalculator.getCountTolerating());
		buf.putInt(apdexCalculator.getCountFrustrating());
		buf.putLong(visit.getLastModified());
		index.duration =  (int)(visit.getLastModified() - visit.getStart());
		buf.putInt(visit.getNumBrowserErrors());
		buf.putInt(visit.getNumFailedActions());
		buf.putBoolean(apdexCalculator.isFrustratedDueToError());
		buf.put(visit.getFlags());
		index.flags = visit.getFlags();

		long currUserName = fileSessionPrimitiveEmitterInterface.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		buf.putLong(currUserName);
		index.usernameRef = currUserName;
		
		buf.put((byte) visit.getExperienceZone().ordinal());
		
		buf.putInt(visit.getAudioStreamCount());
		buf.putInt(visit.getVideoStreamCount());
		
		{
			@SuppressWarnings("unchecked")
			List<StaticMeasureKey> viewPortMeasures = (List) visit.getConvertedByMeasures();
			// The array is sized to the list so the counter fills it exactly. For an empty list, a
			// JSON array with no elements is still emitted, so the reference slot is always
			// written.
			Map[] keyPropsMap = new Map[viewPortMeasures.size()];
			int i = 0;
			for(StaticMeasureKey measureKey : viewPortMeasures) {
				keyPropsMap[i++] = StaticMeasureKey.asPropertyMap(measureKey);
			}
			// The measures are stored as one JSON array string of property maps, one map per key,
			// in list order. Only the string reference goes into the record.
			buf.putLong(fileSessionPrimitiveEmitterInterface.emitString(JSON.toString(keyPropsMap)));
		}

		MobileVisitMetaInfoInterface mobileMetaInfo;
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		buf.putInt(type.ordinal());

		switch (type) {
			case BROWSER:
				BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
				buf.putFloat(info.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(info.getUserAgent()));
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				break;
			case NATIVE_MOBILE:
				mobileMetaInfo = visit.getMobileVisitMetaInfo();
				buf.putFloat(mobileMetaInfo.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getConnectionType()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getOsName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getVisitorId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getDeviceName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getManufacturer()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getResolution()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationBuildVersion()));
				break;
		}

		List pageViewsBTList = visit.getBusinessTransactionData();
		if (pageViewsBTList != null && pageViewsBTList.size() == 0) {
			pageViewsBTList = null;
		}

		long propertyValuesListPos = fileSessionPrimitiveEmitterInterface.emitBusinessTransactionData(pageViewsBTList);
		visitEntry.getVisitMetaIndex().visitBtWritePos = propertyValuesListPos;

		handleVisitRelatedBts(visitEntry.getVisitMetaIndex(), ((Visit)visitEntry.getVisit()).getVisitRelatedBtDataStoragePosition(), fileSessionPrimitiveEmitterInterface);
	}

	// Writes the visit record including view port measures and the mobile ADK version.
	private void writeVisitRecordWithAdkVersion(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, FileSessionPrimitiveEmitterInterface fileSessionPrimitiveEmitterInterface) throws IOException {
		// This is 8 bytes more than the measures layout, for the extra ADK version string
		// reference in the mobile branch. The browser branch pads by the same 8 bytes.
		WriteableBufferInterface buf = bufferDispenserInterface.nextBuffer(175);

		VisitInterface visit = visitEntry.getVisit();
		VisitMetaIndex index = visitEntry.getVisitMetaIndex(); 
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		buf.putLong(visit.getStart());
		index.start = visit.getStart();
		buf.putInt(visit.getNumPageViews());
		buf.putInt(visit.getNumPageViewsAndActions());
		buf.putInt(apdexCalculator.getCountSatisified());
		buf.putInt(apdexCalculator.getCountTolerating());
		buf.putInt(apdexCalculator.getCountFrustrating());
		buf.putLong(visit.getLastModified());
		index.duration =  (int)(visit.getLastModified() - visit.getStart());
		buf.putInt(visit.getNumBrowserErrors());
		buf.putInt(visit.getNumFailedActions());
		buf.putBoolean(apdexCalculator.isFrustratedDueToError());
		buf.put(visit.getFlags());
		index.flags = visit.getFlags();

		long currUserName = fileSessionPrimitiveEmitterInterface.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		buf.putLong(currUserName);
		index.usernameRef = currUserName;
		
		buf.put((byte) visit.getExperienceZone().ordinal());
		
		buf.putInt(visit.getAudioStreamCount());
		buf.putInt(visit.getVideoStreamCount());
		
		{
			@SuppressWarnings("unchecked")
			List<StaticMeasureKey> viewPortMeasures = (List) visit.getConvertedByMeasures();
			Map[] keyPropsMap = new Map[viewPortMeasures.size()];
			int i = 0;
			for(StaticMeasureKey measureKey : viewPortMeasures) {
				keyPropsMap[i++] = StaticMeasureKey.asPropertyMap(measureKey);
			}
			buf.putLong(fileSessionPrimitiveEmitterInterface.emitString(JSON.toString(keyPropsMap)));
		}

		MobileVisitMetaInfoInterface mobileMetaInfo;
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		buf.putInt(type.ordinal());

		switch (type) {
			case BROWSER:
				BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
				buf.putFloat(info.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(info.getUserAgent()));
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				// This tenth zero matches the mobile ADK version slot, so both branches still
				// write one float plus eleven longs.
				buf.putLong(0);
				break;
			case NATIVE_MOBILE:
				mobileMetaInfo = visit.getMobileVisitMetaInfo();
				buf.putFloat(mobileMetaInfo.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getConnectionType()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getOsName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getVisitorId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getDeviceName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getManufacturer()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getResolution()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationBuildVersion()));
				// This reference is appended last in the mobile block, so all earlier mobile
				// offsets match the measures layout.
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getMobileAdkVersion()));
				break;
		}

		List pageViewsBTList = visit.getBusinessTransactionData();
		if (pageViewsBTList != null && pageViewsBTList.size() == 0) {
			pageViewsBTList = null;
		}

		long propertyValuesListPos = fileSessionPrimitiveEmitterInterface.emitBusinessTransactionData(pageViewsBTList);
		visitEntry.getVisitMetaIndex().visitBtWritePos = propertyValuesListPos;

		handleVisitRelatedBts(visitEntry.getVisitMetaIndex(), ((Visit)visitEntry.getVisit()).getVisitRelatedBtDataStoragePosition(), fileSessionPrimitiveEmitterInterface);
	}

	// Writes the visit record including measures, ADK version and the frustrated-due-to-crash flag.
	private void writeVisitRecordWithCrashFlag(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, FileSessionPrimitiveEmitterInterface fileSessionPrimitiveEmitterInterface) throws IOException {
		// This is 1 byte more than the ADK layout, for the crash boolean.
		WriteableBufferInterface buf = bufferDispenserInterface.nextBuffer(176);

		VisitInterface visit = visitEntry.getVisit();
		VisitMetaIndex index = visitEntry.getVisitMetaIndex(); 
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		buf.putLong(visit.getStart());
		index.start = visit.getStart();
		buf.putInt(visit.getNumPageViews());
		buf.putInt(visit.getNumPageViewsAndActions());
		buf.putInt(apdexCalculator.getCountSatisified());
		buf.putInt(apdexCalculator.getCountTolerating());
		buf.putInt(apdexCalculator.getCountFrustrating());
		buf.putLong(visit.getLastModified());
		index.duration =  (int)(visit.getLastModified() - visit.getStart());
		buf.putInt(visit.getNumBrowserErrors());
		buf.putInt(visit.getNumFailedActions());
		buf.putBoolean(apdexCalculator.isFrustratedDueToError());
		// The crash flag sits directly after the error flag and before the flags byte. Every later
		// field is shifted by one byte compared with the ADK layout.
		buf.putBoolean(apdexCalculator.isFrustratedDueToCrash());
		buf.put(visit.getFlags());
		index.flags = visit.getFlags();

		long currUserName = fileSessionPrimitiveEmitterInterface.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		buf.putLong(currUserName);
		index.usernameRef = currUserName;
		
		buf.put((byte) visit.getExperienceZone().ordinal());
		
		buf.putInt(visit.getAudioStreamCount());
		buf.putInt(visit.getVideoStreamCount());
		
		{
			@SuppressWarnings("unchecked")
			List<StaticMeasureKey> viewPortMeasures = (List) visit.getConvertedByMeasures();
			Map[] keyPropsMap = new Map[viewPortMeasures.size()];
			int i = 0;
			for(StaticMeasureKey measureKey : viewPortMeasures) {
				keyPropsMap[i++] = StaticMeasureKey.asPropertyMap(measureKey);
			}
			buf.putLong(fileSessionPrimitiveEmitterInterface.emitString(JSON.toString(keyPropsMap)));
		}

		MobileVisitMetaInfoInterface mobileMetaInfo;
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		buf.putInt(type.ordinal());

		switch (type) {
			case BROWSER:
				BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
				buf.putFloat(info.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(info.getUserAgent()));
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				break;
			case NATIVE_MOBILE:
				mobileMetaInfo = visit.getMobileVisitMetaInfo();
				buf.putFloat(mobileMetaInfo.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getConnectionType()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getOsName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getVisitorId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getDeviceName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getManufacturer()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getResolution()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationBuildVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getMobileAdkVersion()));
				break;
		}

		List pageViewsBTList = visit.getBusinessTransactionData();
		if (pageViewsBTList != null && pageViewsBTList.size() == 0) {
			pageViewsBTList = null;
		}

		long propertyValuesListPos = fileSessionPrimitiveEmitterInterface.emitBusinessTransactionData(pageViewsBTList);
		visitEntry.getVisitMetaIndex().visitBtWritePos = propertyValuesListPos;

		handleVisitRelatedBts(visitEntry.getVisitMetaIndex(), ((Visit)visitEntry.getVisit()).getVisitRelatedBtDataStoragePosition(), fileSessionPrimitiveEmitterInterface);
	}

}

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
import com.dynatrace.diagnostics.types.measure.GpsLocation;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.mortbay.util.ajax.JSON;

/**
 * This class defines the behaviour and the persisted memory layout of a Visit object.
 *
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {

	private static final AtomicLong sequenceCounter = new AtomicLong(0);
	
	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());


	/**
	 * Write the visit object with a marker, followed by its end time
	 */
	private void writeVisitEndTime(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output, 
			FileSessionPrimitiveEmitterInterface e_interface, int metaIndexSize) throws IOException {
		// The end time is 8 more bytes after the marker, so 8 is added here and 4 more in
		// writeVisitWithMarker. With a metaIndexSize of 0 the buffer reserves 209 + 4 + 8 = 221
		// bytes.
		WriteableBufferInterface buffer = writeVisitWithMarker(entry, output, e_interface, 8 + metaIndexSize);
		VisitInterface vi = entry.getVisit();
		buffer.putLong(vi.getEnd());
	}

	/**
	 * Store the end time of an extended visit record: we do not use a marker
	 */
	private WriteableBufferInterface writeExtendedVisitEndTime(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output, 
			FileSessionPrimitiveEmitterInterface e_interface, int metaIndexSize) throws IOException {
		// Same end-time field as writeVisitEndTime but with no -1 marker in front, so only 8 extra
		// bytes are reserved.
		WriteableBufferInterface buffer = writeExtendedVisit(entry,  output, e_interface, 8 + metaIndexSize);
		buffer.putLong(entry.getVisit().getEnd());
		return buffer;
	}


	/**
	 * Appends a -1 int marker right after the extended record and returns the buffer so the caller
	 * can write more after it. The extra-size argument grows by 4 because writeExtendedVisit
	 * reserves 209 bytes plus that argument, and the marker must fit inside the same reservation.
	 */
	private WriteableBufferInterface writeVisitWithMarker(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output,
			FileSessionPrimitiveEmitterInterface e_interface, int metaIndexSize) throws IOException {
		WriteableBufferInterface buffer = writeExtendedVisit(entry, output, e_interface, 4 + metaIndexSize);
		VisitInterface vi = entry.getVisit();

		// marker value
		buffer.putInt(-1);

		return buffer;
	}

	/**
	 * Writes the fixed 184-byte layout. Both visit-type branches write one float and twelve longs,
	 * so browser and mobile records keep the same field offsets.
	 */
	private void writeVisit2(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output,
			FileSessionPrimitiveEmitterInterface e_interface) throws IOException {
		final WriteableBufferInterface buffer = output.nextBuffer(184);
		final VisitInterface vi = entry.getVisit();
		final VisitMetaIndex metaIndex = entry.getVisitMetaIndex();;

		final ApdexCalculator apdex = vi.getApdexCalculator();

		// Each field mirrored into the meta index (start, duration, flags, usernameRef) must hold
		// the same value that is written to the buffer.
		buffer.putLong(vi.getStart()); metaIndex.start = vi.getStart();
		buffer.putInt(vi.getNumPageViews());
		buffer.putInt(vi.getNumPageViewsAndActions());

		buffer.putInt(apdex.getCountSatisified());
		buffer.putInt(apdex.getCountTolerating());
		buffer.putInt(apdex.getCountFrustrating());

		// Duration is lastModified minus start, cast to int. A difference beyond Integer.MAX_VALUE
		// wraps; for example, a start of 1000 and lastModified of 5000 give 4000.
		buffer.putLong(vi.getLastModified()); metaIndex.duration = (int) (vi.getLastModified() - vi.getStart());
		buffer.putInt(vi.getNumBrowserErrors());
		buffer.putInt(vi.getNumFailedActions());

		buffer.putBoolean(apdex.isFrustratedDueToError());
		buffer.putBoolean(apdex.isFrustratedDueToCrash());

		buffer.put(vi.getFlags()); metaIndex.flags = vi.getFlags();
		final long usernameRef;
		usernameRef = e_interface.emitConfidentialVisitString(vi.getUsername(), ConfidentialStringType.UEMVisitTag);

		buffer.putLong(usernameRef); metaIndex.usernameRef = usernameRef;
		// The experience zone is stored as its ordinal in one byte. Reordering that enum, or more
		// than 127 constants, changes how stored records read back.
		buffer.put((byte)vi.getExperienceZone().ordinal());

		buffer.putInt(vi.getAudioStreamCount());
		buffer.putInt(vi.getVideoStreamCount());
		{
			final List<StaticMeasureKey> measures = (List<StaticMeasureKey>) (List) vi.getConvertedByMeasures();
			// One property map per measure key, serialized as a JSON array. An empty list emits an
			// empty array, not a missing reference.
			final Map[] semiConverted = new Map[measures.size()];
			int i = 0;
			for(final StaticMeasureKey smk : measures) {
				semiConverted[i++] = StaticMeasureKey.asPropertyMap(smk); 
			}
			buffer.putLong(e_interface.emitString(JSON.toString(semiConverted)));
		}

		final VisitMetaInfoInterface.VisitType vt = vi.getMetaInfo().getType();
		// The visit type is persisted by ordinal, so enum order is part of the file format.
		buffer.putInt(vt.ordinal());

		switch(vt) {
		case BROWSER:
		    final BrowserVisitMetaInfoInterface browserMeta = vi.getBrowserVisitMetaInfo();

		    // Bandwidth is narrowed to a float to fit the 4-byte slot.
		    buffer.putFloat((float)browserMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(browserMeta.getUserAgent()));
			// Zero padding that stands in for the eleven mobile-only string references. It keeps
			// this branch as wide as the mobile branch.
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			break;
		case NATIVE_MOBILE:
		    final MobileVisitMetaInfoInterface mobileMeta = vi.getMobileVisitMetaInfo();

		    buffer.putFloat((float)mobileMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getConnectionType()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getOsName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getVisitorId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getDeviceName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getManufacturer()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getResolution()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationBuildVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getMobileAdkVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getCarrierName()));
			break;
		}
		// the business transactions if there are any
		List btData = vi.getBusinessTransactionData();
		// An empty list is turned into null, so the emitter sees a single form for "no business
		// transactions".
		if ( (btData != null) && (btData.size() == 0) ) btData = null;
		final long bt_write = e_interface.emitBusinessTransactionData(btData);
		entry.getVisitMetaIndex().visitBtWritePos = bt_write;

		// Now also write the BT Data stored in the visit object...
		handleVisitRelatedBts(entry.getVisitMetaIndex(), ((Visit)entry.getVisit()).getVisitRelatedBtDataStoragePosition(), e_interface);
	}


	/**
	 * Same layout as writeVisit2 plus one trailing GPS string reference, hence 192 instead of 184
	 * bytes. The browser branch pads one extra zero long to match.
	 */
	private void writeVisitWithGps(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output,
			FileSessionPrimitiveEmitterInterface e_interface) throws IOException {
		final WriteableBufferInterface buffer = output.nextBuffer(192);
		final VisitInterface vi = entry.getVisit();
		final VisitMetaIndex metaIndex = entry.getVisitMetaIndex();;

		final ApdexCalculator apdex = vi.getApdexCalculator();

		buffer.putLong(vi.getStart()); metaIndex.start = vi.getStart();
		buffer.putInt(vi.getNumPageViews());
		buffer.putInt(vi.getNumPageViewsAndActions());

		buffer.putInt(apdex.getCountSatisified());
		buffer.putInt(apdex.getCountTolerating());
		buffer.putInt(apdex.getCountFrustrating());

		buffer.putLong(vi.getLastModified()); metaIndex.duration = (int) (vi.getLastModified() - vi.getStart());
		buffer.putInt(vi.getNumBrowserErrors());
		buffer.putInt(vi.getNumFailedActions());

		buffer.putBoolean(apdex.isFrustratedDueToError());
		buffer.putBoolean(apdex.isFrustratedDueToCrash());

		buffer.put(vi.getFlags()); metaIndex.flags = vi.getFlags();
		final long usernameRef;
		usernameRef = e_interface.emitConfidentialVisitString(vi.getUsername(), ConfidentialStringType.UEMVisitTag);

		buffer.putLong(usernameRef); metaIndex.usernameRef = usernameRef;
		buffer.put((byte)vi.getExperienceZone().ordinal());

		buffer.putInt(vi.getAudioStreamCount());
		buffer.putInt(vi.getVideoStreamCount());
		{
			final List<StaticMeasureKey> measures = (List<StaticMeasureKey>) (List) vi.getConvertedByMeasures();
			final Map[] semiConverted = new Map[measures.size()];
			int i = 0;
			for(final StaticMeasureKey smk : measures) {
				semiConverted[i++] = StaticMeasureKey.asPropertyMap(smk); 
			}
			buffer.putLong(e_interface.emitString(JSON.toString(semiConverted)));
		}

		final VisitMetaInfoInterface.VisitType vt = vi.getMetaInfo().getType();
		buffer.putInt(vt.ordinal());

		switch(vt) {
		case BROWSER:
		    final BrowserVisitMetaInfoInterface browserMeta = vi.getBrowserVisitMetaInfo();

		    buffer.putFloat((float)browserMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(browserMeta.getUserAgent()));
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			break;
		case NATIVE_MOBILE:
		    final MobileVisitMetaInfoInterface mobileMeta = vi.getMobileVisitMetaInfo();

		    buffer.putFloat((float)mobileMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getConnectionType()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getOsName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getVisitorId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getDeviceName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getManufacturer()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getResolution()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationBuildVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getMobileAdkVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getCarrierName()));
			
			final GpsLocation gpsLocation = mobileMeta.getGpsLocation();
			
			// A missing location is stored as an empty string, so the slot is always filled.
			buffer.putLong(e_interface.emitVisitString(gpsLocation != null ? gpsLocation.toString() : ""));
			break;
		}
		// the business transactions if there are any
		List btData = vi.getBusinessTransactionData();
		if ( (btData != null) && (btData.size() == 0) ) btData = null;
		final long bt_write = e_interface.emitBusinessTransactionData(btData);
		entry.getVisitMetaIndex().visitBtWritePos = bt_write;

		// Now also write the BT Data stored in the visit object...
		handleVisitRelatedBts(entry.getVisitMetaIndex(), ((Visit)entry.getVisit()).getVisitRelatedBtDataStoragePosition(), e_interface);
	}
	
	
	/**
	 * Writes the largest layout: the GPS layout plus model id, cpu info and a rooted flag. Callers
	 * pass the number of bytes they will append after the record, and the reservation is 209 plus
	 * that. If the visit type is neither BROWSER nor NATIVE_MOBILE, no type-specific fields are
	 * written.
	 */
	private WriteableBufferInterface writeExtendedVisit(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output,
			FileSessionPrimitiveEmitterInterface e_interface, int metaIndexSize) throws IOException {
		final WriteableBufferInterface buffer = output.nextBuffer(209 + metaIndexSize);
		final VisitInterface vi = entry.getVisit();
		final VisitMetaIndex metaIndex = entry.getVisitMetaIndex();;

		final ApdexCalculator apdex = vi.getApdexCalculator();

		buffer.putLong(vi.getStart()); metaIndex.start = vi.getStart();
		buffer.putInt(vi.getNumPageViews());
		buffer.putInt(vi.getNumPageViewsAndActions());

		buffer.putInt(apdex.getCountSatisified());
		buffer.putInt(apdex.getCountTolerating());
		buffer.putInt(apdex.getCountFrustrating());

		buffer.putLong(vi.getLastModified()); metaIndex.duration = (int) (vi.getLastModified() - vi.getStart());
		buffer.putInt(vi.getNumBrowserErrors());
		buffer.putInt(vi.getNumFailedActions());

		buffer.putBoolean(apdex.isFrustratedDueToError());
		buffer.putBoolean(apdex.isFrustratedDueToCrash());

		buffer.put(vi.getFlags()); metaIndex.flags = vi.getFlags();
		final long usernameRef;
		usernameRef = e_interface.emitConfidentialVisitString(vi.getUsername(), ConfidentialStringType.UEMVisitTag);

		buffer.putLong(usernameRef); metaIndex.usernameRef = usernameRef;
		buffer.put((byte)vi.getExperienceZone().ordinal());

		buffer.putInt(vi.getAudioStreamCount());
		buffer.putInt(vi.getVideoStreamCount());
		{
			final List<StaticMeasureKey> measures = (List<StaticMeasureKey>) (List) vi.getConvertedByMeasures();
			final Map[] semiConverted = new Map[measures.size()];
			int i = 0;
			for(final StaticMeasureKey smk : measures) {
				semiConverted[i++] = StaticMeasureKey.asPropertyMap(smk); 
			}
			buffer.putLong(e_interface.emitString(JSON.toString(semiConverted)));
		}

		final VisitMetaInfoInterface.VisitType vt = vi.getMetaInfo().getType();
		buffer.putInt(vt.ordinal());

		switch(vt) {
		case BROWSER:
		    final BrowserVisitMetaInfoInterface browserMeta = vi.getBrowserVisitMetaInfo();

		    buffer.putFloat((float)browserMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(browserMeta.getUserAgent()));
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			// Fourteen zero longs match the thirteen mobile strings after the user agent, plus
			// model id and cpu info. The boolean stands in the slot of the mobile rooted flag.
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putBoolean(true); 
			break;
		case NATIVE_MOBILE:
		    final MobileVisitMetaInfoInterface mobileMeta = vi.getMobileVisitMetaInfo();

		    buffer.putFloat((float)mobileMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getConnectionType()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getOsName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getVisitorId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getDeviceName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getManufacturer()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getResolution()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationBuildVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getMobileAdkVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getCarrierName()));
			
			final GpsLocation gpsLocation = mobileMeta.getGpsLocation();
			
			buffer.putLong(e_interface.emitVisitString(gpsLocation != null ? gpsLocation.toString() : ""));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getModelId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getCpuInfo()));
			buffer.putBoolean(mobileMeta.isRooted());

			break;
		}
		// the business transactions if there are any
		List btData = vi.getBusinessTransactionData();
		if ( (btData != null) && (btData.size() == 0) ) btData = null;
		final long bt_write = e_interface.emitBusinessTransactionData(btData);
		entry.getVisitMetaIndex().visitBtWritePos = bt_write;

		// Now also write the BT Data stored in the visit object...
		handleVisitRelatedBts(entry.getVisitMetaIndex(), ((Visit)entry.getVisit()).getVisitRelatedBtDataStoragePosition(), e_interface);

		return buffer;
	}


}

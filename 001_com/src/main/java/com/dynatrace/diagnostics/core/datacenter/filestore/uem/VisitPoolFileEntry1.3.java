package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

import java.io.IOException;
import java.util.List;

/**
 * Writes one visit as a fixed-order binary record and mirrors some of its fields into the visit's
 * meta index. The variants share the same leading layout and differ in the username string type,
 * where the BT data pointer is kept, and which mobile fields follow.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {

	// Plain username, BT data pointer stored in the record.
	private void writeVisit(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// 127 bytes is this layout's full size: 8+4+4+4+4+4+8+4+4+1+1+8+1+4 = 58 bytes of common
		// fields, then a 4-byte float, seven 8-byte references and the 8-byte BT pointer
		// (58+4+56+8 = 127).
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(127);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		// Field order and widths are the on-disk format, so any reordering or change of type has
		// to be matched in the reader.
		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		// The difference is narrowed to int, so it wraps once it exceeds Integer.MAX_VALUE. For
		// example, start 1000 and last modified 61000 give a duration of 60000, while a gap of
		// 3,000,000,000 would be stored as a negative value.
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	// The same reference goes into both the record and the index, so index lookups can reach
    	// the username without reading the record.
    	final long usernameRef = emitter.emitVisitString( visit.getUsername() );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	// Only the ordinal is stored, so reordering the enum constants changes the meaning of
    	// existing records. The byte cast holds at most 256 distinct values.
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();
    	// The type ordinal is written before the type-specific block so that a reader can choose
    	// the block layout. As with the zone, the enum order is part of the format.
    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            // Zeros fill the mobile-only slots so that browser and mobile visits both write a
            // float plus seven 8-byte references, which keeps the BT pointer at the same offset.
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            break;    	
    	// Any other visit type writes nothing here, so its BT pointer follows straight after the
    	// type ordinal and the record is shorter than the requested buffer.
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	// An empty list is passed on as null, so the emitter only ever sees null or a non-empty
    	// list.
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	// The record stores only the pointer that the emitter returns, not the BT data itself.
    	buffer.putLong(emitter.emitBusinessTransactionData(businessTransactionData));
	}

	// Confidential username, BT data pointer stored in the record and in the meta index.
	private void writeConfidentialVisitWithBtData(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(127);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	// Unlike the plain variant, the username is emitted as a confidential string tagged
    	// UEMVisitTag.
    	final long usernameRef = emitter.emitConfidentialVisitString( visit.getUsername(), ConfidentialStringType.UEMVisitTag );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();
    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	// The pointer is written into the record and also kept in the index below.
    	long pointer = emitter.emitBusinessTransactionData(businessTransactionData);
    	buffer.putLong(pointer);
    	
    	entry.getVisitMetaIndex().visitBtWritePos = pointer;
    	// This cast requires the visit to be a Visit instance, and any other VisitInterface
    	// implementation throws ClassCastException here. The same holds in the variants below.
    	Visit xVisit = (Visit)entry.getVisit();

    	handleVisitRelatedBts(entry.getVisitMetaIndex(), xVisit.getVisitRelatedBtDataStoragePosition(), emitter);
	}

	// Confidential username, BT data pointer kept only in the meta index.
	private void writeConfidentialVisitWithRelatedBts(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
    	// It requests the same 127 bytes as the record-pointer variant, although no BT pointer is
    	// written into this record.
    	WriteableBufferInterface buffer = bufferDispenser.nextBuffer(127);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	final long usernameRef = emitter.emitConfidentialVisitString( visit.getUsername(), ConfidentialStringType.UEMVisitTag );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();

    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	// The BT data is still emitted, but the returned pointer is only stored in the meta index.
    	long pointer = emitter.emitBusinessTransactionData(businessTransactionData);
    	
    	entry.getVisitMetaIndex().visitBtWritePos = pointer;
    	Visit xVisit = (Visit)entry.getVisit();

    	handleVisitRelatedBts(entry.getVisitMetaIndex(), xVisit.getVisitRelatedBtDataStoragePosition(), emitter);
	}

	// As above, with the mobile manufacturer added.
	private void writeConfidentialVisitWithManufacturer(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// 8 more bytes than the 127-byte request, to make room for the manufacturer reference.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(135);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	final long usernameRef = emitter.emitConfidentialVisitString( visit.getUsername(), ConfidentialStringType.UEMVisitTag );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();
    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            // The manufacturer slot sits between the device name and the application name. Both
            // branches must place it there so the later slots line up.
            buffer.putLong( 0 ); //manufacturer
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getManufacturer() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	long pointer = emitter.emitBusinessTransactionData(businessTransactionData);
    	
    	entry.getVisitMetaIndex().visitBtWritePos = pointer;
    	Visit xVisit = (Visit)entry.getVisit();

    	handleVisitRelatedBts(entry.getVisitMetaIndex(), xVisit.getVisitRelatedBtDataStoragePosition(), emitter);
	}

	// As above, with the application version and build version added.
	private void writeConfidentialVisitWithAppVersion(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// 16 more bytes than the manufacturer variant, for the application version and build
		// version references.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(151);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	final long usernameRef = emitter.emitConfidentialVisitString( visit.getUsername(), ConfidentialStringType.UEMVisitTag );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();
    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //manufacturer
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            // Both version slots come after the resolution, and the mobile branch writes them in
            // the same order.
            buffer.putLong( 0 ); //App version
            buffer.putLong( 0 ); //App build version
            
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getManufacturer() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationVersion() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationBuildVersion() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	long pointer = emitter.emitBusinessTransactionData(businessTransactionData);
    	
    	entry.getVisitMetaIndex().visitBtWritePos = pointer;
    	Visit xVisit = (Visit)entry.getVisit();

    	handleVisitRelatedBts(entry.getVisitMetaIndex(), xVisit.getVisitRelatedBtDataStoragePosition(), emitter);
	}

}

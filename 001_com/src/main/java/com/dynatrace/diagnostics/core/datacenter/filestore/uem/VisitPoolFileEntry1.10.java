package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.AbstractVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.BrowserVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.MobileVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mortbay.util.ajax.JSON;

/**
 * Restores Visit objects from a file-session buffer in three record layouts: basic, extended (one
 * more mobile string reference) and crash flag (extended plus one boolean). Every get call
 * advances the shared buffer. Each reader must consume fields in exactly the order and widths they
 * were written.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry>
{
    private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());

    @SuppressWarnings("unchecked")
	private void restoreVisitBasic(VisitEntry poolEntry, BufferDispenserInterface<ReadableBufferInterface> bd, FileSessionPrimitiveResolverInterface r) throws IOException
    {
        // Captured before any read. It locates this record for the session storage entry added at
        // the end.
        long far_sz = bd.getPosition();
        ReadableBufferInterface fb = bd.getBuffer();

        long id = fb.getLong();

        String sessionID = r.resolveVisitString(fb.getLong());
        String userID = r.resolveVisitString(fb.getLong());
        String applicationID = r.resolveVisitString(fb.getLong());
        int apdexThreshold = fb.getInt();
        ClientLocationInterface clientLoc = r.resolveVisitClientLocation(fb.getInt());

        long startTime = fb.getLong();
        int pageViews = fb.getInt();
        int pageViewsAndActions = fb.getInt();
        int satisfiedCount = fb.getInt();
        int toleratingCount= fb.getInt();
        int frustratedCount= fb.getInt();
        long lastModified = fb.getLong();

        int browserErrors = fb.getInt();
        int cancelledActions = fb.getInt();
        boolean frustratedDueToError = fb.getBoolean();
        byte flags = fb.get();

		String username = null;
        try {
            // The reference is read as the argument before resolving, so a failed resolve still
            // leaves the buffer past the field.
            username = r.resolveConfidentialVisitString(fb.getLong());
        } catch (IOException e) {
            // With assertions enabled this aborts the restore with an AssertionError. Otherwise
            // the failure is only logged and the username stays null.
            assert false : "Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
            logger.warning("Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
        }
        byte zoneOrdinal = fb.get();
        int audioStreamCount = fb.getInt();
        int videoStreamCount = fb.getInt();
        
		// Consumes one long and throws no checked exception. On failure the list is empty or
		// partial.
		List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(r, fb);
        
        // A null result from fromOrdinal would make the switch below throw NullPointerException.
        VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(fb.getInt());
        float cpm = 0f;
        String brUserAgent = null;		
        AbstractVisitMetaInfo visitInfo = null;

        switch(visitType) {
            // Both branches consume the same bytes here: a float plus ten longs (4 + 80 = 84). The
            // next record then starts at the same place whatever the visit type.
            case BROWSER:
                cpm = fb.getFloat();
                brUserAgent = r.resolveVisitString(fb.getLong());
                visitInfo = new BrowserVisitMetaInfo(brUserAgent, cpm);
                fb.getLong(); // skip mobile specific string stuff
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
            break;
            case NATIVE_MOBILE: 
                cpm = fb.getFloat();
                String userAgent = r.resolveVisitString(fb.getLong());
                String hardwareIdentifier = r.resolveVisitString(fb.getLong());
                String operatingSystemVersion = r.resolveVisitString(fb.getLong());
                String operatingSystemVersionLong = r.resolveVisitString(fb.getLong());
                String operatingSystem = r.resolveVisitString(fb.getLong());
                String applicationState = r.resolveVisitString(fb.getLong());
                String deviceOrientation = r.resolveVisitString(fb.getLong());
                String supportId = r.resolveVisitString(fb.getLong());
                String applicationVersion = r.resolveVisitString(fb.getLong());
                String applicationVersionLabel = r.resolveVisitString(fb.getLong());
                visitInfo = new MobileVisitMetaInfo(operatingSystemVersionLong, operatingSystemVersion, operatingSystem,
							hardwareIdentifier, userAgent, applicationState, deviceOrientation,
							applicationVersion, applicationVersionLabel, "", supportId, "", cpm, null, "", "", false, false);
				break;
            // Any other visit type reads nothing after the type int and leaves visitInfo null.
            // createVisit then receives null.
            default:
                break;
        }

        List businessTransactionData = null;
        // Business transactions are not in this buffer; they are fetched from visitBtWritePos
        // through the meta index. They stay null when there is no index or the fetch fails.
        if(poolEntry.getVisitMetaIndex() != null){
            // Checked only with assertions enabled: the meta index must describe this same visit
            // id.
            assert poolEntry.getVisitMetaIndex().getVisitID() == id;
            long pos = poolEntry.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionData = r.resolveBusinessTransactionData(pos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
            }
        }
        
        // The NATIVE_MOBILE flag is passed to the application lookup. A miss falls back to the
        // default application, so createVisit never receives a null application.
        Application app = r.resolveUEMApplication(applicationID, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE);
        if(app == null) {
        	app = Application.createDefault();
        }
        
        // Fallback order is the application's own config, then the resolver default, then a fresh
        // default. appUEMConfig is never null after this.
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null)
			appUEMConfig = r.resolveDefaultUEMConfig();
        if (appUEMConfig == null) {
        	appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        VisitStore visitStore = r.getVisitStore();
        
        
        final VisitInterface vRet = Visit.createVisit(
            id, poolEntry.getApplicationSystemSequenceNumber(),
            sessionID, app, appUEMConfig, startTime, userID, clientLoc, visitStore, visitInfo);
            
        vRet.setOriginsFromStoredSession(true);
        // The entry holds the visit from here on, before the counters, apdex and business data
        // below are set.
        poolEntry.setVisit(vRet);

        vRet.setNumPageViews(pageViews);
        vRet.setNumPageViewsAndActions(pageViewsAndActions);
        // Apdex is rebuilt from the stored threshold and the three stored counts.
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfiedCount);
        apdexCalculator.setCountTolerating(toleratingCount);
        apdexCalculator.setCountFrustrating(frustratedCount);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        vRet.setApdexCalculator(apdexCalculator);
        vRet.setLastModified(lastModified);
        vRet.setNumBrowserErrors(browserErrors);
        vRet.setNumFailedActions(cancelledActions);
        vRet.setFlags(flags);
        vRet.setUsername(username);
        vRet.setExperienceZone(Zone.fromOrdinalSave(zoneOrdinal));
        vRet.setAudioStreamCount(audioStreamCount);
        vRet.setVideoStreamCount(videoStreamCount);
		vRet.setConvertedByMeasures(convertedByMeasures);
        vRet.setBusinessTransactionData(businessTransactionData);

        // Only unfinished visits are registered with the session storage under their record's
        // logical offset. Finished visits get no storage entry here.
        if (!vRet.isFinished()){
            // far_sz is the position captured before the id was read. 24 is subtracted before
            // conversion, so a position of 1024 is converted as 1000.
            Integer logicalOffsetInt = physicalToLogicalOffset(far_sz - 24L);
            vRet.addSessionStorageData(r.getSessionReference(), logicalOffsetInt);
        }
    }

    @SuppressWarnings("unchecked")
	private static final List<StaticMeasureKey> readConvertedMeasures(FileSessionPrimitiveResolverInterface fspri, ReadableBufferInterface fb) {
        List<StaticMeasureKey> keys = new ArrayList<StaticMeasureKey>(1);		
        try {
            // The long is read before the string is resolved, so the buffer moves past the field
            // even when resolving fails.
            final String jsonData = fspri.resolveString(fb.getLong());
            if(jsonData != null ) {
                Object[] data = (Object[])JSON.parse(jsonData);
                for(Object object : data) {
                    if(!(object instanceof String)) {
                        keys.add(StaticMeasureKey.fromPropertyMap((Map)object));
                    }
                }
            }
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Could not restore StaticMeasureKeys for converted measure! ", e);
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
	private void restoreVisitExtended(VisitEntry poolEntry, BufferDispenserInterface<ReadableBufferInterface> bd, FileSessionPrimitiveResolverInterface r) throws IOException
    {
        long far_sz = bd.getPosition();
        ReadableBufferInterface fb = bd.getBuffer();

        long id = fb.getLong();

        String sessionID = r.resolveVisitString(fb.getLong());
        String userID = r.resolveVisitString(fb.getLong());
        String applicationID = r.resolveVisitString(fb.getLong());
        int apdexThreshold = fb.getInt();
        ClientLocationInterface clientLoc = r.resolveVisitClientLocation(fb.getInt());

        long startTime = fb.getLong();
        int pageViews = fb.getInt();
        int pageViewsAndActions = fb.getInt();
        int satisfiedCount = fb.getInt();
        int toleratingCount= fb.getInt();
        int frustratedCount= fb.getInt();
        long lastModified = fb.getLong();

        int browserErrors = fb.getInt();
        int cancelledActions = fb.getInt();
        boolean frustratedDueToError = fb.getBoolean();
        byte flags = fb.get();

		String username = null;
        try {
            username = r.resolveConfidentialVisitString(fb.getLong());
        } catch (IOException e) {
            assert false : "Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
            logger.warning("Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
        }
        byte zoneOrdinal = fb.get();
        int audioStreamCount = fb.getInt();
        int videoStreamCount = fb.getInt();
        
        List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(r, fb);
        
        VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(fb.getInt());
        float cpm = 0f;
        String brUserAgent = null;		
        AbstractVisitMetaInfo visitInfo = null;

        switch(visitType) {
            // In this layout both branches read a float plus eleven longs (4 + 88 = 92 bytes). The
            // tenth skipped long matches applicationVersionLong on the mobile side.
            case BROWSER:
                cpm = fb.getFloat();
                brUserAgent = r.resolveVisitString(fb.getLong());
                visitInfo = new BrowserVisitMetaInfo(brUserAgent, cpm);
                fb.getLong(); // skip mobile specific string stuff
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
            break;
            case NATIVE_MOBILE: 
                cpm = fb.getFloat();
                String userAgent = r.resolveVisitString(fb.getLong());
                String hardwareIdentifier = r.resolveVisitString(fb.getLong());
                String operatingSystemVersion = r.resolveVisitString(fb.getLong());
                String operatingSystemVersionLong = r.resolveVisitString(fb.getLong());
                String operatingSystem = r.resolveVisitString(fb.getLong());
                String applicationState = r.resolveVisitString(fb.getLong());
                String deviceOrientation = r.resolveVisitString(fb.getLong());
                String supportId = r.resolveVisitString(fb.getLong());
                String applicationVersion = r.resolveVisitString(fb.getLong());
                String applicationVersionLabel = r.resolveVisitString(fb.getLong());
                String applicationVersionLong = r.resolveVisitString(fb.getLong());
                visitInfo = new MobileVisitMetaInfo(operatingSystemVersionLong, operatingSystemVersion, operatingSystem,
							hardwareIdentifier, userAgent, applicationState, deviceOrientation,
							applicationVersion, applicationVersionLabel, applicationVersionLong, supportId, "", cpm, null, "", "", false, false);
				break;
            default:
                break;
        }

        List businessTransactionData = null;
        if(poolEntry.getVisitMetaIndex() != null){
            assert poolEntry.getVisitMetaIndex().getVisitID() == id;
            long pos = poolEntry.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionData = r.resolveBusinessTransactionData(pos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
            }
        }
        
        Application app = r.resolveUEMApplication(applicationID, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE);
        if(app == null) {
        	app = Application.createDefault();
        }
        
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null)
			appUEMConfig = r.resolveDefaultUEMConfig();
        if (appUEMConfig == null) {
        	appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        VisitStore visitStore = r.getVisitStore();
        
        
        final VisitInterface vRet = Visit.createVisit(
            id, poolEntry.getApplicationSystemSequenceNumber(),
            sessionID, app, appUEMConfig, startTime, userID, clientLoc, visitStore, visitInfo);
            
        vRet.setOriginsFromStoredSession(true);
        poolEntry.setVisit(vRet);

        vRet.setNumPageViews(pageViews);
        vRet.setNumPageViewsAndActions(pageViewsAndActions);
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfiedCount);
        apdexCalculator.setCountTolerating(toleratingCount);
        apdexCalculator.setCountFrustrating(frustratedCount);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        vRet.setApdexCalculator(apdexCalculator);
        vRet.setLastModified(lastModified);
        vRet.setNumBrowserErrors(browserErrors);
        vRet.setNumFailedActions(cancelledActions);
        vRet.setFlags(flags);
        vRet.setUsername(username);
        vRet.setExperienceZone(Zone.fromOrdinalSave(zoneOrdinal));
        vRet.setAudioStreamCount(audioStreamCount);
        vRet.setVideoStreamCount(videoStreamCount);
		vRet.setConvertedByMeasures(convertedByMeasures);
        vRet.setBusinessTransactionData(businessTransactionData);

        if (!vRet.isFinished()){
            Integer logicalOffsetInt = physicalToLogicalOffset(far_sz - 24L);
            vRet.addSessionStorageData(r.getSessionReference(), logicalOffsetInt);
        }
    }

    @SuppressWarnings("unchecked")
	private void restoreVisitWithCrashFlag(VisitEntry poolEntry, BufferDispenserInterface<ReadableBufferInterface> bd, FileSessionPrimitiveResolverInterface r) throws IOException
    {
        long far_sz = bd.getPosition();
        ReadableBufferInterface fb = bd.getBuffer();

        long id = fb.getLong();

        String sessionID = r.resolveVisitString(fb.getLong());
        String userID = r.resolveVisitString(fb.getLong());
        String applicationID = r.resolveVisitString(fb.getLong());
        int apdexThreshold = fb.getInt();
        ClientLocationInterface clientLoc = r.resolveVisitClientLocation(fb.getInt());

        long startTime = fb.getLong();
        int pageViews = fb.getInt();
        int pageViewsAndActions = fb.getInt();
        int satisfiedCount = fb.getInt();
        int toleratingCount= fb.getInt();
        int frustratedCount= fb.getInt();
        long lastModified = fb.getLong();

        int browserErrors = fb.getInt();
        int cancelledActions = fb.getInt();
        boolean frustratedDueToError = fb.getBoolean();
        // This extra boolean shifts flags and every later field by one byte against the extended
        // layout. A record must be read only by the method matching its layout, or every field
        // after this point is misaligned.
        boolean frustratedDueToCrash = fb.getBoolean();
        byte flags = fb.get();

		String username = null;
        try {
            username = r.resolveConfidentialVisitString(fb.getLong());
        } catch (IOException e) {
            assert false : "Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
            logger.warning("Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
        }
        byte zoneOrdinal = fb.get();
        int audioStreamCount = fb.getInt();
        int videoStreamCount = fb.getInt();
        
        List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(r, fb);
        
        VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(fb.getInt());
        float cpm = 0f;
        String brUserAgent = null;		
        AbstractVisitMetaInfo visitInfo = null;

        switch(visitType) {
            // As in the extended layout, both branches consume a float plus eleven longs, 92 bytes
            // in all.
            case BROWSER:
                cpm = fb.getFloat();
                brUserAgent = r.resolveVisitString(fb.getLong());
                visitInfo = new BrowserVisitMetaInfo(brUserAgent, cpm);
                fb.getLong(); // skip mobile specific string stuff
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
            break;
            case NATIVE_MOBILE: 
                cpm = fb.getFloat();
                String userAgent = r.resolveVisitString(fb.getLong());
                String hardwareIdentifier = r.resolveVisitString(fb.getLong());
                String operatingSystemVersion = r.resolveVisitString(fb.getLong());
                String operatingSystemVersionLong = r.resolveVisitString(fb.getLong());
                String operatingSystem = r.resolveVisitString(fb.getLong());
                String applicationState = r.resolveVisitString(fb.getLong());
                String deviceOrientation = r.resolveVisitString(fb.getLong());
                String supportId = r.resolveVisitString(fb.getLong());
                String applicationVersion = r.resolveVisitString(fb.getLong());
                String applicationVersionLabel = r.resolveVisitString(fb.getLong());
                String applicationVersionLong = r.resolveVisitString(fb.getLong());
                visitInfo = new MobileVisitMetaInfo(operatingSystemVersionLong, operatingSystemVersion, operatingSystem,
							hardwareIdentifier, userAgent, applicationState, deviceOrientation,
							applicationVersion, applicationVersionLabel, applicationVersionLong, supportId, "", cpm, null, "", "", false, false);
				break;
            default:
                break;
        }

        List businessTransactionData = null;
        if(poolEntry.getVisitMetaIndex() != null){
            assert poolEntry.getVisitMetaIndex().getVisitID() == id;
            long pos = poolEntry.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionData = r.resolveBusinessTransactionData(pos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
            }
        }
        
        Application app = r.resolveUEMApplication(applicationID, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE);
        if(app == null) {
        	app = Application.createDefault();
        }
        
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null)
			appUEMConfig = r.resolveDefaultUEMConfig();
        if (appUEMConfig == null) {
        	appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        VisitStore visitStore = r.getVisitStore();
        
        
        final VisitInterface vRet = Visit.createVisit(
            id, poolEntry.getApplicationSystemSequenceNumber(),
            sessionID, app, appUEMConfig, startTime, userID, clientLoc, visitStore, visitInfo);
            
        vRet.setOriginsFromStoredSession(true);
        poolEntry.setVisit(vRet);

        vRet.setNumPageViews(pageViews);
        vRet.setNumPageViewsAndActions(pageViewsAndActions);
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfiedCount);
        apdexCalculator.setCountTolerating(toleratingCount);
        apdexCalculator.setCountFrustrating(frustratedCount);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
        vRet.setApdexCalculator(apdexCalculator);
        vRet.setLastModified(lastModified);
        vRet.setNumBrowserErrors(browserErrors);
        vRet.setNumFailedActions(cancelledActions);
        vRet.setFlags(flags);
        vRet.setUsername(username);
        vRet.setExperienceZone(Zone.fromOrdinalSave(zoneOrdinal));
        vRet.setAudioStreamCount(audioStreamCount);
        vRet.setVideoStreamCount(videoStreamCount);
		vRet.setConvertedByMeasures(convertedByMeasures);
        vRet.setBusinessTransactionData(businessTransactionData);

        if (!vRet.isFinished()){
            Integer logicalOffsetInt = physicalToLogicalOffset(far_sz - 24L);
            vRet.addSessionStorageData(r.getSessionReference(), logicalOffsetInt);
        }
    }	
}

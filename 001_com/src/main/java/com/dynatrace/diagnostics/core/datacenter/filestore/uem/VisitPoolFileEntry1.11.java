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
import com.dynatrace.diagnostics.types.measure.GpsLocation;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface.VisitType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mortbay.util.ajax.JSON;

/**
 * Rebuilds Visit objects from visit records in a session file. Each restore method matches one
 * record layout and reads its fields in the exact order they were written. Adding, dropping or
 * reordering a single read shifts every later field, so a layout change needs a new method, not an
 * edit.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {

	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());

	/**
	 * Restores a visit record that has no GPS location, carrier or bot data; the mobile branch
	 * reads 12 string handles.
	 */
	private void restoreVisit2(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
		long start = bdi.getPosition();
		ReadableBufferInterface rbi = bdi.getBuffer();
		// visitId
		long visitId = rbi.getLong();
		// visitName
		String visitName = fspri.resolveVisitString(rbi.getLong());
		// user login
		String userLogin = fspri.resolveVisitString(rbi.getLong());
		// application
		String applicationId = fspri.resolveVisitString(rbi.getLong());
        int apdexThreshold = rbi.getInt();
		// client location
		ClientLocationInterface location = fspri.resolveVisitClientLocation(rbi.getInt());
		// start time
		long startTime = rbi.getLong();
		// number of page views
		int numPageViews = rbi.getInt();
		// number of actions
		int numActions = rbi.getInt();
        // number of satisifed / tolerating and frustrating requests (for calculating average Apdex)
        int satisfied = rbi.getInt();
        int tolerating = rbi.getInt();
        int frustrating = rbi.getInt();
		// last modified
		long lastModified = rbi.getLong();
        // browser errors
        int numBrowserEmptyError = rbi.getInt();
        // JavaScript errors
        int numJsErrors = rbi.getInt();
        // experience
        boolean frustratedDueToError = rbi.getBoolean();
        boolean frustratedDueToCrash = rbi.getBoolean();
		// flags
		byte flags = rbi.get();
		// raw username
		String rawUsername = null;
		// The handle is read as the call argument, so a failed lookup still leaves the buffer past
		// this field. With assertions off, the failure is only logged and the visit keeps a null
		// username.
		try {
			rawUsername = fspri.resolveConfidentialVisitString(rbi.getLong());
		} catch (IOException e) {
			assert false : "Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
			logger.warning("Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
		}
        // zone
        byte zone = rbi.get();
        // audio streams
        int audioStreams = rbi.getInt();
        // video streams
        int videoStreams = rbi.getInt();
        // converted-by measures
        List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(fspri, rbi);

		// visit metadata
		VisitType visitType = VisitType.fromOrdinal(rbi.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
        float frontendTime = 0.0f;
		switch (visitType) {
		case BROWSER:
            frontendTime = rbi.getFloat();
            String userAgent = fspri.resolveVisitString(rbi.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(userAgent, frontendTime);
            // skip the following 11 longs
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();

			break;
		case NATIVE_MOBILE:
            frontendTime = rbi.getFloat();
            String deviceId = fspri.resolveVisitString(rbi.getLong());
            String platform = fspri.resolveVisitString(rbi.getLong());
            String os = fspri.resolveVisitString(rbi.getLong());
	        String apiLevel = fspri.resolveVisitString(rbi.getLong());
            String deviceModel = fspri.resolveVisitString(rbi.getLong());
            String deviceManufacturer = fspri.resolveVisitString(rbi.getLong());
            String locale = fspri.resolveVisitString(rbi.getLong());
            String appName = fspri.resolveVisitString(rbi.getLong());
            String appver = fspri.resolveVisitString(rbi.getLong());
            String code = fspri.resolveVisitString(rbi.getLong());
            String rami = fspri.resolveVisitString(rbi.getLong());
            String rama = fspri.resolveVisitString(rbi.getLong());

			// The constructor's parameter order differs from the read order above (apiLevel, os,
			// deviceModel, platform, deviceId, ...). Match by name, not by position.
			visitMetaInfo = new MobileVisitMetaInfo(apiLevel, os, deviceModel, platform, deviceId, deviceManufacturer, locale, appver,
												code, rami, appName, rama, frontendTime, null, "", "", false, false);
			break;
		// For any other visit type nothing more is read here and visitMetaInfo stays null, so
		// createVisit gets no meta info.
		default:
		}


		// business transactions
		List businessTransactionList = null;
		// Business transactions live outside this record at visitBtWritePos and can only be found
		// through the meta index. Without the index, or when loading fails, the list stays null.
		if (fe.getVisitMetaIndex() != null) {
			// The meta index must describe the same visit whose id was just read; otherwise the
			// transactions would belong to another visit.
			assert (fe.getVisitMetaIndex().getVisitID() == visitId);

			long visitBtWritePos = fe.getVisitMetaIndex().visitBtWritePos;
			try {
				businessTransactionList = fspri.resolveBusinessTransactionData(visitBtWritePos);
			} catch (IOException e) {
				assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
				logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
			}
		}

		// application
        Application app = fspri.resolveUEMApplication(applicationId, visitType == VisitType.NATIVE_MOBILE);
        if (app == null)
            app = Application.createDefault();

        // UEM configuration, falling back to defaults
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        // Configuration falls back in three steps: the application's own, then the session's
        // default, then a built-in default. createVisit therefore never gets a null configuration.
        if (appUEMConfig == null) {
            appUEMConfig = fspri.resolveDefaultUEMConfig();
        }
        if (appUEMConfig == null) {
            appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

		// visit
		final VisitStore visitStore = fspri.getVisitStore();
        VisitInterface visit = Visit.createVisit(visitId, fe.getApplicationSystemSequenceNumber(), visitName, app, appUEMConfig, startTime,
				userLogin, location, visitStore, visitMetaInfo);
        // Marks the visit as loaded from a stored session rather than built from live data.
        visit.setOriginsFromStoredSession(true);
		// The visit is attached to the entry before its counters are set. restoreVisitEnd reads it
		// back through fe.getVisit() after this method returns.
		fe.setVisit(visit);

		// number of page views
		visit.setNumPageViews(numPageViews);
        visit.setNumPageViewsAndActions(numActions);

        // set apdex helper
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfied);
        apdexCalculator.setCountTolerating(tolerating);
        apdexCalculator.setCountFrustrating(frustrating);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
        visit.setApdexCalculator(apdexCalculator);

		// last modified
		visit.setLastModified(lastModified);

		// errors
        visit.setNumBrowserErrors(numBrowserEmptyError);
        // The stored JavaScript error count becomes the visit's failed-action count.
        visit.setNumFailedActions(numJsErrors);
        visit.setFlags(flags);
		visit.setUsername(rawUsername);
        // The zone is stored as a single byte ordinal and mapped back through
        // Zone.fromOrdinalSave.
        visit.setExperienceZone(Zone.fromOrdinalSave(zone));
        visit.setAudioStreamCount(audioStreams);
        visit.setVideoStreamCount(videoStreams);
        visit.setConvertedByMeasures(convertedByMeasures);

		// business transactions
		visit.setBusinessTransactionData(businessTransactionList);

        // Only unfinished visits record where they are stored. Finished visits get no session
        // storage data.
        if (!visit.isFinished()) {
            // remember where the unfinished visit is stored
            Integer offset = this.physicalToLogicalOffset(start - 24L);
            visit.addSessionStorageData(fspri.getSessionReference(), offset);
        }
    }

    /**
     * Restores a visit record laid out like restoreVisit2, plus one extra mobile handle for the
     * GPS location string. Both branches read one more long than in restoreVisit2.
     */
    private void restoreVisitWithGps(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
        long start = bdi.getPosition();
        ReadableBufferInterface rbi = bdi.getBuffer();
        
        // visitId
        long visitId = rbi.getLong();
        // visitName
        String visitName = fspri.resolveVisitString(rbi.getLong());
        // user login
        String loginName = fspri.resolveVisitString(rbi.getLong());
        // application
        String applicationId = fspri.resolveVisitString(rbi.getLong());
        int apdexThreshold = rbi.getInt();
        // client location
        ClientLocationInterface location = fspri.resolveVisitClientLocation(rbi.getInt());
        // start time
        long startTime = rbi.getLong();
        // number of page views
        int numPageViews = rbi.getInt();
        // number of actions
        int numActions = rbi.getInt();
        // number of satisifed / tolerating and frustrating requests (for calculating average Apdex)
        int satisfied = rbi.getInt();
        int tolerating = rbi.getInt();
        int frustrating = rbi.getInt();
        // last modified
        long lastModified = rbi.getLong();
        // browser errors
        int numBrowserEmptyError = rbi.getInt();
        // JavaScript errors
        int numJsErrors = rbi.getInt();
        // experience
        boolean frustratedDueToError = rbi.getBoolean();
        boolean frustratedDueToCrash = rbi.getBoolean();
        // flags
        byte flags = rbi.get();
        // raw username
        String rawUsername = null;
        try {
            rawUsername = fspri.resolveConfidentialVisitString(rbi.getLong());
        } catch (IOException e) {
            assert false : "Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
            logger.warning("Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
        }
        // zone
        byte zone = rbi.get();
        // audio streams
        int audioStreams = rbi.getInt();
        // video streams
        int videoStreams = rbi.getInt();
        // converted-by measures
        List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(fspri, rbi);

        // visit metadata
        VisitType visitType = VisitType.fromOrdinal(rbi.getInt());
        AbstractVisitMetaInfo visitMetaInfo = null;
        float frontendTime = 0.0f;
        switch (visitType) {
        case BROWSER:
            frontendTime = rbi.getFloat();
            String userAgent = fspri.resolveVisitString(rbi.getLong());
            visitMetaInfo = new BrowserVisitMetaInfo(userAgent, frontendTime);
            // skip the following 12 longs
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            break;
        case NATIVE_MOBILE:
            frontendTime = rbi.getFloat();
            String deviceId = fspri.resolveVisitString(rbi.getLong());
            String platform = fspri.resolveVisitString(rbi.getLong());
            String os = fspri.resolveVisitString(rbi.getLong());
            String apiLevel = fspri.resolveVisitString(rbi.getLong());
            String deviceModel = fspri.resolveVisitString(rbi.getLong());
            String deviceManufacturer = fspri.resolveVisitString(rbi.getLong());
            String locale = fspri.resolveVisitString(rbi.getLong());
            String appName = fspri.resolveVisitString(rbi.getLong());
            String appver = fspri.resolveVisitString(rbi.getLong());
            String code = fspri.resolveVisitString(rbi.getLong());
            String rami = fspri.resolveVisitString(rbi.getLong());
            String rama = fspri.resolveVisitString(rbi.getLong());
            // The location is stored as a string handle and parsed into a GpsLocation when the
            // meta info is built.
            String locationInfo = fspri.resolveVisitString(rbi.getLong());

            visitMetaInfo = new MobileVisitMetaInfo(apiLevel, os, deviceModel, platform, deviceId, deviceManufacturer, locale, appver, code, rami, appName, rama, frontendTime,
                    GpsLocation.locationFromString(locationInfo), "", "", false, false);
            break;

        default:
        }

        // business transactions
        List businessTransactionList = null;
        if (fe.getVisitMetaIndex() != null) {
            assert (fe.getVisitMetaIndex().getVisitID() == visitId);

            long visitBtWritePos = fe.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionList = fspri.resolveBusinessTransactionData(visitBtWritePos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
            }
        }

        // application
        Application app = fspri.resolveUEMApplication(applicationId, visitType == VisitType.NATIVE_MOBILE);
        if (app == null)
            app = Application.createDefault();

        // UEM configuration, falling back to defaults
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null) {
            appUEMConfig = fspri.resolveDefaultUEMConfig();
        }
        if (appUEMConfig == null) {
            appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        // visit
        final VisitStore visitStore = fspri.getVisitStore();
        VisitInterface visit = Visit.createVisit(visitId, fe.getApplicationSystemSequenceNumber(), visitName, app, appUEMConfig,
                startTime, loginName, location, visitStore, visitMetaInfo);
        visit.setOriginsFromStoredSession(true);
        fe.setVisit(visit);

        // number of page views
        visit.setNumPageViews(numPageViews);
        visit.setNumPageViewsAndActions(numActions);

        // set apdex helper
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfied);
        apdexCalculator.setCountTolerating(tolerating);
        apdexCalculator.setCountFrustrating(frustrating);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
        visit.setApdexCalculator(apdexCalculator);

        // last modified
        visit.setLastModified(lastModified);

        // errors
        visit.setNumBrowserErrors(numBrowserEmptyError);
        visit.setNumFailedActions(numJsErrors);
        visit.setFlags(flags);
        visit.setUsername(rawUsername);
        visit.setExperienceZone(Zone.fromOrdinalSave(zone));
        visit.setAudioStreamCount(audioStreams);
        visit.setVideoStreamCount(videoStreams);
        visit.setConvertedByMeasures(convertedByMeasures);

        // business transactions
        visit.setBusinessTransactionData(businessTransactionList);

        if (!visit.isFinished()) {
            // remember where the unfinished visit is stored
            Integer offset = this.physicalToLogicalOffset(start - 24L);
            visit.addSessionStorageData(fspri.getSessionReference(), offset);
        }
    }

    /**
     * Restores the widest visit layout, with carrier, bot string and plugin flag for mobile
     * visits. Returns the buffer positioned just after the visit metadata so callers can keep
     * reading trailing fields.
     */
    private ReadableBufferInterface restoreVisitWithMeasures(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
        long start = bdi.getPosition();
        ReadableBufferInterface rbi = bdi.getBuffer();
        
        // visitId
        long visitId = rbi.getLong();
        // visitName
        String visitName = fspri.resolveVisitString(rbi.getLong());
        // user login
        String loginName = fspri.resolveVisitString(rbi.getLong());
        // application
        String applicationId = fspri.resolveVisitString(rbi.getLong());
        int apdexThreshold = rbi.getInt();
        // client location
        ClientLocationInterface location = fspri.resolveVisitClientLocation(rbi.getInt());
        // start time
        long startTime = rbi.getLong();
        // number of page views
        int numPageViews = rbi.getInt();
        // number of actions
        int numActions = rbi.getInt();
        // number of satisifed / tolerating and frustrating requests (for calculating average Apdex)
        int satisfied = rbi.getInt();
        int tolerating = rbi.getInt();
        int frustrating = rbi.getInt();
        // last modified
        long lastModified = rbi.getLong();
        // page view errors
        int numBrowserEmptyError = rbi.getInt();
        // action errors
        int numJsErrors = rbi.getInt();
        // experience
        boolean frustratedDueToError = rbi.getBoolean();
        boolean frustratedDueToCrash = rbi.getBoolean();
        // flags
        byte flags = rbi.get();
        // raw username
        String rawUsername = null;
        try {
            rawUsername = fspri.resolveConfidentialVisitString(rbi.getLong());
        } catch (IOException e) {
			assert false : "Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
			logger.warning("Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
        }
        // zone
        byte zone = rbi.get();
        // audio streams
        int audioStreams = rbi.getInt();
        // video streams
        int videoStreams = rbi.getInt();
        // converted-by measures
		List<StaticMeasureKey> convertedByMeasures = new ArrayList<>(1);
		// The string handle is read inside the try. Any failure while parsing or converting,
		// including a non-array result or a non-map element, is logged. Conversion stops there,
		// and the visit keeps only the keys added before the failure.
		try {
			// The JSON text is resolved through resolveString, not resolveVisitString like the
			// other handles.
			Object[] convertedByMeasuresJsonStrings = (Object[]) JSON.parse(fspri.resolveString(rbi.getLong()));
			for (Object candidate : convertedByMeasuresJsonStrings) {
				// Only map entries become StaticMeasureKeys. Plain strings in the array are
				// ignored, so an array of only strings gives an empty list.
				if (candidate instanceof String) {
					// strings are skipped
				} else {
					convertedByMeasures.add(StaticMeasureKey.fromPropertyMap((Map<String,Object>)candidate));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Could not restore StaticMeasureKeys for converted measure! ", e);
		}

        // visit metadata
        VisitType visitType = VisitType.fromOrdinal(rbi.getInt());
        AbstractVisitMetaInfo visitMetaInfo = null;
        float frontendTime = 0.0f;
        switch (visitType) {
        case BROWSER:
            frontendTime = rbi.getFloat();
            String userAgent = fspri.resolveVisitString(rbi.getLong());
            visitMetaInfo = new BrowserVisitMetaInfo(userAgent, frontendTime);
            // skip the following 14 longs and one boolean
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getBoolean();
            break;
        case NATIVE_MOBILE:
            frontendTime = rbi.getFloat();
            String deviceId = fspri.resolveVisitString(rbi.getLong());
            String platform = fspri.resolveVisitString(rbi.getLong());
            String os = fspri.resolveVisitString(rbi.getLong());
            String apiLevel = fspri.resolveVisitString(rbi.getLong());
            String deviceModel = fspri.resolveVisitString(rbi.getLong());
            String deviceManufacturer = fspri.resolveVisitString(rbi.getLong());
            String locale = fspri.resolveVisitString(rbi.getLong());
            String appName = fspri.resolveVisitString(rbi.getLong());
            String appver = fspri.resolveVisitString(rbi.getLong());
            String code = fspri.resolveVisitString(rbi.getLong());
            String rami = fspri.resolveVisitString(rbi.getLong());
            String rama = fspri.resolveVisitString(rbi.getLong());
            String locationInfo = fspri.resolveVisitString(rbi.getLong());
            // Carrier, bot string and plugin flag exist only in this layout; the older layouts
            // pass empty strings and false instead.
            String carrierInfo = fspri.resolveVisitString(rbi.getLong());
            String botString = fspri.resolveVisitString(rbi.getLong());
            boolean collectedWithPlugin = rbi.getBoolean();

            visitMetaInfo = new MobileVisitMetaInfo(apiLevel, os, deviceModel, platform, deviceId, deviceManufacturer, locale, appver,
                                                code, rami, appName, rama, frontendTime, GpsLocation.locationFromString(locationInfo),
                                                carrierInfo, botString, collectedWithPlugin, false);
            break;

        default:
        }

        // business transactions
        List businessTransactionList = null;
        if (fe.getVisitMetaIndex() != null) {
            assert (fe.getVisitMetaIndex().getVisitID() == visitId);

            long visitBtWritePos = fe.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionList = fspri.resolveBusinessTransactionData(visitBtWritePos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
            }
        }

        // application
        Application app = fspri.resolveUEMApplication(applicationId, visitType == VisitType.NATIVE_MOBILE);
        if (app == null)
            app = Application.createDefault();

        // UEM configuration, falling back to defaults
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null) {
            appUEMConfig = fspri.resolveDefaultUEMConfig();
        }
        if (appUEMConfig == null) {
            appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        // visit
        final VisitStore visitStore = fspri.getVisitStore();
        VisitInterface visit = Visit.createVisit(visitId, fe.getApplicationSystemSequenceNumber(), visitName, app, appUEMConfig,
                startTime, loginName, location, visitStore, visitMetaInfo);
        visit.setOriginsFromStoredSession(true);
        fe.setVisit(visit);

        // number of page views
        visit.setNumPageViews(numPageViews);
        visit.setNumPageViewsAndActions(numActions);

        // set apdex helper
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfied);
        apdexCalculator.setCountTolerating(tolerating);
        apdexCalculator.setCountFrustrating(frustrating);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
        visit.setApdexCalculator(apdexCalculator);

        // last modified
        visit.setLastModified(lastModified);

        // errors
        visit.setNumBrowserErrors(numBrowserEmptyError);
        visit.setNumFailedActions(numJsErrors);
        visit.setFlags(flags);
        visit.setUsername(rawUsername);
        visit.setExperienceZone(Zone.fromOrdinalSave(zone));
        visit.setAudioStreamCount(audioStreams);
        visit.setVideoStreamCount(videoStreams);
        visit.setConvertedByMeasures(convertedByMeasures);

        // business transactions
        visit.setBusinessTransactionData(businessTransactionList);

        if (!visit.isFinished()) {
            // remember where the unfinished visit is stored
            Integer offset = this.physicalToLogicalOffset(start - 24L);
            visit.addSessionStorageData(fspri.getSessionReference(), offset);
        }

        // The caller reads further fields from this same buffer, so its position must be left
        // exactly after the metadata.
        return rbi;
    }

    /**
     * Restores a visit record and then steps over one trailing int, so the next read starts at the
     * field after it.
     */
    private ReadableBufferInterface restoreVisitAndSkipInt(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
        ReadableBufferInterface rbi = restoreVisitWithMeasures(fe, bdi, fspri);
        // skip an int that is not used
        rbi.getInt();
        return rbi;
    }

	/**
	 * Restores a visit record whose trailing field after the skipped int is the visit's end time
	 * as a long.
	 */
	private void restoreVisitEnd(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
        ReadableBufferInterface rbi = restoreVisitAndSkipInt(fe, bdi, fspri);
        // End
        fe.getVisit().setEnd(rbi.getLong());
	}
}

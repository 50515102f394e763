/*
 * Rebuilds one visit object from a stored record in a file session. The record is read field by
 * field from a sequential buffer, in one of three record layouts. Each restore method reads the
 * same fixed prefix and resolves stored references (strings, client location, confidential
 * username, business transaction data) through the session resolver. It then picks an application
 * and UEM configuration with fallbacks, creates the visit, copies the stored counters into it and
 * attaches it to the given entry. The layouts differ in the type-specific tail and, in one of
 * them, in two stream counters after the zone byte, so each method's read order must match its
 * layout exactly.
 */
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
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface.VisitType;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds the restore routines for visit records; each takes the entry to fill, a buffer dispenser
 * placed where the record's fields begin, and the resolver of the session the record was written
 * to.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {
	/**
	 * Shared by all restore methods to warn when a username or business transaction list cannot be
	 * resolved; with assertions off the visit is still built in that case.
	 */
	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());
	/**
	 * restore a stored visit from basic information.
	 */
	private void restoreVisitBasic(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface uemResolver) throws IOException {
		// Taken before any field is read, so it marks where this record's fields start; the end of
		// the method turns it into a logical offset for visits that are not finished.
		long entryPosition = bufferDispenser.getPosition();
		ReadableBufferInterface rb = bufferDispenser.getBuffer();
		// Fields must be read in exactly the stored order: most text values are stored as long
		// references and the client location as an int reference, each turned into an object by
		// the resolver, so one missed or extra read shifts every later field.
		long visitID = rb.getLong();
		String tenantCode = uemResolver.resolveVisitString(rb.getLong());
		String originIP = uemResolver.resolveVisitString(rb.getLong());
		String applicationID = uemResolver.resolveVisitString(rb.getLong());
		// The stored Apdex threshold is kept until the calculator is rebuilt further down.
		int apdexThreshold = rb.getInt();
		ClientLocationInterface clientLocation = uemResolver.resolveVisitClientLocation(rb.getInt());
		long startDate = rb.getLong();
		int numPageViews = rb.getInt();
		int numPageViewsAndActions = rb.getInt();
		// The three Apdex counts are read here but only applied to the new calculator after the
		// visit exists.
		int countSatisified = rb.getInt();
		int countTolerating = rb.getInt();
		int countFrustrating = rb.getInt();
		long lastModified = rb.getLong();
		int numBrowserErrors = rb.getInt();
		int numFailedActions = rb.getInt();
		boolean frustratedDueToError = rb.getBoolean();
		// The flags byte is passed to the visit unchanged by setFlags.
		byte flags = rb.get();
		String username = null;
		try {
			// The long argument is read before the resolver is called, so even when resolution
			// throws, the buffer has already moved past the username slot and the following reads
			// stay aligned.
			username = uemResolver.resolveConfidentialVisitString(rb.getLong());
		} catch (IOException e) {
			// With assertions enabled this failure ends the restore with an AssertionError;
			// otherwise it is only logged and the username stays null.
			assert false : "Unable to restore username of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage();
			VisitPoolFileEntry1.logger.warning("Unable to restore username of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage());
		}
		byte experienceZoneOrdinal = rb.get();
		// The visit type is stored as an int ordinal and decides which tail follows.
		VisitType visitType = VisitType.fromOrdinal(rb.getInt());
		AbstractVisitMetaInfo metaInfo = null;
		float browserSpeed = 0f;
		// In this layout both branches consume one float and eight long slots (browser: one
		// resolved plus seven skipped; mobile: eight resolved), so records of either type have the
		// same tail size. A visit type matching neither case reads nothing more and leaves
		// metaInfo null.
		switch (visitType) {
		case BROWSER:
			browserSpeed = rb.getFloat();
			String browserString = uemResolver.resolveVisitString(rb.getLong());
			metaInfo = new BrowserVisitMetaInfo(browserString, browserSpeed);
			// These seven reads only advance the buffer past slots this layout does not use for
			// browser visits; their values are dropped.
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			break;
		case NATIVE_MOBILE:
			browserSpeed = rb.getFloat();

			String agentVersion = uemResolver.resolveVisitString(rb.getLong());
			String agentPlatform = uemResolver.resolveVisitString(rb.getLong());
			String deviceFirmwareType = uemResolver.resolveVisitString(rb.getLong());
			String operatingSystem = uemResolver.resolveVisitString(rb.getLong());
			String deviceFirmwareVersion = uemResolver.resolveVisitString(rb.getLong());
			String deviceHardwareType = uemResolver.resolveVisitString(rb.getLong());
			String manufacturer = uemResolver.resolveVisitString(rb.getLong());
			String deviceID = uemResolver.resolveVisitString(rb.getLong());

			// This layout stores no separate OS and OS version for mobile visits, so empty strings
			// fill those constructor positions, the eighth and ninth.
			metaInfo = new MobileVisitMetaInfo(operatingSystem, deviceFirmwareType, deviceFirmwareVersion, agentPlatform, agentVersion, deviceHardwareType, manufacturer, "", "", "", deviceID, "", browserSpeed, null, "", "", false, false);
			break;

		}
		List btData = null;
		// Business transaction data is loaded only when the entry has a meta index; the index's
		// write position locates the data, and the assertion checks that the index belongs to the
		// same visit ID. A failed read leaves btData null, or stops with an AssertionError when
		// assertions are on.
		if (visitEntry.getVisitMetaIndex() != null) {
			assert visitEntry.getVisitMetaIndex().getVisitID() == visitID;
			long btPos = visitEntry.getVisitMetaIndex().visitBtWritePos;
			try {
				btData = uemResolver.resolveBusinessTransactionData(btPos);
			} catch (IOException e) {
				assert false : "Unable to restore the business transactions of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage();
				VisitPoolFileEntry1.logger.warning("Unable to restore the business transactions of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": "
						+ e.getMessage());
			}
		}

		// The second argument is true only for NATIVE_MOBILE visits. If no application resolves, a
		// default application is created instead.
		Application app = uemResolver.resolveUEMApplication(applicationID, (visitType == VisitType.NATIVE_MOBILE));
		if (app == null) {
			app = Application.createDefault();
		}
		// Configuration falls back in three steps: the application's own, then the resolver's
		// default, then a newly created default.
		ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
		if (appUEMConfig == null) {
			appUEMConfig = uemResolver.resolveDefaultUEMConfig();
		}
		if (appUEMConfig == null) {
			appUEMConfig = ApplicationUEMConfiguration.createDefault();
		}

		VisitStore visitStore = uemResolver.getVisitStore();
		// The visit is built from the stored identity fields plus the entry's application system
		// sequence number. It is then marked as coming from a stored session and set on the entry
		// before its counters are filled in.
		VisitInterface newVisit = Visit.createVisit(visitID, visitEntry.getApplicationSystemSequenceNumber(), tenantCode, app, appUEMConfig, startDate, originIP, clientLocation, visitStore,
				metaInfo);
		newVisit.setOriginsFromStoredSession(true);
		visitEntry.setVisit(newVisit);
		newVisit.setNumPageViews(numPageViews);
		newVisit.setNumPageViewsAndActions(numPageViewsAndActions);
		// Apdex state is rebuilt from the stored threshold, the three counts and the error flag.
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(countSatisified);
		apdexCalculator.setCountTolerating(countTolerating);
		apdexCalculator.setCountFrustrating(countFrustrating);
		apdexCalculator.setFrustratedDueToError(frustratedDueToError);
		newVisit.setApdexCalculator(apdexCalculator);
		newVisit.setLastModified(lastModified);
		newVisit.setNumBrowserErrors(numBrowserErrors);
		newVisit.setNumFailedActions(numFailedActions);
		newVisit.setFlags(flags);
		newVisit.setUsername(username);
		// The stored zone byte is converted back to a zone through fromOrdinalSave.
		newVisit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		// May be null when the entry had no meta index or the lookup failed.
		newVisit.setBusinessTransactionData(btData);
		// Only unfinished visits get the session reference and an offset attached. The offset is
		// the record start shifted back by 24 and mapped through the inherited
		// physicalToLogicalOffset; for example, a start position of 1000 is mapped from 976.
		if (!newVisit.isFinished()) {
			Integer storedSessionOffset = physicalToLogicalOffset(entryPosition - 24L);
			newVisit.addSessionStorageData(uemResolver.getSessionReference(), storedSessionOffset);
		}
	}

	/**
	 * restore a visit from a file session; mobile visits also carry the OS and OS version.
	 */
	private void restoreVisitExtendedMobile(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface uemResolver) throws IOException {
		// Same prefix, position capture and username handling as restoreVisitBasic; this layout
		// differs only in the longer type-specific tail.
		long entryPosition = bufferDispenser.getPosition();
		ReadableBufferInterface rb = bufferDispenser.getBuffer();
		long visitID = rb.getLong();
		String tenantCode = uemResolver.resolveVisitString(rb.getLong());
		String originIP = uemResolver.resolveVisitString(rb.getLong());
		String applicationID = uemResolver.resolveVisitString(rb.getLong());
		int apdexThreshold = rb.getInt();
		ClientLocationInterface clientLocation = uemResolver.resolveVisitClientLocation(rb.getInt());
		long startDate = rb.getLong();
		int numPageViews = rb.getInt();
		int numPageViewsAndActions = rb.getInt();
		int countSatisified = rb.getInt();
		int countTolerating = rb.getInt();
		int countFrustrating = rb.getInt();
		long lastModified = rb.getLong();
		int numBrowserErrors = rb.getInt();
		int numFailedActions = rb.getInt();
		boolean frustratedDueToError = rb.getBoolean();
		byte flags = rb.get();
		String username = null;
		try {
			username = uemResolver.resolveConfidentialVisitString(rb.getLong());
		} catch (IOException e) {
			assert false : "Unable to restore username of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage();
			VisitPoolFileEntry1.logger.warning("Unable to restore username of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage());
		}
		byte experienceZoneOrdinal = rb.get();
		// As in the basic layout, the int ordinal selects the tail that follows.
		VisitType visitType = VisitType.fromOrdinal(rb.getInt());
		AbstractVisitMetaInfo metaInfo = null;
		float browserSpeed = 0f;
		// Here each branch consumes one float and ten long slots: browser resolves one and skips
		// nine, mobile resolves ten including os and osVersion. Another visit type reads nothing
		// more and leaves metaInfo null.
		switch (visitType) {
		case BROWSER:
			browserSpeed = rb.getFloat();
			String browserString = uemResolver.resolveVisitString(rb.getLong());
			metaInfo = new BrowserVisitMetaInfo(browserString, browserSpeed);
			// Nine skipped slots here, against seven in the basic layout, to match the ten-slot
			// tail.
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			break;
		case NATIVE_MOBILE:
			browserSpeed = rb.getFloat();

			String agentVersion = uemResolver.resolveVisitString(rb.getLong());
			String agentPlatform = uemResolver.resolveVisitString(rb.getLong());
			String deviceFirmwareType = uemResolver.resolveVisitString(rb.getLong());
			String operatingSystem = uemResolver.resolveVisitString(rb.getLong());
			String deviceFirmwareVersion = uemResolver.resolveVisitString(rb.getLong());
			String deviceHardwareType = uemResolver.resolveVisitString(rb.getLong());
			String manufacturer = uemResolver.resolveVisitString(rb.getLong());
			String deviceID = uemResolver.resolveVisitString(rb.getLong());
			String os = uemResolver.resolveVisitString(rb.getLong());
			String osVersion = uemResolver.resolveVisitString(rb.getLong());

			// Unlike the basic layout, the stored os and osVersion fill the eighth and ninth
			// constructor positions; the remaining text positions still get empty strings, one
			// slot gets null and the two flags are false.
			metaInfo = new MobileVisitMetaInfo(operatingSystem, deviceFirmwareType, deviceFirmwareVersion, agentPlatform, agentVersion, deviceHardwareType, manufacturer, os, osVersion, "", deviceID, "", browserSpeed, null, "", "", false, false);
			break;
		}
		List btData = null;
		// Same optional, assertion-checked business transaction lookup as in the basic layout.
		if (visitEntry.getVisitMetaIndex() != null) {
			assert visitEntry.getVisitMetaIndex().getVisitID() == visitID;
			long btPos = visitEntry.getVisitMetaIndex().visitBtWritePos;
			try {
				btData = uemResolver.resolveBusinessTransactionData(btPos);
			} catch (IOException e) {
				assert false : "Unable to restore the business transactions of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage();
				VisitPoolFileEntry1.logger.warning("Unable to restore the business transactions of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": "
						+ e.getMessage());
			}
		}

		// Application and configuration fallbacks follow the same order as in the basic layout.
		Application app = uemResolver.resolveUEMApplication(applicationID, (visitType == VisitType.NATIVE_MOBILE));
		if (app == null) {
			app = Application.createDefault();
		}
		ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
		if (appUEMConfig == null) {
			appUEMConfig = uemResolver.resolveDefaultUEMConfig();
		}
		if (appUEMConfig == null) {
			appUEMConfig = ApplicationUEMConfiguration.createDefault();
		}

		VisitStore visitStore = uemResolver.getVisitStore();
		VisitInterface newVisit = Visit.createVisit(visitID, visitEntry.getApplicationSystemSequenceNumber(), tenantCode, app, appUEMConfig, startDate, originIP, clientLocation, visitStore,
				metaInfo);
		newVisit.setOriginsFromStoredSession(true);
		visitEntry.setVisit(newVisit);
		newVisit.setNumPageViews(numPageViews);
		newVisit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(countSatisified);
		apdexCalculator.setCountTolerating(countTolerating);
		apdexCalculator.setCountFrustrating(countFrustrating);
		apdexCalculator.setFrustratedDueToError(frustratedDueToError);
		newVisit.setApdexCalculator(apdexCalculator);
		newVisit.setLastModified(lastModified);
		newVisit.setNumBrowserErrors(numBrowserErrors);
		newVisit.setNumFailedActions(numFailedActions);
		newVisit.setFlags(flags);
		newVisit.setUsername(username);
		newVisit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		newVisit.setBusinessTransactionData(btData);
		// Unfinished visits get the same 24-back logical offset as in the basic layout.
		if (!newVisit.isFinished()) {
			Integer storedSessionOffset = physicalToLogicalOffset(entryPosition - 24L);
			newVisit.addSessionStorageData(uemResolver.getSessionReference(), storedSessionOffset);
		}
	}

	/**
	 * restore a visit from a file session, including its audio and video stream counts.
	 */
	private void restoreVisitWithStreamCounts(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface uemResolver)
			throws IOException {
		// This layout matches the extended mobile one except for two int counters stored between
		// the zone byte and the visit type.
		long entryPosition = bufferDispenser.getPosition();
		ReadableBufferInterface rb = bufferDispenser.getBuffer();
		long visitID = rb.getLong();
		String tenantCode = uemResolver.resolveVisitString(rb.getLong());
		String originIP = uemResolver.resolveVisitString(rb.getLong());
		String applicationID = uemResolver.resolveVisitString(rb.getLong());
		int apdexThreshold = rb.getInt();
		ClientLocationInterface clientLocation = uemResolver.resolveVisitClientLocation(rb.getInt());
		long startDate = rb.getLong();
		int numPageViews = rb.getInt();
		int numPageViewsAndActions = rb.getInt();
		int countSatisified = rb.getInt();
		int countTolerating = rb.getInt();
		int countFrustrating = rb.getInt();
		long lastModified = rb.getLong();
		int numBrowserErrors = rb.getInt();
		int numFailedActions = rb.getInt();
		boolean frustratedDueToError = rb.getBoolean();
		byte flags = rb.get();
		String username = null;
		try {
			// As before, the username slot is consumed even if its resolution fails.
			username = uemResolver.resolveConfidentialVisitString(rb.getLong());
		} catch (IOException e) {
			assert false : "Unable to restore username of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage();
			VisitPoolFileEntry1.logger.warning("Unable to restore username of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage());
		}
		byte experienceZoneOrdinal = rb.get();
		// The audio and video stream counts come right after the experience zone byte and before
		// the visit type, so they must be read here for the type ordinal to come from the right
		// slot.
		int audioStreamCount = rb.getInt();
		int videoStreamCount = rb.getInt();
		VisitType visitType = VisitType.fromOrdinal(rb.getInt());
		AbstractVisitMetaInfo metaInfo = null;
		float browserSpeed = 0f;
		// The tail is the same as in the extended mobile layout: one float and ten long slots for
		// either visit type.
		switch (visitType) {
		case BROWSER:
			browserSpeed = rb.getFloat();
			String browserString = uemResolver.resolveVisitString(rb.getLong());
			metaInfo = new BrowserVisitMetaInfo(browserString, browserSpeed);
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			rb.getLong();
			break;
		case NATIVE_MOBILE:
			browserSpeed = rb.getFloat();

			String agentVersion = uemResolver.resolveVisitString(rb.getLong());
			String agentPlatform = uemResolver.resolveVisitString(rb.getLong());
			String deviceFirmwareType = uemResolver.resolveVisitString(rb.getLong());
			String operatingSystem = uemResolver.resolveVisitString(rb.getLong());
			String deviceFirmwareVersion = uemResolver.resolveVisitString(rb.getLong());
			String deviceHardwareType = uemResolver.resolveVisitString(rb.getLong());
			String manufacturer = uemResolver.resolveVisitString(rb.getLong());
			String deviceID = uemResolver.resolveVisitString(rb.getLong());
			String os = uemResolver.resolveVisitString(rb.getLong());
			String osVersion = uemResolver.resolveVisitString(rb.getLong());

			metaInfo = new MobileVisitMetaInfo(operatingSystem, deviceFirmwareType, deviceFirmwareVersion, agentPlatform, agentVersion, deviceHardwareType, manufacturer, os, osVersion, "", deviceID, "", browserSpeed, null, "", "", false, false);
			break;
		}
		List btData = null;
		// Business transaction data is again read only through the entry's meta index, and a
		// failure leaves it null.
		if (visitEntry.getVisitMetaIndex() != null) {
			assert visitEntry.getVisitMetaIndex().getVisitID() == visitID;
			long btPos = visitEntry.getVisitMetaIndex().visitBtWritePos;
			try {
				btData = uemResolver.resolveBusinessTransactionData(btPos);
			} catch (IOException e) {
				assert false : "Unable to restore the business transactions of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": " + e.getMessage();
				VisitPoolFileEntry1.logger.warning("Unable to restore the business transactions of visit " + visitID + " from session " + uemResolver.getSessionReference() + ": "
						+ e.getMessage());
			}
		}

		// The same three-step fallback for application and configuration applies here.
		Application app = uemResolver.resolveUEMApplication(applicationID, (visitType == VisitType.NATIVE_MOBILE));
		if (app == null) {
			app = Application.createDefault();
		}
		ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
		if (appUEMConfig == null) {
			appUEMConfig = uemResolver.resolveDefaultUEMConfig();
		}
		if (appUEMConfig == null) {
			appUEMConfig = ApplicationUEMConfiguration.createDefault();
		}

		VisitStore visitStore = uemResolver.getVisitStore();
		VisitInterface newVisit = Visit.createVisit(visitID, visitEntry.getApplicationSystemSequenceNumber(), tenantCode, app, appUEMConfig, startDate, originIP, clientLocation, visitStore,
				metaInfo);
		newVisit.setOriginsFromStoredSession(true);
		visitEntry.setVisit(newVisit);
		newVisit.setNumPageViews(numPageViews);
		newVisit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(countSatisified);
		apdexCalculator.setCountTolerating(countTolerating);
		apdexCalculator.setCountFrustrating(countFrustrating);
		apdexCalculator.setFrustratedDueToError(frustratedDueToError);
		newVisit.setApdexCalculator(apdexCalculator);
		newVisit.setLastModified(lastModified);
		newVisit.setNumBrowserErrors(numBrowserErrors);
		newVisit.setNumFailedActions(numFailedActions);
		newVisit.setFlags(flags);
		newVisit.setUsername(username);
		newVisit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		// Of the three restore methods, only this one sets stream counts on the visit.
		newVisit.setAudioStreamCount(audioStreamCount);
		newVisit.setVideoStreamCount(videoStreamCount);
		newVisit.setBusinessTransactionData(btData);
		// The offset rule for unfinished visits is identical across all three layouts.
		if (!newVisit.isFinished()) {
			Integer storedSessionOffset = physicalToLogicalOffset(entryPosition - 24L);
			newVisit.addSessionStorageData(uemResolver.getSessionReference(), storedSessionOffset);
		}
	}

}

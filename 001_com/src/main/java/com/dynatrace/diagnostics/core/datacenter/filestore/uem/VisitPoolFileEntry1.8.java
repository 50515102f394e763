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
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

/**
 * Pool file entry that rebuilds a Visit from a stored body. All four restore methods read the same
 * field order. They differ only in how string references are resolved, where the
 * business-transaction position comes from, and whether the visit is marked as coming from a
 * stored session.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry>
{
	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());
	
	private static final int FORMAT_VERSION = 1;
	private static final int HEADER_SIZE = 35;

	/**
	 * Resolves string references with resolveString. The buffer must already be at the body, and
	 * the whole body is read in one pass in a fixed order. Any change to the order or width of a
	 * read shifts every later field.
	 */
	private void restoreVisitFromSession(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> buffer, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException
	{
		// Captured before the first read because each read advances the buffer. The session
		// storage offset at the end is derived from this value.
		long pos = buffer.getPosition(); // should point to the body

		// read the data.
		ReadableBufferInterface r = buffer.getBuffer();
		
		// Each string field is stored as a long reference and resolved here. The client location
		// is stored as an int reference.
		long visitId = r.getLong();
		String visitorID = primitiveResolver.resolveString(r.getLong());
		String sessionID = primitiveResolver.resolveString(r.getLong());
		String appName = primitiveResolver.resolveString(r.getLong());
		int apdexThreshold = r.getInt();
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(r.getInt());
		long startTime = r.getLong();
		
		int numPageViews = r.getInt();
		int numPageViewsAndActions = r.getInt();
	
		int apdexSatisfied = r.getInt();
		int apdexTolerating = r.getInt();
		int apdexFrustrated = r.getInt();
		
		long lastModified = r.getLong();
		int numBrowserErrors = r.getInt();
		int numFailedActions = r.getInt();
		boolean wasFrustratedDueToError = r.getBoolean();
		byte flags = r.get();
		String username = null;
		try {
			// The long is read before resolveString runs, so even if resolution throws, the buffer
			// has moved past the username slot. Later fields stay aligned, and the visit is kept
			// with a null username.
			username = primitiveResolver.resolveString(r.getLong());
		} catch (IOException e) {
			logger.warning("Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		byte experienceZoneOrdinal = r.get();
		VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(r.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
		switch (visitType)
		{
		case BROWSER:
			// A BROWSER body holds a float plus seven longs, the same as NATIVE_MOBILE. That is 4
			// + 7 * 8 = 60 bytes, so btInfoPos is read at the same offset for both types.
			float clientScreenResolution = r.getFloat();
			String clientPlatform = primitiveResolver.resolveString(r.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(clientPlatform, clientScreenResolution);
			// These six longs are read only to step over the slots that NATIVE_MOBILE uses, so the
			// next read lands on btInfoPos.
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			break;
		case NATIVE_MOBILE:
			clientScreenResolution = r.getFloat();
			String screenOrientation = primitiveResolver.resolveString(r.getLong());
			clientPlatform = primitiveResolver.resolveString(r.getLong());
			String firstOpenOfApp = primitiveResolver.resolveString(r.getLong());
			String crash = primitiveResolver.resolveString(r.getLong());
			String lastSwipe = primitiveResolver.resolveString(r.getLong());
			String lastHomeButtonClick = primitiveResolver.resolveString(r.getLong());
			String error = primitiveResolver.resolveString(r.getLong());
			// Only the fields stored in the body are filled in. Every other text argument is an
			// empty string, and the remaining arguments are fixed values.
			visitMetaInfo = new MobileVisitMetaInfo(crash, firstOpenOfApp, "", clientPlatform, screenOrientation, lastSwipe, lastHomeButtonClick, "", "", "", error, "", clientScreenResolution, null, "", "", false, false);
			break;
		// Other visit types read nothing here and leave visitMetaInfo null.
		default:
			break;
		}
		long btInfoPos = r.getLong();
		
		List businessTransactions = null;
		try {
			// If resolution fails, the visit is still built, with null business-transaction data.
			businessTransactions = primitiveResolver.resolveBusinessTransactionData(btInfoPos);
		} catch (IOException e) {
			logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		
		// create the visit object.
		Application app = primitiveResolver.resolveUEMApplication(appName, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE) ;
		// Fallback chain for the application. An unresolved name gets a default application, so
		// createVisit always receives an application.
		if (app == null) 
			app = Application.createDefault();
		// Fallback chain for the config: the application's own config first, then the resolver's
		// default config, then a built-in default.
		ApplicationUEMConfiguration appUEMconfig = app.getAppUEMConfig();
		if (appUEMconfig == null) {
			appUEMconfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if (appUEMconfig == null) {
			appUEMconfig = ApplicationUEMConfiguration.createDefault();
		}
		
		final VisitStore visitStore = primitiveResolver.getVisitStore(); 
		
		VisitInterface visit = Visit.createVisit(visitId, visitEntry.getApplicationSystemSequenceNumber(), visitorID,
				                                 app, appUEMconfig, startTime, sessionID, clientLocation, visitStore, visitMetaInfo);
		visitEntry.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);
		// The Apdex state is rebuilt from the stored threshold and counts, not taken from the
		// current application config.
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(apdexSatisfied);
		apdexCalculator.setCountTolerating(apdexTolerating);
		apdexCalculator.setCountFrustrating(apdexFrustrated);
		apdexCalculator.setFrustratedDueToError(wasFrustratedDueToError);
		visit.setApdexCalculator(apdexCalculator);
		
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		// The stored byte is mapped with fromOrdinalSave rather than by indexing the Zone values
		// directly.
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		
		visit.setBusinessTransactionData(businessTransactions);
		
		// Only visits that are not finished record where their entry lives in this session.
		if (!visit.isFinished())
		{
			// Steps 24 bytes back from the body position, then converts the result to a logical
			// offset before storing it with the session reference.
			Integer sessionStore = physicalToLogicalOffset(pos - 24L);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), sessionStore);
		}
	}


	/**
	 * Same layout and steps as restoreVisitFromSession. The difference is that every string
	 * reference is resolved with resolveVisitString.
	 */
	private void restoreVisitWithVisitStrings(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> buffer, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException
	{
		long pos = buffer.getPosition(); // should point to the body

		// read the data.
		ReadableBufferInterface r = buffer.getBuffer();
		
		long visitId = r.getLong();
		String visitorID = primitiveResolver.resolveVisitString(r.getLong());
		String sessionID = primitiveResolver.resolveVisitString(r.getLong());
		String appName = primitiveResolver.resolveVisitString(r.getLong());
		int apdexThreshold = r.getInt();
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(r.getInt());
		long startTime = r.getLong();
		
		int numPageViews = r.getInt();
		int numPageViewsAndActions = r.getInt();
	
		int apdexSatisfied = r.getInt();
		int apdexTolerating = r.getInt();
		int apdexFrustrated = r.getInt();
		
		long lastModified = r.getLong();
		int numBrowserErrors = r.getInt();
		int numFailedActions = r.getInt();
		boolean wasFrustratedDueToError = r.getBoolean();
		byte flags = r.get();
		String username = null;
		try {
			// As with the username in restoreVisitFromSession, the reference is read before
			// resolution, so a failure keeps the buffer aligned and leaves username null.
			username = primitiveResolver.resolveVisitString(r.getLong());
		} catch (IOException e) {
			logger.warning("Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		byte experienceZoneOrdinal = r.get();
		VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(r.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
		switch (visitType)
		{
		case BROWSER:
			float clientScreenResolution = r.getFloat();
			String clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(clientPlatform, clientScreenResolution);
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			break;
		case NATIVE_MOBILE:
			clientScreenResolution = r.getFloat();
			String screenOrientation = primitiveResolver.resolveVisitString(r.getLong());
			clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			String firstOpenOfApp = primitiveResolver.resolveVisitString(r.getLong());
			String crash = primitiveResolver.resolveVisitString(r.getLong());
			String lastSwipe = primitiveResolver.resolveVisitString(r.getLong());
			String lastHomeButtonClick = primitiveResolver.resolveVisitString(r.getLong());
			String error = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new MobileVisitMetaInfo(crash, firstOpenOfApp, "", clientPlatform, screenOrientation, lastSwipe, lastHomeButtonClick, "", "", "", error, "", clientScreenResolution, null, "", "", false, false);
			break;
		default:
			break;
		}
		long btInfoPos = r.getLong();
		
		List businessTransactions = null;
		try {
			businessTransactions = primitiveResolver.resolveBusinessTransactionData(btInfoPos);
		} catch (IOException e) {
			logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		
		// create the visit object.
		Application app = primitiveResolver.resolveUEMApplication(appName, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE) ;
		if (app == null) 
			app = Application.createDefault();
		ApplicationUEMConfiguration appUEMconfig = app.getAppUEMConfig();
		if (appUEMconfig == null) {
			appUEMconfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if (appUEMconfig == null) {
			appUEMconfig = ApplicationUEMConfiguration.createDefault();
		}

		final VisitStore visitStore = primitiveResolver.getVisitStore(); 
		
		VisitInterface visit = Visit.createVisit(visitId, visitEntry.getApplicationSystemSequenceNumber(), visitorID,
				                                 app, appUEMconfig, startTime, sessionID, clientLocation, visitStore, visitMetaInfo);
		visitEntry.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(apdexSatisfied);
		apdexCalculator.setCountTolerating(apdexTolerating);
		apdexCalculator.setCountFrustrating(apdexFrustrated);
		apdexCalculator.setFrustratedDueToError(wasFrustratedDueToError);
		visit.setApdexCalculator(apdexCalculator);
		
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		
		visit.setBusinessTransactionData(businessTransactions);
		
		if (!visit.isFinished())
		{
			Integer sessionStore = physicalToLogicalOffset(pos - 24L);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), sessionStore); 
		}
	}


	/**
	 * Same layout as restoreVisitWithVisitStrings, except that the username goes through
	 * resolveConfidentialVisitString. The visit is also flagged as coming from a stored session.
	 */
	private void restoreVisitFromStoredSession(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> buffer, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException
	{
		long pos = buffer.getPosition(); // should point to the body

		// read the data.
		ReadableBufferInterface r = buffer.getBuffer();
		
		long visitId = r.getLong();
		String visitorID = primitiveResolver.resolveVisitString(r.getLong());
		String sessionID = primitiveResolver.resolveVisitString(r.getLong());
		String appName = primitiveResolver.resolveVisitString(r.getLong());
		int apdexThreshold = r.getInt();
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(r.getInt());
		long startTime = r.getLong();
		
		int numPageViews = r.getInt();
		int numPageViewsAndActions = r.getInt();
	
		int apdexSatisfied = r.getInt();
		int apdexTolerating = r.getInt();
		int apdexFrustrated = r.getInt();
		
		long lastModified = r.getLong();
		int numBrowserErrors = r.getInt();
		int numFailedActions = r.getInt();
		boolean wasFrustratedDueToError = r.getBoolean();
		byte flags = r.get();
		String username = null;
		try {
			// Any failure here trips the assert when assertions are enabled. Without assertions,
			// the failure is logged and the visit keeps a null username.
			username = primitiveResolver.resolveConfidentialVisitString(r.getLong());
		} catch (IOException e) {
			// should not happen
			assert false : "Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage();
			logger.warning("Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		byte experienceZoneOrdinal = r.get();
		VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(r.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
		switch (visitType)
		{
		case BROWSER:
			float clientScreenResolution = r.getFloat();
			String clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(clientPlatform, clientScreenResolution);
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			break;
		case NATIVE_MOBILE:
			clientScreenResolution = r.getFloat();
			String screenOrientation = primitiveResolver.resolveVisitString(r.getLong());
			clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			String firstOpenOfApp = primitiveResolver.resolveVisitString(r.getLong());
			String crash = primitiveResolver.resolveVisitString(r.getLong());
			String lastSwipe = primitiveResolver.resolveVisitString(r.getLong());
			String lastHomeButtonClick = primitiveResolver.resolveVisitString(r.getLong());
			String error = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new MobileVisitMetaInfo(crash, firstOpenOfApp, "", clientPlatform, screenOrientation, lastSwipe, lastHomeButtonClick, "", "", "", error, "", clientScreenResolution, null, "", "", false, false);
			break;
		default:
			break;
		}
		long btInfoPos = r.getLong();
		
		List businessTransactions = null;
		try {
			businessTransactions = primitiveResolver.resolveBusinessTransactionData(btInfoPos);
		} catch (IOException e) {
			// As with the username, this stops the run only when assertions are enabled. Otherwise
			// the visit keeps null business-transaction data.
			assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage();
			logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		
		// create the visit object.
		Application app = primitiveResolver.resolveUEMApplication(appName, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE) ;
		if (app == null) 
			app = Application.createDefault();
		ApplicationUEMConfiguration appUEMconfig = app.getAppUEMConfig();
		if (appUEMconfig == null) {
			appUEMconfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if (appUEMconfig == null) {
			appUEMconfig = ApplicationUEMConfiguration.createDefault();
		}

		final VisitStore visitStore = primitiveResolver.getVisitStore(); 
		
		VisitInterface visit = Visit.createVisit(visitId, visitEntry.getApplicationSystemSequenceNumber(), visitorID,
				                                 app, appUEMconfig, startTime, sessionID, clientLocation, visitStore, visitMetaInfo);
		// This flag is set only in this method and restoreVisitFromMetaIndex.
		visit.setOriginsFromStoredSession(true);

		visitEntry.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(apdexSatisfied);
		apdexCalculator.setCountTolerating(apdexTolerating);
		apdexCalculator.setCountFrustrating(apdexFrustrated);
		apdexCalculator.setFrustratedDueToError(wasFrustratedDueToError);
		visit.setApdexCalculator(apdexCalculator);
		
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		
		visit.setBusinessTransactionData(businessTransactions);
		
		if (!visit.isFinished())
		{
			Integer sessionStore = physicalToLogicalOffset(pos - 24L);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), sessionStore); 
		}
	}

	
	/**
	 * Reads the same fields as restoreVisitFromStoredSession up to the visit meta info. The
	 * business-transaction position is taken from the entry's meta index instead of the body.
	 */
	private void restoreVisitFromMetaIndex(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> buffer, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException
	{
		long pos = buffer.getPosition(); // should point to the body

		// read the data.
		ReadableBufferInterface r = buffer.getBuffer();
		
		long visitId = r.getLong();
		String visitorID = primitiveResolver.resolveVisitString(r.getLong());
		String sessionID = primitiveResolver.resolveVisitString(r.getLong());
		String appName = primitiveResolver.resolveVisitString(r.getLong());
		int apdexThreshold = r.getInt();
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(r.getInt());
		long startTime = r.getLong();
		
		int numPageViews = r.getInt();
		int numPageViewsAndActions = r.getInt();
	
		int apdexSatisfied = r.getInt();
		int apdexTolerating = r.getInt();
		int apdexFrustrated = r.getInt();
		
		long lastModified = r.getLong();
		int numBrowserErrors = r.getInt();
		int numFailedActions = r.getInt();
		boolean wasFrustratedDueToError = r.getBoolean();
		byte flags = r.get();
		String username = null;
		try {
			username = primitiveResolver.resolveConfidentialVisitString(r.getLong());
		} catch (IOException e) {
			// should not happen
			assert false : "Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage();
			logger.warning("Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		byte experienceZoneOrdinal = r.get();
		VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(r.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
		switch (visitType)
		{
		case BROWSER:
			float clientScreenResolution = r.getFloat();
			String clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(clientPlatform, clientScreenResolution);
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			break;
		case NATIVE_MOBILE:
			clientScreenResolution = r.getFloat();
			String screenOrientation = primitiveResolver.resolveVisitString(r.getLong());
			clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			String firstOpenOfApp = primitiveResolver.resolveVisitString(r.getLong());
			String crash = primitiveResolver.resolveVisitString(r.getLong());
			String lastSwipe = primitiveResolver.resolveVisitString(r.getLong());
			String lastHomeButtonClick = primitiveResolver.resolveVisitString(r.getLong());
			String error = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new MobileVisitMetaInfo(crash, firstOpenOfApp, "", clientPlatform, screenOrientation, lastSwipe, lastHomeButtonClick, "", "", "", error, "", clientScreenResolution, null, "", "", false, false);
			break;
		default:
			break;
		}
		
		// With no meta index on the entry, no business-transaction lookup is made and the data
		// stays null.
		List businessTransactions = null;
		if (visitEntry.getVisitMetaIndex() != null)
		{
			// The meta index must belong to the same visit as the body; the ID read from the body
			// is the one checked.
			assert visitEntry.getVisitMetaIndex().getVisitID() == visitId;
			// This position replaces the btInfoPos that the other methods read from the body.
			long btVisitInfoPos = visitEntry.getVisitMetaIndex().visitBtWritePos;
			
			try {
				businessTransactions = primitiveResolver.resolveBusinessTransactionData(btVisitInfoPos);
			} catch (IOException e) {
				assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage();
				logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
				// keep going
			}
		}
		
		// create the visit object.
		Application app = primitiveResolver.resolveUEMApplication(appName, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE) ;
		if (app == null) 
			app = Application.createDefault();
		ApplicationUEMConfiguration appUEMconfig = app.getAppUEMConfig();
		if (appUEMconfig == null) {
			appUEMconfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if (appUEMconfig == null) {
			appUEMconfig = ApplicationUEMConfiguration.createDefault();
		}

		final VisitStore visitStore = primitiveResolver.getVisitStore(); 
		
		VisitInterface visit = Visit.createVisit(visitId, visitEntry.getApplicationSystemSequenceNumber(), visitorID,
				                                 app, appUEMconfig, startTime, sessionID, clientLocation, visitStore, visitMetaInfo);
		visit.setOriginsFromStoredSession(true);

		visitEntry.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(apdexSatisfied);
		apdexCalculator.setCountTolerating(apdexTolerating);
		apdexCalculator.setCountFrustrating(apdexFrustrated);
		apdexCalculator.setFrustratedDueToError(wasFrustratedDueToError);
		visit.setApdexCalculator(apdexCalculator);
		
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		
		visit.setBusinessTransactionData(businessTransactions);
		
		if (!visit.isFinished())
		{
			// Same offset as in the other restore methods: 24 bytes before the body position,
			// converted to a logical offset.
			Integer sessionStore = physicalToLogicalOffset(pos - 24L);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), sessionStore); 
		}
	}

}

/*
 * Rebuilds visit objects from fixed-size visit records in a session pool file, and wraps section
 * writers that emit visit data through a file-session emitter. Each restore variant handles one
 * record layout. It takes the dispenser position, pulls one buffer sized to the whole record, and
 * reads the fields in a fixed order, turning long references into strings and other objects
 * through the resolver. It then looks up the application and UEM configuration, creates the visit,
 * attaches it to the entry, copies counters, Apdex state, flags, user name and zone onto it, and
 * links visits that are not finished back to their storage location. The variants differ in how
 * location, business transactions and visit type are stored, and in whether resolution failures
 * abort the restore or are only logged.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.AbstractVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.BrowserVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ClientLocation;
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
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * A pool entry storing visits.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {

	/**
	 * Used only by the tolerant and type-aware restore methods, which log a user name or business
	 * transaction list that could not be resolved and then carry on with null instead of failing
	 * the whole visit.
	 */
	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());
	
	private static final AtomicLong sequenceCounter = new AtomicLong(0L);

	private static final int FORMAT_VERSION = 1;

	private static final int HEADER_SIZE = 35;

	/**
	 * Casts the generic emitter to the file-session emitter and hands the work to writeVisitCore1,
	 * passing 0 as the last argument. The result is the constant 40 whatever the delegate wrote.
	 * The cast throws ClassCastException when any other emitter implementation is passed in.
	 */
	private int writeVisitCore(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitCore1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	/**
	 * Same delegation pattern as the core writer, applied to writeVisitTiming1. The returned size
	 * is the fixed 40, not a count taken from the buffer.
	 */
	private int writeVisitTiming(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitTiming1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	/**
	 * Delegates the counter section to writeVisitCounters1 through the file-session emitter cast
	 * and reports the fixed 40.
	 */
	private int writeVisitCounters(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitCounters1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	/**
	 * Delegates the error section to writeVisitErrors1 and returns 40. A non file-session emitter
	 * fails at the cast before anything is written.
	 */
	private int writeVisitErrors(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitErrors1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	/**
	 * Delegates the actions section to writeVisitActions1, with the same cast and the same
	 * constant result as the other section writers.
	 */
	private int writeVisitActions(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitActions1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	/**
	 * Delegates the location section to writeVisitLocation1 and returns the fixed 40.
	 */
	private int writeVisitLocation(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitLocation1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	/**
	 * Delegates the meta section to writeVisitMeta1 through the file-session emitter and returns
	 * 40.
	 */
	private int writeVisitMeta(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitMeta1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

		/**
		 * Restores a visit from the layout whose client location is stored inline, as a type byte
		 * followed by four string references, rather than as one reference. Any IOException from
		 * the dispenser or from resolution propagates, so a single bad reference fails the whole
		 * visit.
		 */
		private void restoreVisitWithLocation(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver)
				throws IOException {
			
			// Captured before the record is consumed, because the storage link added at the end
			// for visits that are not finished is derived from this start position.
			long startPos = bufferDispenser.getPosition();
			// 184 equals the widths read below: 16 longs and 4 doubles at 8 bytes, 9 ints and a
			// float at 4 bytes, and 3 bytes plus a boolean at 1 byte, so 160 + 40 + 4 = 184.
			ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(184);


			// visit data
			long vId = buffer1.getLong();									// sId
			// Strings are stored as long references into the session and turned back into text by
			// the resolver.
			String sessionId = primitiveResolver.resolveString(buffer1.getLong());		// sessionId
			String clientIP = primitiveResolver.resolveString(buffer1.getLong());		// clientIP
			String referrer = primitiveResolver.resolveString(buffer1.getLong());		// referrer
			String applicationId = primitiveResolver.resolveString(buffer1.getLong());	// applicationId
			int apdexThreshold = buffer1.getInt();									// apdexThreshold
			// This byte later picks the LocationType through fromValue; the four strings that
			// follow fill that location in.
			byte locationType = buffer1.get();										// location type
			String continent = primitiveResolver.resolveString(buffer1.getLong());		// visitor continent
			String countryId = primitiveResolver.resolveString(buffer1.getLong());		// visitorCountryId
			String localSubdivision = primitiveResolver.resolveString(buffer1.getLong());// visitorLocalSubdivision
			String city = primitiveResolver.resolveString(buffer1.getLong());			// visitorCity
			long startTime = buffer1.getLong();										// startTime
			int numPageViews = buffer1.getInt();									// numPageViews
			int numPageViewsAndActions = buffer1.getInt();							// numPageViewsAndActions
			int apdexSatisfied = buffer1.getInt();									// apdexSatisfied
			int apdexTolerating = buffer1.getInt();									// apdexTolerating
			int apdexFrustrated = buffer1.getInt();									// apdexFrustrated
			long lastModified = buffer1.getLong();									// lastModified
			int numBrowserErrors = buffer1.getInt();								// numBrowserErrors
			int failedActions = buffer1.getInt();									// failedActions
			boolean apdexFrustratedDueToError = buffer1.getBoolean();				// apdexFrustratedDueToError
			byte flags = buffer1.get();												// flags
			String userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
			float weight = buffer1.getFloat();										// weight
			byte userActionType = buffer1.get();									// userActionType

			// visit timing
			String endPageModule = primitiveResolver.resolveString(buffer1.getLong());	// endPageModule - no longer used
			// These trailing values are only read to consume the rest of the record. None of them
			// is applied to the restored visit.
			double errorRateEndPage = buffer1.getDouble();						// errorRateEndPage - no longer used
			double keyPerformanceMetricEndPage = buffer1.getDouble();			// keyPerformanceMetricEndPage - no longer used
			String landingPageModule = primitiveResolver.resolveString(buffer1.getLong());	// landingPageModule - no longer used
			double errorRateLandingPage = buffer1.getDouble();						// errorRateLandingPage - no longer used
			double keyPerformanceMetricLandingPage = buffer1.getDouble();			// keyPerformanceMetricLandingPage - no longer used

			// The false flag marks a non-mobile lookup. When the application can no longer be
			// resolved, a default application is used so the visit can still be built.
			Application appDO = primitiveResolver.resolveUEMApplication(applicationId, false);
			if(appDO == null){
				appDO = Application.createDefault();
			}
			// The configuration falls back in three steps: the application's own configuration,
			// then the resolver's default, then a freshly created default. Each step is tried only
			// when the previous one gave null.
			ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
			if(requestUEMConfig == null) {
				requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
			}
			if(requestUEMConfig == null) {
				requestUEMConfig = ApplicationUEMConfiguration.createDefault();
			}
			
			// Rebuilds the location object from the inline fields, because this layout has no
			// location reference to resolve.
			ClientLocationInterface clientLocation = new ClientLocation(ClientLocationInterface.LocationType.fromValue(locationType));
			clientLocation.setContinent(continent);
			clientLocation.setCountry(countryId);
			clientLocation.setRegion(localSubdivision);
			clientLocation.setCity(city);

			VisitStore visitStore = primitiveResolver.getVisitStore();
			// The application system sequence number comes from the pool entry, not from the
			// record. The resolved application, configuration and location are passed in together
			// with the stored start time, address, referrer and weight.
			VisitInterface visit = Visit.createVisit(vId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
							startTime, clientIP, clientLocation, referrer, weight, visitStore);
			// The visit is attached to the entry before it is populated. The setters below act on
			// the same object the entry now holds.
			entry.setVisit(visit);
			
			visit.setNumPageViews(numPageViews);
			visit.setNumPageViewsAndActions(numPageViewsAndActions);

			// Apdex state is restored from the stored threshold and counts rather than recomputed
			// from individual actions.
			ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
			apdexC.setCountSatisified(apdexSatisfied);
			apdexC.setCountTolerating(apdexTolerating);
			apdexC.setCountFrustrating(apdexFrustrated);
			apdexC.setFrustratedDueToError(apdexFrustratedDueToError);
			visit.setApdexCalculator(apdexC);

			visit.setLastModified(lastModified);
			visit.setNumBrowserErrors(numBrowserErrors);
			visit.setNumFailedActions(failedActions);

			visit.setFlags(flags);
			visit.setUsername(userName);
			// The stored type byte becomes the experience zone through fromOrdinalSave.
			visit.setExperienceZone(Zone.fromOrdinalSave(userActionType));
			
			// Only visits that are not finished get a storage link. The link pairs the session
			// reference with the logical offset of this record.
			if(!visit.isFinished()) {
				// for previously active visits, we need to add a link to the session storage
				long physicalOffset = startPos - 24L;
				// The physical offset is taken 24 bytes before the record start and mapped to a
				// logical offset. For example, a start position of 1024 gives a physical offset of
				// 1000, which physicalToLogicalOffset converts.
				Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
				visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
			}

		}

		/**
		 * Restores a visit from the layout that stores the client location as a single int
		 * reference resolved through the session. Otherwise it follows the same order as the
		 * inline-location variant. Resolution failures propagate as IOException.
		 */
		private void restoreVisit(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver)
				throws IOException {

		long startPos = bufferDispenser.getPosition();
		// 155 bytes covers the fields below: 12 longs and 4 doubles (128), 10 ints and a float
		// (44), two bytes and a boolean (3). Compared with the inline-location record, the
		// location type byte and the four string references give way to one int.
		ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(155);
		
			// visit data
			long sId = buffer1.getLong();					// sId
			String sessionId = primitiveResolver.resolveString(buffer1.getLong());			// sessionId
			String ip = primitiveResolver.resolveString(buffer1.getLong());					// ip
			String referrer = primitiveResolver.resolveString(buffer1.getLong());			// referrer
			String applicationId = primitiveResolver.resolveString(buffer1.getLong());			// applicationId
			int apdexThreshold = buffer1.getInt();			// apdexThreshold
			// The int is a location reference into the session, and the resolver returns the full
			// location object for it.
			ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(buffer1.getInt());
			long startTime = buffer1.getLong();				// startTime
			int numPageViews = buffer1.getInt();			// numPageViews
			int numPageViewsAndActions = buffer1.getInt();	// numPageViewsAndActions
			int apdexSatisfied = buffer1.getInt();			// apdexSatisfied
			int apdexTolerating = buffer1.getInt();			// apdexTolerating
			int apdexFrustrated = buffer1.getInt();			// apdexFrustrated
			long lastModified = buffer1.getLong();			// lastModified
			int numBrowserErrors = buffer1.getInt();		// numBrowserErrors
			int failedActions = buffer1.getInt();			// failedActions

			boolean _apdexFrustratedDueToError = buffer1.getBoolean();	// apdexFrustratedDueToError
			byte flags = buffer1.get();						// flags
			String userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
			float weight = buffer1.getFloat(); 				// weight
			byte typeByte = buffer1.get(); 					// user action type byte

			// These six values close the record and are read but not applied to the visit.
			String endPageModule = primitiveResolver.resolveString(buffer1.getLong());		// endPageModule - no longer used
			double errorRateEndPage = buffer1.getDouble();				// errorRateEndPage - no longer used
			double keyPerformanceMetricEndPage = buffer1.getDouble();	// keyPerformanceMetricEndPage - no longer used
			String landingPageModule = primitiveResolver.resolveString(buffer1.getLong());		// landingPageModule - no longer used
			double errorRateLandingPage = buffer1.getDouble();				// errorRateLandingPage - no longer used
			double keyPerformanceMetricLandingPage = buffer1.getDouble();	// keyPerformanceMetricLandingPage - no longer used

			// Same application and configuration fallback chain as the inline-location restore, so
			// a missing application or configuration never stops the visit from being created.
			Application appDO = primitiveResolver.resolveUEMApplication(applicationId, false);
			if(appDO == null){
				appDO = Application.createDefault();
			}
			ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
			if(requestUEMConfig == null) {
				requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
			}
			if(requestUEMConfig == null) {
				requestUEMConfig = ApplicationUEMConfiguration.createDefault();
			}

			VisitStore visitStore = primitiveResolver.getVisitStore();
			VisitInterface visit = Visit.createVisit(sId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
					startTime, ip, clientLocation, referrer, weight, visitStore);
			entry.setVisit(visit);
			
			visit.setNumPageViews(numPageViews);
			visit.setNumPageViewsAndActions(numPageViewsAndActions);

			ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
			apdexC.setCountSatisified(apdexSatisfied);
			apdexC.setCountTolerating(apdexTolerating);
			apdexC.setCountFrustrating(apdexFrustrated);
			apdexC.setFrustratedDueToError(_apdexFrustratedDueToError);
			visit.setApdexCalculator(apdexC);

			visit.setLastModified(lastModified);
			visit.setNumBrowserErrors(numBrowserErrors);
			visit.setNumFailedActions(failedActions);

			visit.setFlags(flags);
			visit.setUsername(userName);
			visit.setExperienceZone(Zone.fromOrdinalSave(typeByte));
			
			// Links a visit that is not finished back to its record using the same offset rule:
			// start position minus 24, then mapped to a logical offset.
			if(!visit.isFinished()) {
				// for previously active visits, we need to add a link to the session storage
				long physicalOffset = startPos - 24L;
				Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
				visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
			}

		}

		/**
		 * Extends the int-location layout with one trailing long that references the visit's
		 * business transaction data. Any failure to resolve that data propagates like every other
		 * failure in this method.
		 */
		private void restoreVisitWithTransactions(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver)
				throws IOException {

		long startPos = bufferDispenser.getPosition();
		// 163 is the 155-byte int-location record plus the 8-byte transaction reference read after
		// the trailing six-value block.
		ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(163);
		

			// visit data
			long sId = buffer1.getLong();					// sId
			String sessionId = primitiveResolver.resolveString(buffer1.getLong());			// sessionId
			String ip = primitiveResolver.resolveString(buffer1.getLong());					// ip
			String referrer = primitiveResolver.resolveString(buffer1.getLong());			// referrer
			String applicationId = primitiveResolver.resolveString(buffer1.getLong());			// applicationId
			int apdexThreshold = buffer1.getInt();			// apdexThreshold
			ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(buffer1.getInt());
			long startTime = buffer1.getLong();				// startTime
			int numPageViews = buffer1.getInt();			// numPageViews
			int numPageViewsAndActions = buffer1.getInt();	// numPageViewsAndActions
			int apdexSatisfied = buffer1.getInt();			// apdexSatisfied
			int apdexTolerating = buffer1.getInt();			// apdexTolerating
			int apdexFrustrated = buffer1.getInt();			// apdexFrustrated
			long lastModified = buffer1.getLong();			// lastModified
			int numBrowserErrors = buffer1.getInt();		// numBrowserErrors
			int failedActions = buffer1.getInt();			// failedActions

			boolean _apdexFrustratedDueToError = buffer1.getBoolean();	// apdexFrustratedDueToError
			byte flags = buffer1.get();						// flags
			String userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
			float weight = buffer1.getFloat(); 				// weight
			byte typeByte = buffer1.get(); 					// user action type byte

			// These values are not applied to the visit, but reading them moves the buffer past
			// their 32 bytes, so the transaction reference below is read from its stored position.
			String endPageModule = primitiveResolver.resolveString(buffer1.getLong());		// endPageModule - no longer used
			double errorRateEndPage = buffer1.getDouble();				// errorRateEndPage - no longer used
			double keyPerformanceMetricEndPage = buffer1.getDouble();	// keyPerformanceMetricEndPage - no longer used
			String landingPageModule = primitiveResolver.resolveString(buffer1.getLong());		// landingPageModule - no longer used
			double errorRateLandingPage = buffer1.getDouble();				// errorRateLandingPage - no longer used
			double keyPerformanceMetricLandingPage = buffer1.getDouble();	// keyPerformanceMetricLandingPage - no longer used

			// The reference is read from the buffer before the application lookup. The resolved
			// list is applied only after the visit exists.
			long visitTransactionsId  = buffer1.getLong();
			// Resolved as a raw List. An IOException here ends the restore before any visit is
			// created or attached to the entry.
			List visitTransactions = primitiveResolver.resolveBusinessTransactionData(visitTransactionsId);

			Application appDO = primitiveResolver.resolveUEMApplication(applicationId, false);
			if(appDO == null){
				appDO = Application.createDefault();
			}
			ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
			if(requestUEMConfig == null) {
				requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
			}
			if(requestUEMConfig == null) {
				requestUEMConfig = ApplicationUEMConfiguration.createDefault();
			}

			VisitStore visitStore = primitiveResolver.getVisitStore();
			VisitInterface visit = Visit.createVisit(sId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
					startTime, ip, clientLocation, referrer, weight, visitStore);
			entry.setVisit(visit);
			
			visit.setNumPageViews(numPageViews);
			visit.setNumPageViewsAndActions(numPageViewsAndActions);

			ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
			apdexC.setCountSatisified(apdexSatisfied);
			apdexC.setCountTolerating(apdexTolerating);
			apdexC.setCountFrustrating(apdexFrustrated);
			apdexC.setFrustratedDueToError(_apdexFrustratedDueToError);
			visit.setApdexCalculator(apdexC);

			visit.setLastModified(lastModified);
			visit.setNumBrowserErrors(numBrowserErrors);
			visit.setNumFailedActions(failedActions);

			visit.setFlags(flags);
			visit.setUsername(userName);
			visit.setExperienceZone(Zone.fromOrdinalSave(typeByte));
			
			// The business transaction data is set only after the counters, flags and zone.
			visit.setBusinessTransactionData(visitTransactions);
			
			if(!visit.isFinished()) {
				// for previously active visits, we need to add a link to the session storage
				long physicalOffset = startPos - 24L;
				Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
				visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
			}

		}

		/**
		 * Restores the compact layout that has no page-module block: the transaction reference
		 * follows the type byte directly. User name and transaction resolution are wrapped so that
		 * their failures are logged and the visit is still restored, while other failures still
		 * propagate.
		 */
		private void restoreVisitTolerant(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver) 
				throws IOException {
		
		long startPos = bufferDispenser.getPosition();
		// 115 bytes is the 107 bytes of core fields up to the type byte plus the 8-byte
		// transaction reference. The 48-byte page-module block is absent in this layout.
		ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(115);
		
		// visit data
		long sId = buffer1.getLong();					// sId
		String sessionId = primitiveResolver.resolveString(buffer1.getLong());			// sessionId
		String ip = primitiveResolver.resolveString(buffer1.getLong());					// ip
		String referrer = primitiveResolver.resolveString(buffer1.getLong());			// referrer
		String applicationId = primitiveResolver.resolveString(buffer1.getLong());			// applicationId
		int apdexThreshold = buffer1.getInt();			// apdexThreshold
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(buffer1.getInt());
		long startTime = buffer1.getLong();				// startTime
		int numPageViews = buffer1.getInt();			// numPageViews
		int numPageViewsAndActions = buffer1.getInt();	// numPageViewsAndActions
		int apdexSatisfied = buffer1.getInt();			// apdexSatisfied
		int apdexTolerating = buffer1.getInt();			// apdexTolerating
		int apdexFrustrated = buffer1.getInt();			// apdexFrustrated
		long lastModified = buffer1.getLong();			// lastModified
		int numBrowserErrors = buffer1.getInt();		// numBrowserErrors
		int failedActions = buffer1.getInt();			// failedActions

		boolean _apdexFrustratedDueToError = buffer1.getBoolean();	// apdexFrustratedDueToError
		byte flags = buffer1.get();						// flags

		// Starts as null so that a failed lookup leaves the visit without a user name instead of
		// aborting the restore.
		String userName=null;
		try {
			userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
		} catch (java.io.IOException e) {
			// The warning carries the visit id and session reference so the damaged record can be
			// located. The catch only covers the code inside this try.
			logger.warning("Unable to restore username of visit " + sId + " from session " + primitiveResolver.getSessionReference() + ": " + e.getMessage()); //$NON-NLS-1$
		}

		float weight = buffer1.getFloat(); 				// weight
		byte typeByte = buffer1.get(); 					// user action type byte

		// Read outside the try so the buffer moves past the reference even when its resolution
		// fails below.
		long visitTransactionsId  = buffer1.getLong();
		// Remains null when resolution fails, and that null is what gets passed to
		// setBusinessTransactionData.
		List visitTransactions = null;
		try {
			visitTransactions = primitiveResolver.resolveBusinessTransactionData(visitTransactionsId);
		} catch (java.io.IOException e) {
			logger.warning("Unable to restore the business transactions of visit " + sId + " from session " + primitiveResolver.getSessionReference() + ": " + e.getMessage()); //$NON-NLS-1$
		}

		Application appDO = primitiveResolver.resolveUEMApplication(applicationId, false); 
		if(appDO == null) {
			appDO = Application.createDefault();
		}
		ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
		if(requestUEMConfig == null) {
			requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if(requestUEMConfig == null) {
			requestUEMConfig = ApplicationUEMConfiguration.createDefault();
		}

		VisitStore visitStore = primitiveResolver.getVisitStore();
		VisitInterface visit = Visit.createVisit(sId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
				startTime, ip, clientLocation, referrer, weight, visitStore);
		entry.setVisit(visit);

		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);

		ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
		apdexC.setCountSatisified(apdexSatisfied);
		apdexC.setCountTolerating(apdexTolerating);
		apdexC.setCountFrustrating(apdexFrustrated);
		apdexC.setFrustratedDueToError(_apdexFrustratedDueToError);
		visit.setApdexCalculator(apdexC);

		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(failedActions);

		visit.setFlags(flags);
		visit.setUsername(userName);
		visit.setExperienceZone(Zone.fromOrdinalSave(typeByte));
		
		// Receives either the resolved list or null from the catch above.
		visit.setBusinessTransactionData(visitTransactions);

		if(!visit.isFinished()) {
			// for previously active visits, we need to add a link to the session storage
			long physicalOffset = startPos - 24L;
			Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
		}

	}
	
	/**
	 * Restores the layout that records the visit type and branches to build browser or
	 * native-mobile meta information. This layout has no referrer, and the weight is stored only
	 * inside the browser branch. User name and transaction resolution failures are logged, not
	 * thrown.
	 */
	private void restoreVisitByType(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver) 
			throws IOException {
	
	long startPos = bufferDispenser.getPosition();
    // 163 bytes: 99 bytes of fixed fields through the type int, 56 bytes for either meta branch,
    // and the 8-byte transaction reference.
    ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(163);

		// visit data
		long sId = buffer1.getLong();					// sId
		String sessionId = primitiveResolver.resolveString(buffer1.getLong());			// sessionId
		String ip = primitiveResolver.resolveString(buffer1.getLong());					// ip
		// Unlike the other layouts, no referrer reference sits between the address and the
		// application id.
		String applicationId = primitiveResolver.resolveString(buffer1.getLong());			// applicationId
		int apdexThreshold = buffer1.getInt();			// apdexThreshold
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(buffer1.getInt());
		long startTime = buffer1.getLong();				// startTime
		int numPageViews = buffer1.getInt();			// numPageViews
		int numPageViewsAndActions = buffer1.getInt();	// numPageViewsAndActions
		int apdexSatisfied = buffer1.getInt();			// apdexSatisfied
		int apdexTolerating = buffer1.getInt();			// apdexTolerating
		int apdexFrustrated = buffer1.getInt();			// apdexFrustrated
		long lastModified = buffer1.getLong();			// lastModified
		int numBrowserErrors = buffer1.getInt();		// numBrowserErrors
		int failedActions = buffer1.getInt();			// failedActions

		boolean _apdexFrustratedDueToError = buffer1.getBoolean();	// apdexFrustratedDueToError
		byte flags = buffer1.get();						// flags

		String userName=null;
		try {
		userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
		} catch (java.io.IOException e) {
			logger.warning("Unable to restore username of visit " + sId + " from session " + primitiveResolver.getSessionReference() + ": " + e.getMessage()); //$NON-NLS-1$
		}

		byte typeByte = buffer1.get(); 					// user action type byte

		// The type is stored as an int ordinal and decides which meta fields follow in the buffer.
		VisitMetaInfoInterface.VisitType type = VisitMetaInfoInterface.VisitType.fromOrdinal(buffer1.getInt());
		// Stays null for any type other than the two handled cases, and is passed to createVisit
		// as it is.
		AbstractVisitMetaInfo result = null;
		// Assigned only in the browser branch. The mobile meta object is built without a weight.
		float weight;
		
		switch (type) {
			// Browser branch: the weight and a user agent string reference are read, and the meta
			// object is built from them.
			case BROWSER:
				weight = buffer1.getFloat(); 				// weight
				String userAgentDisplayString = primitiveResolver.resolveString(buffer1.getLong());		// browser
				
				result = new BrowserVisitMetaInfo(userAgentDisplayString, weight);
				
			  // These skipped reads bring the browser branch to 56 bytes (4+8+4+5×8), the same as
			  // the seven references of the mobile branch. This keeps the transaction reference at
			  // the same place for both types.
			  buffer1.getFloat();		// unused
			  buffer1.getLong();		// unused
			  buffer1.getLong();		// unused
			  buffer1.getLong();		// unused
			  buffer1.getLong();		// unused
			  buffer1.getLong();		// unused
			  
			  break;
		  	// Mobile branch: seven string references, each 8 bytes, describe the device, operating
		  	// system and app.
		  	case NATIVE_MOBILE:
		    String manufacturer = primitiveResolver.resolveString(buffer1.getLong());		// manufacturer
		    String deviceName = primitiveResolver.resolveString(buffer1.getLong());		// deviceName
		    String osName = primitiveResolver.resolveString(buffer1.getLong());		// osName
		    String osVersion = primitiveResolver.resolveString(buffer1.getLong());		// osVersion
		    String mobileAppId = primitiveResolver.resolveString(buffer1.getLong());		// mobileAppId
		    String mobileAppVersion = primitiveResolver.resolveString(buffer1.getLong());		// mobileAppVersion
		    String mobileAdkVersion = primitiveResolver.resolveString(buffer1.getLong());		// mobileAdkVersion
		    
		    // Values the record does not carry are filled with empty strings, -1.0F, null and
		    // false.
		    result = new MobileVisitMetaInfo(osVersion, osName, "", deviceName, manufacturer, //$NON-NLS-1$
		    		mobileAppId, mobileAppVersion, "", "", //$NON-NLS-1$ //$NON-NLS-2$
		    		"", mobileAdkVersion, "", -1.0F, null, "", "", false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		    break;
		  	// Any other visit type reads nothing further here and leaves result null.
		  	default: break;
		}
		
		// Read immediately after the type-specific block, so the two branches above must keep
		// consuming the same number of bytes.
		long visitTransactionsId  = buffer1.getLong();
		List visitTransactions = null;
		try {
			visitTransactions = primitiveResolver.resolveBusinessTransactionData(visitTransactionsId);
		} catch (java.io.IOException e) {
			logger.warning("Unable to restore the business transactions of visit " + sId + " from session " + primitiveResolver.getSessionReference() + ": " + e.getMessage()); //$NON-NLS-1$
		}
		
		// The second argument is true only for native mobile visits, so the application lookup is
		// told which kind of visit it serves.
		Application appDO = primitiveResolver.resolveUEMApplication(applicationId, type == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE); 
		if(appDO == null) {
			appDO = Application.createDefault();
		}
		ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
		if(requestUEMConfig == null) {
			requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if(requestUEMConfig == null) {
			requestUEMConfig = ApplicationUEMConfiguration.createDefault();
		}

		VisitStore visitStore = primitiveResolver.getVisitStore();
		// This createVisit overload takes the meta information in place of the referrer and weight
		// used by the other layouts.
		VisitInterface visit = Visit.createVisit(sId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
				startTime, ip, clientLocation, visitStore, result);
		entry.setVisit(visit);
		
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);

		ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
		apdexC.setCountSatisified(apdexSatisfied);
		apdexC.setCountTolerating(apdexTolerating);
		apdexC.setCountFrustrating(apdexFrustrated);
		apdexC.setFrustratedDueToError(_apdexFrustratedDueToError);
		visit.setApdexCalculator(apdexC);

		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(failedActions);

		visit.setFlags(flags);
		visit.setUsername(userName);
		visit.setExperienceZone(Zone.fromOrdinalSave(typeByte));

		visit.setBusinessTransactionData(visitTransactions);
		
		// Visits that are not finished are linked to their record with the same start-minus-24
		// physical offset, mapped to a logical offset.
		if(!visit.isFinished()) {
			// for previously active visits, we need to add a link to the session storage
			long physicalOffset = startPos - 24L;
			Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
		}

	}
}

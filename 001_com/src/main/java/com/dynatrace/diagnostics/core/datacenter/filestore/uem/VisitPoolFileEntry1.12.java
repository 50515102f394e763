package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.serapi.IncorrectSessionPositionException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.AbstractVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.BrowserVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ClientLocation;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.MobileVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.measure.GpsLocation;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetricsInterface;
import com.dynatrace.diagnostics.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mortbay.util.ajax.JSON;

/**
 * Reads and writes visit entries of the visit pool file.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {
	
	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());
	
	/**
	 * Shared by all instances to throttle the invalid business transaction warning.
	 */
	private static final AtomicLong sequenceCounter = new AtomicLong();
			
	/**
	 * Reads the core fields, then the end timestamp that follows them.
	 */
	private ReadableBufferInterface readVisitEnd(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readVisitCoreWithoutEnd(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();
		final long end = rbi.getLong();
		visit.setEnd(end);
		return rbi;
	}

	/**
	 * Each read method below first calls the previous layer and then reads the fields stored after
	 * it, all from the one buffer returned here. Their call order must match the stored layout
	 * field by field.
	 */
	private ReadableBufferInterface readVisitCore(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final long position = bdi.getPosition();
		final ReadableBufferInterface rbi = (ReadableBufferInterface) bdi.getBuffer();
		final long visitIdPositionStart = rbi.getLong();
		final String sessionId = fspri.resolveVisitString(rbi.getLong());
		final String clientIP = fspri.resolveVisitString(rbi.getLong());
		final String applicationName = fspri.resolveVisitString(rbi.getLong());
		final int apdexThresholdSatisfied = rbi.getInt();
		final ClientLocationInterface clientLocation = fspri.resolveVisitClientLocation(rbi.getInt());
		final long start = rbi.getLong();
		final int numPageViews = rbi.getInt();
		final int numPageViewsAndOnlyWaitActions = rbi.getInt();
		final int apdexNumSatisfied = rbi.getInt();
		final int apdexNumTolerating = rbi.getInt();
		final int apdexNumFrustrating = rbi.getInt();
		final long lastModified = rbi.getLong();
		final int numBrowserErrors = rbi.getInt();
		final int numFailedActions = rbi.getInt();
		final boolean apdexFrustratedDueToError = rbi.getBoolean();
		final boolean frustratedDueToCrash = rbi.getBoolean();
		final byte flags = rbi.get();
		String username = null;
		try {
			// The reference is taken from the buffer before it is resolved, so a failed lookup
			// still leaves the buffer at the next field. The visit then keeps a null username; the
			// assert fires only when assertions are enabled, otherwise a warning is logged.
			username = fspri.resolveConfidentialVisitString(rbi.getLong());
		} catch (final IOException e) {
			assert false : "Unable to restore username of visit " + visitIdPositionStart + " from session "
					+ fspri.getSessionReference() + ": " + e.getMessage();
			logger.warning("Unable to restore username of visit " + visitIdPositionStart + " from session "
					+ fspri.getSessionReference() + ": " + e.getMessage());
		}
		final byte experienceZoneOrdinal = rbi.get();
		final int audioStreams = rbi.getInt();
		final int videoStreams = rbi.getInt();
		final List convertedByMeasures = readConvertedMeasures(fspri, rbi);
		final int visitType = rbi.getInt();
		final VisitMetaInfoInterface.VisitType type = VisitMetaInfoInterface.VisitType.fromOrdinal(visitType);
		AbstractVisitMetaInfo visitMetaInfo = null;
		float clientTimeOffset = 0;
		// Only browser and native mobile visits carry type-specific fields. Any other type reads
		// none and leaves the meta info null.
		switch (type) {
			case BROWSER:
				clientTimeOffset = rbi.getFloat();
				final String browserName = fspri.resolveVisitString(rbi.getLong());
				final String browserVersion = fspri.resolveVisitString(rbi.getLong());
				final String browserProduct = fspri.resolveVisitString(rbi.getLong());
				visitMetaInfo = new BrowserVisitMetaInfo(browserName, clientTimeOffset, browserVersion, browserProduct);
				// skip the remaining stored browser fields, they are not restored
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
				clientTimeOffset = rbi.getFloat();
				final String mobileDeviceId = fspri.resolveVisitString(rbi.getLong());
				final String applicationVersion = fspri.resolveVisitString(rbi.getLong());
				final String applicationId = fspri.resolveVisitString(rbi.getLong());
				final String deviceName = fspri.resolveVisitString(rbi.getLong());
				final String deviceOs = fspri.resolveVisitString(rbi.getLong());
				final String deviceOsVersion = fspri.resolveVisitString(rbi.getLong());
				final String applicationName_2 = fspri.resolveVisitString(rbi.getLong());
				final String deviceModel = fspri.resolveVisitString(rbi.getLong());
				final String connectionTyoe = fspri.resolveVisitString(rbi.getLong());
				final String connectionQuality = fspri.resolveVisitString(rbi.getLong());
				final String currentConnectionType = fspri.resolveVisitString(rbi.getLong());
				final String carrier = fspri.resolveVisitString(rbi.getLong());
				final String gpsLocation = fspri.resolveVisitString(rbi.getLong());
				final String clientIPAddress = fspri.resolveVisitString(rbi.getLong());
				final String userAgent = fspri.resolveVisitString(rbi.getLong());
				final boolean isSynthetic = rbi.getBoolean();
				visitMetaInfo = new MobileVisitMetaInfo(deviceName, applicationId, deviceOs, applicationVersion, mobileDeviceId, deviceOsVersion, applicationName_2, connectionTyoe, connectionQuality, currentConnectionType, deviceModel, carrier, clientTimeOffset, GpsLocation.locationFromString(gpsLocation), clientIPAddress, userAgent, isSynthetic, false);
				break;
		}
		
		List businessTransactionData = null;
		// Business transaction data is resolved only when the entry has a meta index, and that
		// index must carry the visit ID just read.
		if (erdo.getVisitMetaIndex() != null) {
			assert erdo.getVisitMetaIndex().getVisitID() == visitIdPositionStart;
			final long bwp = erdo.getVisitMetaIndex().visitBtWritePos;
			try {
				businessTransactionData = fspri.resolveBusinessTransactionData(bwp);
			} catch (IncorrectSessionPositionException e) {
				// An invalid reference is logged with throttling through the shared
				// sequenceCounter, and the visit keeps null business transaction data.
				LogUtil.logThrottledErrorMessage(logger, Level.WARNING, sequenceCounter, "ignoring invalid bt-data reference: " + e.getMessage() + " at position " + e.getFilePosition() + " in file " + e.getSessionFileName() + " of session " + e.getSessionReference(), e);
			} catch (IOException e) {
				// Other read failures trip the assert when assertions are enabled; otherwise they
				// are logged and the data stays null.
				assert false : "Unable to restore the business transactions of visit " + visitIdPositionStart + " from session "
						+ fspri.getSessionReference() + ": " + e.getMessage();
				logger.warning("Unable to restore the business transactions of visit " + visitIdPositionStart + " from session "
						+ fspri.getSessionReference() + ": " + e.getMessage());
			}
		}
		
		// Mobile visits are looked up as mobile applications. An unknown name falls back to the
		// default application.
		Application app = fspri.resolveUEMApplication(applicationName, type == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE);
		if (app == null) {
			 app = Application.createDefault();
		}
		
		// The configuration falls back from the application's own, to the resolver's default, to a
		// built-in default.
		ApplicationUEMConfiguration uemConfig = app.getAppUEMConfig();
		if (uemConfig == null) {
			uemConfig = fspri.resolveDefaultUEMConfig();
		}
		if (uemConfig == null) {
			uemConfig = ApplicationUEMConfiguration.createDefault();
		}
		
		final VisitStore visitStore = fspri.getVisitStore();

		// The visit is attached to the entry here so the wrapping readers can reach it through
		// erdo.getVisit().
		final VisitInterface visit = Visit.createVisit(visitIdPositionStart, erdo.getApplicationSystemSequenceNumber(), sessionId, app, uemConfig, start, clientIP, clientLocation, visitStore, visitMetaInfo);
		visit.setOriginsFromStoredSession(true);
		erdo.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndOnlyWaitActions);
		final ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThresholdSatisfied);
		apdexCalculator.setCountSatisified(apdexNumSatisfied);
		apdexCalculator.setCountTolerating(apdexNumTolerating);
		apdexCalculator.setCountFrustrating(apdexNumFrustrating);
		apdexCalculator.setFrustratedDueToError(apdexFrustratedDueToError);
		apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
		visit.setApdexCalculator(apdexCalculator);
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		visit.setAudioStreamCount(audioStreams);
		visit.setVideoStreamCount(videoStreams);
		visit.setConvertedByMeasures(convertedByMeasures);
		visit.setBusinessTransactionData(businessTransactionData);
		// isFinished is evaluated here, before the stored end timestamp is applied below.
		if (!visit.isFinished()) {
			// position was taken before the buffer was fetched, so it marks the start of this
			// entry. The offset is recorded only for visits that are not yet finished.
			final Integer offset = physicalToLogicalOffset(position - 24); 
			visit.addSessionStorageData(fspri.getSessionReference(), offset);
		}
		// The end timestamp is the last field of this layout. It comes after the type-specific
		// block.
		final long end = rbi.getLong();
		visit.setEnd(end);		

		return rbi;
	}

	/**
	 * Adds the crashed flag stored after the end timestamp.
	 */
	private ReadableBufferInterface readCrashed(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readVisitCore(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();
		visit.setCrashed(rbi.getBoolean());
		return rbi;
	}
	
	private ReadableBufferInterface readExperienceZoneReason(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readCrashed(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();
		final VisitZoneReason reason = VisitZoneReason.fromOrdinalSave(rbi.get());
		visit.setExperienceZoneReason(reason);
		return rbi;
	}

	private ReadableBufferInterface readLandingAndExitPages(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readExperienceZoneReason(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();
		final String landingPage = fspri.resolveVisitString(rbi.getLong());
		final String exitPage = fspri.resolveVisitString(rbi.getLong());
		final long landingPageTagId = rbi.getLong();
		final long exitPageTagId = rbi.getLong();
		final boolean isActionGroupLandingPage = rbi.getBoolean();
		final boolean isActionGroupExitPage = rbi.getBoolean();
		// The entry stores no page times, so the landing page is dated at the visit start and the
		// exit page at Long.MAX_VALUE.
		visit.updateLandingPage(visit.getStart(), landingPage, landingPageTagId, isActionGroupLandingPage);
		visit.updateExitPage(Long.MAX_VALUE, exitPage, exitPageTagId, isActionGroupExitPage);
		return rbi;
	}
	
	private ReadableBufferInterface readVisitTags(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readLandingAndExitPages(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();

		Map<StaticMeasureKey, String> visitTags = new HashMap<StaticMeasureKey, String>(1);
		try {
			// The tags are stored as one JSON array string. Its reference is consumed before
			// parsing, so a parse failure still leaves the buffer aligned.
			Object parsedObjects[] = (Object[]) JSON.parse(fspri.resolveString(rbi.getLong()));

			for (Object parsedObject : parsedObjects) {
				// Elements that are not maps or that lack a tagValue are skipped. A repeated key
				// keeps the last value.
				if (parsedObject instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> props = (Map<String, Object>) parsedObject;
					String value = (String) props.get("tagValue");
					if (value != null)
						visitTags.put(StaticMeasureKey.fromPropertyMap(props), value);
				}
			}
		} catch (final Exception e) {
			// Any failure, including a result that is not an array, leaves the visit with an empty
			// tag map instead of aborting the read.
			logger.log(Level.SEVERE, "Could not restore StaticMeasureKeys & values for visit tags! ", e);
		}
		visit.setVisitTags(visitTags);

		return rbi;
	}
	
	private ReadableBufferInterface readSynthetic(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readVisitTags(erdo, bdi, fspri);

		// Always consumed to keep alignment, but applied only when the visit has mobile meta info.
		// It replaces the synthetic flag read with the mobile block.
		final boolean isSynthetic = rbi.getBoolean();
		
		final VisitInterface visit = erdo.getVisit();
		MobileVisitMetaInfoInterface viti = visit.getMobileVisitMetaInfo();
		if (viti != null) {
			viti.setSynthetic(isSynthetic);
		}

		return rbi;
	}

	private ReadableBufferInterface readFrustrationCounts(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readSynthetic(erdo, bdi, fspri);

		// All seven counts are read even when the visit has no metrics object, so the following
		// fields stay aligned.
		final int errorsServer = rbi.getInt();
		final int errorsClient = rbi.getInt();
		final int frustratedCdn = rbi.getInt();
		final int frustratedServer = rbi.getInt();
		final int frustratedNetwork = rbi.getInt();
		final int frustratedFirstParty = rbi.getInt();
		final int frustratedThirdParty = rbi.getInt();
		
		final VisitInterface visit = erdo.getVisit();
		final VisitMetricsInterface metrics = visit.getVisitMetrics();
		if (metrics != null) {
			metrics.setServerSideErrors(errorsServer);
			metrics.setClientSideErrors(errorsClient);
			metrics.setFrustratingHighCdnCount(frustratedCdn);
			metrics.setFrustratingHighServerCount(frustratedServer);
			metrics.setFrustratingHighNetworkCount(frustratedNetwork);
			metrics.setFrustratingHighFirstPartyCount(frustratedFirstParty);
			metrics.setFrustratingHighThirdPartyCount(frustratedThirdParty);
		}
		
		return rbi;
	}

	private ReadableBufferInterface readToleratingCounts(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readFrustrationCounts(erdo, bdi, fspri);

		// As with the frustration counts, these seven ints are consumed whether or not metrics
		// exist.
		final int toleratingSlowActions = rbi.getInt();
		final int frustratingSlowActions = rbi.getInt();
		final int toleratingCdn = rbi.getInt();
		final int toleratingServer = rbi.getInt();
		final int toleratingNetwork = rbi.getInt();
		final int toleratingFirstParty = rbi.getInt();
		final int toleratingThirdParty = rbi.getInt();
		
		final VisitInterface visit = erdo.getVisit();
		final VisitMetricsInterface metrics = visit.getVisitMetrics();
		if (metrics != null) {
			metrics.setToleratingSlowActions(toleratingSlowActions);
			metrics.setFrustratingSlowActions(frustratingSlowActions);
			metrics.setToleratingHighCdnCount(toleratingCdn);
			metrics.setToleratingHighServerCount(toleratingServer);
			metrics.setToleratingHighNetworkCount(toleratingNetwork);
			metrics.setToleratingHighFirstPartyCount(toleratingFirstParty);
			metrics.setToleratingHighThirdPartyCount(toleratingThirdParty);
		}
		
		return rbi;
	}
	
	private ReadableBufferInterface readEndReason(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readToleratingCounts(erdo, bdi, fspri);

		// The end reason is the last field of the full layout.
		final byte endReasonOrdinal = rbi.get();
		final VisitInterface.VisitEndReason endReason = VisitInterface.VisitEndReason.fromOrdinalSave(endReasonOrdinal);
		final VisitInterface visit = erdo.getVisit();
		visit.setEndReason(endReason);
		return rbi;
	}
	
	
	/**
	 * Writes the fixed leading block of a visit entry in the order readVisitBase expects. Each
	 * following write method calls the one before it and then appends its own fields.
	 */
	private void writeVisitCore(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		int minorVersionSize = getEffectiveMinorVersion() >= 1 ? 1 : 0;
		
		// Reserves exactly the bytes written below: five longs (40), the threshold int (4), start
		// (8), five counts (20), lastModified (8), two error counts (8) and the boolean (1) make
		// 89. One flags byte is added when the minor version is at least 1, giving 90.
		final WriteableBufferInterface wbi = (WriteableBufferInterface) bdi.nextBuffer(89 + minorVersionSize); 
		final VisitInterface visit = erdo.getVisit();
		wbi.putLong(visit.getVisitID());
		wbi.putLong(fspei.emitString(visit.getSessionId()));
		wbi.putLong(fspei.emitString(visit.getClientIP()));
		wbi.putLong(0); // unused slot, always written as 0
		wbi.putLong(fspei.emitString(visit.getApplication().getName()));
		final ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		wbi.putInt(apdexCalculator.getThresholdSatisfied());
		wbi.putLong(visit.getStart());
		wbi.putInt(visit.getNumPageViews());
		wbi.putInt(visit.getNumPageViewsAndActions());
		wbi.putInt(apdexCalculator.getCountSatisified());
		wbi.putInt(apdexCalculator.getCountTolerating());
		wbi.putInt(apdexCalculator.getCountFrustrating());
		wbi.putLong(visit.getLastModified());
		wbi.putInt(visit.getNumBrowserErrors());
		wbi.putInt(visit.getNumFailedActions());
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError());
		// Must use the same minor-version test as the size reserved above and as readVisitBase, so
		// writer and reader agree on whether the flags byte exists.
		if (getEffectiveMinorVersion() >= 1) {
			wbi.put(visit.getFlags());			
		}
	}
	
	private void writeUsername(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitCore(erdo, bdi, fspei);
		// The username is stored as an 8-byte string reference right after the core block.
		final WriteableBufferInterface wbi = (WriteableBufferInterface) bdi.nextBuffer(8);
		final VisitInterface visit = erdo.getVisit();
		wbi.putLong(fspei.emitString(visit.getUsername()));		
	}
	
	
	private void writeBandwidth(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeUsername(erdo, bdi, fspei);
		final WriteableBufferInterface wbi = (WriteableBufferInterface) bdi.nextBuffer(4);
		final VisitInterface visit = erdo.getVisit();
		// Bandwidth is stored as a 4-byte float.
		wbi.putFloat(visit.getBandwidth().getBandwidth());
	}

	private void writeExperienceZone(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeBandwidth(erdo, bdi, fspei);
		final WriteableBufferInterface wbi = (WriteableBufferInterface) bdi.nextBuffer(4);
		// The zone ordinal is stored here as a 4-byte int.
		wbi.putInt(erdo.getVisit().getExperienceZone().ordinal());
	}
	
	private void writeZeroedMetrics(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeExperienceZone(erdo, bdi, fspei);
		// 6*8 = 48 bytes: two longs and four doubles, 8 bytes each, all written as zero.
		final WriteableBufferInterface wbi = (WriteableBufferInterface) bdi.nextBuffer(6*8);
		wbi.putLong(0);
		wbi.putDouble(0);
		wbi.putDouble(0);
		wbi.putLong(0);
		wbi.putDouble(0);
		wbi.putDouble(0);
	}

	
	private VisitEntry readVisitBase(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		int minorVersionSize = getEffectiveMinorVersion() >= 1 ? 1 : 0;
		final long position = bdi.getPosition();
		// Must reserve the same 89 or 90 bytes that writeVisitCore emits for the same minor
		// version, or every later field is read from the wrong offset.
		final ReadableBufferInterface rbi = (ReadableBufferInterface) bdi.nextBuffer(89 + minorVersionSize); 
		final long visitIdLong = rbi.getLong();
		final String sessionId = fspri.resolveString(rbi.getLong());
		final String clientIP = fspri.resolveString(rbi.getLong());
		final String userAgent = fspri.resolveString(rbi.getLong());
		final String applicationName = fspri.resolveString(rbi.getLong());
		final int apdexThresholdSatisfied = rbi.getInt();
		final long start = rbi.getLong();
		// The application is always looked up as non-mobile here.
		Application app = fspri.resolveUEMApplication(applicationName, false);
		if (app == null) {
			 app = Application.createDefault();
		}
		
		ApplicationUEMConfiguration uemConfig = app.getAppUEMConfig();
		if (uemConfig == null) {
			uemConfig = fspri.resolveDefaultUEMConfig();
		}
		if (uemConfig == null) {
			uemConfig = ApplicationUEMConfiguration.createDefault();
		}
		final VisitStore visitStore = fspri.getVisitStore();
		// The client location is derived from the IP address instead of being read from the entry.
		final VisitInterface visit = Visit.createVisit(visitIdLong, erdo.getApplicationSystemSequenceNumber(), sessionId, app, uemConfig, start, clientIP, ClientLocation.createFromIpAddress(clientIP), userAgent, visitStore);
		erdo.setVisit(visit);
		visit.setNumPageViews(rbi.getInt());
		visit.setNumPageViewsAndActions(rbi.getInt());
		final ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThresholdSatisfied);
		apdexCalculator.setCountSatisified(rbi.getInt());
		apdexCalculator.setCountTolerating(rbi.getInt());
		apdexCalculator.setCountFrustrating(rbi.getInt());
		visit.setApdexCalculator(apdexCalculator);
		visit.setLastModified(rbi.getLong());
		visit.setNumBrowserErrors(rbi.getInt());
		visit.setNumFailedActions(rbi.getInt());
		apdexCalculator.setFrustratedDueToError(rbi.getBoolean());
		if (getEffectiveMinorVersion() >= 1) {
			visit.setFlags(rbi.get());
		}
		
		if (!visit.isFinished()) {
			// Same derivation as in readVisitCore: the position captured before reading, less 24,
			// converted to a logical offset, and recorded only for unfinished visits.
			final Integer offset = physicalToLogicalOffset(position - 24); 
			visit.addSessionStorageData(fspri.getSessionReference(), offset);
		}
		
		return erdo;
	}
	
	/**
	 * Reads the base block followed by the 8-byte username reference.
	 */
	private void readVisitWithUsername(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri, final DeserializationOptions options) throws IOException {
		readVisitBase(erdo, bdi, fspri);
		final ReadableBufferInterface rbi1 = (ReadableBufferInterface) bdi.nextBuffer(8);
		final VisitInterface visit = erdo.getVisit();
		final String username = fspri.resolveString(rbi1.getLong());
		visit.setUsername(username);
	}

	
	
}

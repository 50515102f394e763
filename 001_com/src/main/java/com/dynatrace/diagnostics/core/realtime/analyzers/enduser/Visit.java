/*
 * Accumulates the state of one user visit as its actions arrive and exposes it through the visit,
 * metadata, id and storage-location interfaces. update() merges each action's timing and meta info
 * and bumps counters by attachment kind. updateUserExperience() feeds the Apdex calculator and
 * re-derives the experience zone, and handleMeasures() stores path measures, detects conversions
 * and looks up username, tags and version, then clears the analyzing flag. The time fields start,
 * lastModified, end and lastActionStartDate drive duration, timeout, landing/exit page selection
 * and license counting. Most counters are guarded by the instance monitor, while conversions,
 * business transaction data and processing contexts each use their own lock.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.BTInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExtendedStatCounter2;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.DateFormatFactory;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneWithReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.server.shared.rta.VisitActionMeasureFinder;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.SessionLocationProvider;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.visit.VisitContinuousIntegration;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdProvider;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.types.visit.VisitMetricsInterface;
import com.dynatrace.diagnostics.types.visit.VisitStoreInterface;
import com.dynatrace.diagnostics.util.collections.MapEntryList;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.logging.LogHelper;
import com.dynatrace.diagnostics.util.serializer.Confidential;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * Holds the details of a single visit.
 */
public class Visit implements SessionLocationProvider, VisitIdProvider, VisitInterface, VisitMetadataProvider, Cloneable {

	/**
	 * Chooses how a VisitMeasureAggregator reduces its samples to one per-visit value: CNT reports
	 * how many samples were added and AVG reports their mean.
	 */
	private enum WrapperType {
		CNT, AVG;
	};

	/**
	 * Collects every per-action sample of one visit measure and reduces it to a single value. For
	 * example, Action Duration samples 100, 200 and 300 with AVG yield one sample of 200, and
	 * three Action Count samples of 1 with CNT yield one sample of 3.
	 */
	private static class VisitMeasureAggregator {
		private final StatCounter counter = new StatCounter();
		private final WrapperType type;

		public VisitMeasureAggregator(WrapperType type) {
			this.type = type;
		}

		public void addSample(double value) {
			counter.add(value);
		}

		/**
		 * Returns a fresh counter holding exactly one sample, so downstream consumers see a single
		 * value per visit no matter how many actions contributed; the internal counter is left
		 * unchanged.
		 */
		public StatCounter toStatCounter() {
			StatCounter statCounter = new StatCounter();

			switch (type) {
			case CNT:
				statCounter.add(counter.getCount());
				break;
			case AVG:
				statCounter.add(counter.getAvg());
				break;
			}

			return statCounter;
		}
	};

	/** Time after which an unfinished visit is considered to be unintentionally in progress */
	private static final int IN_PROGRESS_TIMEOUT_MILLIS = 120000;

	/**
	 * Flag that indicates whether Dynatrace synthetic visits should be included in license relevant visits.
	 */
	static final boolean includeGomezSyntheticVisits = Boolean.getBoolean("com.dynatrace.diagnostics.includeGomezSyntheticVisitsInLicense");

	/** Default value for {@link #VISIT_SPLIT_INTERVAL_FOR_LICENSING}: 60 minutes */
	public final static int VISIT_SPLIT_INTERVAL_FOR_LICENSING_DEFAULT = 3600 * 1000;

	/**
	 * Interval after which a session is split for the purpose of aggregating monthly licenses. A visit with duration 20 minutes would be normally counted as one license consumption, but after
	 * {@link #VISIT_SPLIT_INTERVAL_FOR_LICENSING_DEFAULT} '60 minutes' a session splits at the next action, therefore after 60 minutes a visit is counted for 2 licenses.
	 */
	public static int VISIT_SPLIT_INTERVAL_FOR_LICENSING = VISIT_SPLIT_INTERVAL_FOR_LICENSING_DEFAULT;

	/**
	 * Sole basis of equals() and hashCode(), so two Visit objects with the same id are treated as
	 * the same visit in hash-based collections.
	 */
	private final long visitId;

	/**
	 * String uniquely identifying this visit
	 */
	private final String sessionId;

	/**
	 * Time when the visit started.
	 */
	private long start;

	/**
	 * Time the visit was last in activity.
	 */
	private long lastModified;

	/**
	 * Time when the visit was regularly finished
	 */
	private long end;

	/**
	 * Time when the latest action of this Visit was started.
	 */
	private long lastActionStartDate;

	/**
	 * Marked as a confidential string for the serializer; it is set once at construction and only
	 * read afterwards.
	 */
	@Confidential(Confidential.Kind.String)
	private final String clientIp;

	/**
	 * May be null; for native mobile visits updateGpsBasedLocation() replaces it with a location
	 * derived from the GPS data until a city has been calculated.
	 */
	private ClientLocationInterface location;

	/**
	 * Null unless supplied at construction; update() then creates it from the first attachment it
	 * sees, so the first action decides the visit type.
	 */
	private VisitMetaInfoInterface metaInfo;

	/**
	 * Holds the page-views-and-actions count, the experience zone with its reason, and the
	 * slow-action, contribution and error counters filled by updateVisitMetrics().
	 */
	private final VisitMetricsInterface metrics;

	/**
	 * Counts only page-load actions, whereas the metrics' page-views-and-actions count is
	 * incremented for every update, whatever its attachment kind.
	 */
	private int pageViews;

	/**
	 * Reference to the application for which this Visit was captured
	 */
	private final Application application;

	/**
	 * Reference to the UEM configuration of the captured application
	 */
	private final ApplicationUEMConfiguration uemConfiguration;

	/**
	 * The Apdex calculator used to calculate the Apdex score for this visit
	 */
	private ApdexCalculator apdexCalculator;

	/**
	 * Sum of client error counts from action attachments, plus one per mobile error or crash
	 * action and one per severe info node.
	 */
	private int browserErrors;

	/**
	 * Set by setFrustratedDueToCrash() or setCrashed(); it is not read under the instance monitor.
	 */
	private boolean crashed = false;

	/**
	 * Numbers of failed actions
	 */
	private int failedActions;

	/**
	 * Numbers of video streams associated to this visit
	 */
	private int videoStreamCount = 0;

	/**
	 * Numbers of audio streams associated to this visit
	 */
	private int audioStreamCount = 0;

	/**
	 * Guards convertedByMeasures independently of the instance monitor, so conversion bookkeeping
	 * does not wait on synchronized visit updates.
	 */
	private final Object convertedLock = new Object();

	/**
	 * Measures by which this visit was converted
	 */
	private List<StaticMeasureKey> convertedByMeasures;

	/** Visitor name, looked up from the configured visitor name measure */
	@Confidential(Confidential.Kind.String)
	private String username = null;

	/**
	 * Constructed with this visit so it can read the visit's own state when updateUserExperience()
	 * asks it for the zone and reason.
	 */
	private final VisitExperienceZoneClassifier experienceZoneClassifier = new VisitExperienceZoneClassifier(this);

	/** Path measures of this visit */
	private final Map<UniqueMeasureIdentifierInterface, StatCounter> pathMeasures;

	/** Grouping path measures of this visit, keyed by their id */
	private final Map<String, Tuple<GroupingUniqueMeasureIdentifier, ExtendedStatCounter2>> pathGroupMeasures;

	/** Measures of the "Visits" metric group, aggregated per visit */
	private final Map<UniqueMeasureIdentifierInterface, VisitMeasureAggregator> visitMeasureAggregators;

	/**
	 * At most one context object per class key; every access synchronizes on this map itself
	 * rather than on the visit.
	 */
	private final Map<Class<?>, Object> processingContexts = new HashMap<>();

	/**
	 * Filled by updateVisitorAttributes() once per lookup key and replaced as a whole by
	 * setVisitTags().
	 */
	private Map<StaticMeasureKey, String> visitTags;

	private VisitContinuousIntegration continuousIntegration;

	/**
	 * Subclass of ConcurrentHashMap (initial capacity 4) whose put() is routed through
	 * putStorageLocations(), which throws NullPointerException for a null session reference before
	 * storing.
	 */
	private final Map<StoredSessionReference, SingleSessionVisitStorageLocations> storageLocationsBySession = new ConcurrentHashMap<StoredSessionReference, SingleSessionVisitStorageLocations>(4) {

		private static final long serialVersionUID = 1L;

		// Single entry point for inserts; Objects.requireNonNull rejects a null key before
		// delegating to the superclass put().
		public SingleSessionVisitStorageLocations putStorageLocations(StoredSessionReference ref, SingleSessionVisitStorageLocations loc) {
			return super.put(Objects.requireNonNull(ref), loc);
		}

		@Override
		public SingleSessionVisitStorageLocations put(StoredSessionReference key, SingleSessionVisitStorageLocations value) {
			return putStorageLocations(key, value);
		}

	};

	/**
	 * May be null; then getSystemId() yields null, conversions and attribute lookups find nothing,
	 * and registerAsStoredButUnfinishedVisit() only records the location.
	 */
	private final VisitStoreInterface visitStore;

	/**
	 * Bit set manipulated through FlagUtils with the FLAG_* indices: bit 0 finished, 1 converted,
	 * 2 incomplete, 3 ended.
	 */
	private byte flags = 0;

	/**
	 * Guards both btData and relatedBtData, separately from the instance monitor.
	 */
	private final Object btDataLock = new Object();

	/**
	 * The BusinessTransactionData related with this visit collected in user actions triggered by this visit. May be null.
	 */
	private List<BusinessTransactionData> btData;

	/**
	 * Keyed by BusinessTransactionKey, so data added later with the same config instance and
	 * splittings replaces the earlier entry.
	 */
	private Map<BusinessTransactionKey, BusinessTransactionData> relatedBtData;

	/**
	 * Checked by an assertion in getVisitRelatedBtDataStoragePosition(); set through
	 * setOriginsFromStoredSession().
	 */
	private boolean fromStoredSession = false;

	/**
	 * First pages in this visit. A mapping from measure to stat-counter with the aggregated values.
	 */
	private Map<UniqueMeasureIdentifierInterface, StatCounter> landingPageMeasurements;

	/**
	 * Last page in this visits. A mapping from measure to stat-counter with the aggregated value.
	 */
	private Map<UniqueMeasureIdentifierInterface, StatCounter> exitPageMeasurements;

	/**
	 * Number of licenses already attributed to this visit; 0 means the visit has not been counted
	 * yet, which checkLicenseRelevance() treats as the first-count case.
	 */
	private int consumedLicenses;
	/** Whether this visit is currently being analyzed. */
	private final AtomicBoolean analyzing = new AtomicBoolean(false);
	/** Page title of the exit page (i.e., the last page). */
	private String exitPageTitle;
	/** Page title of the landing page (i.e., the first page). */
	private String landingPageTitle;

	/**
	 * These four fields are written only by updateLandingPage() and updateExitPage() and default
	 * to false and 0 until then.
	 */
	private boolean landingPageFailed;
	private boolean exitPageFailed;
	private long landingPageResponseTime;
	private long exitPageResponseTime;

	/**
	 * Defaults to -1 but the constructor always overwrites it with the passed value.
	 */
	private int systemSequenceNumber = -1;

	/**
	 * Identity of business transaction data for deduplication: the config instance compared
	 * through hashCodeKey()/equalsKey() plus the contents of the splittings array.
	 */
	private static class BusinessTransactionKey {
		private final TransactionConfigInstance transactionConfigInstance;
		private final String[] splittings;

		public BusinessTransactionKey(BusinessTransactionData data) {
			assert data != null;
			this.transactionConfigInstance = data.getTransactionConfigInstance();
			this.splittings = data.getSplittings();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Arrays.hashCode hashes the array contents, so equal splittings in distinct arrays
			// give equal hashes; a null array contributes 0.
			result = prime * result + Arrays.hashCode(splittings);
			result = prime * result + ((transactionConfigInstance == null) ? 0 : transactionConfigInstance.hashCodeKey());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}

			BusinessTransactionKey other = (BusinessTransactionKey)obj;

			// Arrays.equals compares element by element, consistent with the content-based
			// hashCode above; two null arrays are equal.
			if (!Arrays.equals(splittings, other.splittings)) {
				return false;
			}
			// A null config instance equals only another null one, matching the 0 hash
			// contribution used for null.
			if (transactionConfigInstance == null) {
				if (other.transactionConfigInstance != null) {
					return false;
				}
			} else if (!transactionConfigInstance.equalsKey(other.transactionConfigInstance)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Starts as NONE and is changed only through setEndReason().
	 */
	private VisitEndReason endReason = VisitEndReason.NONE;

	/**
	 * Browser visit without a known bandwidth: delegates with apdexBandwidth -1 to the overload
	 * that builds the browser meta info.
	 */
	public static Visit createVisit(long visitId, int systemSequenceNumber, final String uniqueId, final Application application, final ApplicationUEMConfiguration uemConfiguration,
			final long startDate, String clientIp, ClientLocationInterface location, final String userAgent,
			VisitStoreInterface visitStore) {
		return createVisit(visitId, systemSequenceNumber, uniqueId, application, uemConfiguration, startDate, clientIp, location, userAgent, -1, visitStore);
	}

	/**
	 * Creates a new browser visit whose meta info is built from the given user agent and bandwidth.
	 */
	public static Visit createVisit(long visitId, int systemSequenceNumber, String sessionId, Application application, ApplicationUEMConfiguration uemConfiguration, long startDate,
			String clientIp, ClientLocationInterface location, String userAgent, float apdexBandwidth, VisitStoreInterface visitStore) {
		// Browser visits get their meta info here, at construction, instead of lazily from the
		// first attachment in update().
		BrowserVisitMetaInfo metaInfo = new BrowserVisitMetaInfo(userAgent, apdexBandwidth);

		return new Visit(visitId, systemSequenceNumber, sessionId, application, uemConfiguration, startDate, clientIp, location, visitStore, metaInfo);
	}

	public static Visit createVisit(long visitId, int systemSequenceNumber, String sessionId, Application application, ApplicationUEMConfiguration uemConfiguration, long startTime,
			String clientIp, ClientLocationInterface location, VisitStoreInterface visitStore, VisitMetaInfoInterface metaInfo) {
		return new Visit(visitId, systemSequenceNumber, sessionId, application, uemConfiguration, startTime, clientIp, location, visitStore, metaInfo);
	}

	public static Visit createVisit(long visitId, int systemSequenceNumber, String sessionId, Application application, ApplicationUEMConfiguration uemConfiguration, long startTime,
			String clientIp, ClientLocationInterface location, VisitStoreInterface visitStore, VisitMetaInfoInterface metaInfo, String tempUniqueId) {
		return new Visit(visitId, systemSequenceNumber, sessionId, application, uemConfiguration, startTime, clientIp, location, visitStore, metaInfo);
	}

	/**
	 * start, lastModified and end all begin at startTime, so a new visit has duration 0 and its
	 * inactive time is measured from its start.
	 */
	protected Visit(long visitId, int systemSequenceNumber, String sessionId, Application application, ApplicationUEMConfiguration uemConfiguration, long startTime, String clientIp,
			ClientLocationInterface location, VisitStoreInterface visitStore, VisitMetaInfoInterface metaInfo) {
		// Assertions run only when enabled; otherwise a null configuration passes here and
		// surfaces later where it is dereferenced.
		assert uemConfiguration != null : " UEMConfig for visit is null!";
		this.visitId = visitId;
		this.sessionId = sessionId;
		this.application = application;
		this.uemConfiguration = uemConfiguration;
		this.start = startTime;
		this.lastModified = startTime;
		this.end = startTime;
		this.clientIp = clientIp;
		this.pathMeasures = new HashMap<>();
		this.pathGroupMeasures = new HashMap<>();
		this.visitMeasureAggregators = new HashMap<>();

		/* initializing ApdexCalculator with a bandwidth class for the user agent unknown */
		this.apdexCalculator = new ApdexCalculator(Integer.MIN_VALUE);
		this.visitStore = visitStore;
		this.systemSequenceNumber = systemSequenceNumber;
		this.metaInfo = metaInfo;
		this.location = location;
		this.visitTags = new HashMap<>();
		this.metrics = new VisitMetrics();

		// Browser visits without an application version take the version of the sensor configuration
		if (this.uemConfiguration != null && this.metaInfo != null) {
			// Assumes the meta info reports a non-null version; a browser visit whose version is
			// "-" or empty takes the version from the sensor configuration instead.
			if (this.isBrowser() && (metaInfo.getApplicationVersion().equals("-") || metaInfo.getApplicationVersion().isEmpty())) {
				String sensorAppVersion = this.uemConfiguration.getSensorConfig().getAppVersion();
				this.metaInfo.setApplicationVersion(sensorAppVersion);
			}
		}
	}

	/** Postprocess mobile visits by calculating a city from gps location */
	public void updateGpsBasedLocation() {
		// Only native mobile visits use GPS; the city is computed once and skipped when the
		// location already has a calculated city.
		if (isMobileNative()) {
			if (this.location == null || !this.location.isCityCalculated()) {
				this.location = ClientLocation.updateOrCreatefromGpsLocation(this.location, this.getMobileVisitMetaInfo().getGpsLocation());
			}
		}
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Visit clone() {
		try {
			// Object.clone() makes a shallow copy, so the clone shares the maps, metrics, Apdex
			// calculator and locks with this visit.
			return (Visit)super.clone();
		} catch (CloneNotSupportedException e) {
			// impossible:
			throw new InternalError(e.getMessage());
		}
	}

	/**
	 * Updates this visit with the given action and the attachment of its node.
	 */
	public synchronized void update(final ProcessibleRootExecPath action, final ProcessibleExecPathNode actionNode, final AbstractEuNodeAttachment attachment, VisitActionMeasureFinder finder) {
		/* init MetaInfo */
		if (metaInfo == null) {
			// The first attachment decides which meta info implementation, and thus which visit
			// type, is created.
			metaInfo = VisitMetaInfoFactory.createVisitMetaInfo(attachment);

			assert metaInfo != null : "MetaInfo can not be generated for path: " + action.getTagInfo();
		}

		((VisitMetaInfo)metaInfo).update(attachment);
		updateGpsBasedLocation();

		// Timing is merged before any counter so that start, lastModified and lastActionStartDate
		// already include this action.
		updateTiming((long)action.getStartDate(), (long)actionNode.getTotalTime());
		// Incremented for every attachment kind, including info and streaming nodes, unlike
		// pageViews which counts page loads only.
		metrics.incNumPageViewsAndActions();

		// Attachments of any other kind affect only timing, meta info and the
		// page-views-and-actions count.
		if (attachment instanceof EuActionNodeAttachment) {
			updateActionMetrics(action, actionNode, (EuActionNodeAttachment)attachment, finder);
		} else if (attachment instanceof EuInfoNodeAttachment) {
			updateInfoMetrics(action, actionNode, (EuInfoNodeAttachment)attachment);
		} else if (attachment instanceof EuStreamingMediaNodeAttachment) {
			updateStreamingMetrics(action, actionNode, (EuStreamingMediaNodeAttachment)attachment);
		}
	}

	private void updateActionMetrics(final ProcessibleRootExecPath actionRoot, final ProcessibleExecPathNode actionNode, final EuActionNodeAttachment attachment, VisitActionMeasureFinder finder) {
		// Only page-load actions count as page views; other user actions leave pageViews
		// unchanged.
		if (attachment.isPageLoad()) {
			pageViews++;
		}

		recordActionMeasures(actionNode, attachment, finder);

		// check for client error count
		browserErrors += attachment.getClientErrorCount();

		// check for mobile errors executed on this node
		if (attachment.isMobileErrorOrCrash()) {
			browserErrors++;
		}

		// Refreshed after every action because the meta info update above may have changed the
		// bandwidth the Apdex calculator rates against.
		this.apdexCalculator.setBandwidth(metaInfo.getBandwidth());
	}

	private void updateInfoMetrics(final ProcessibleRootExecPath infoRoot, final ProcessibleExecPathNode infoNode, final EuInfoNodeAttachment attachment) {
		// Only severe info nodes count as browser errors; lower severities are ignored.
		if (attachment.getSeverity() == ClientServerConstants.Severity.severe) {
			browserErrors++;
		}
	}

	private void updateStreamingMetrics(final ProcessibleRootExecPath streamingRoot, final ProcessibleExecPathNode streamingNode, final EuStreamingMediaNodeAttachment attachment) {
		// Any streaming attachment that is not video is counted as audio.
		if (attachment.isVideo()) {
			this.videoStreamCount++;
		} else {
			this.audioStreamCount++;
		}
	}

	/**
	 * Updates the user experience details of this visit by the given action.
	 */
	@Override
	public synchronized void updateUserExperience(final ProcessibleRootExecPath action) {
		final boolean errorDetected = action.isPurePathErrorFailingUEMActionDetected();
		// Uses >= so an action starting at the same time as the latest known action still counts
		// as newest; older, out-of-order actions cannot change the last-action error state.
		final boolean actionIsNewest = action.getStartDate() >= lastActionStartDate;

		//look for action attachment in the first node of the path
		EuActionNodeAttachment attachment = null;
		if (action.getFirstNode() != null) {
			attachment = action.getFirstNode().getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		}

		// A failing action always counts as failed and frustrated, regardless of its own zone; a
		// non-failing action without attachment or with an UNKNOWN zone adds no sample.
		if (errorDetected) {
			failedActions++;
			apdexCalculator.addFrustratedSample();
		} else if (attachment != null && attachment.getUserExperienceZone() != Zone.UNKNOWN) {
			apdexCalculator.addSample(attachment.getUserExperienceZone(), actionIsNewest);
		}

		if (actionIsNewest) {
			// The frustrated-due-to-error state reflects only the newest action, so a later
			// successful action clears it; isLastActionFailed() reads this state.
			apdexCalculator.setFrustratedDueToError(errorDetected);
		}

		// Re-classified after every action using the configured visit experience zone settings;
		// the result overwrites both zone and reason in the metrics.
		VisitZoneWithReason visitZoneWithReason = experienceZoneClassifier.getZoneWithReason(uemConfiguration.getVisitExperienceZoneConfig());
		metrics.setExperienceZone(visitZoneWithReason.zone);
		metrics.setExperienceZoneReason(visitZoneWithReason.reason);
	}

	@Override
	public synchronized void setFrustratedDueToCrash() {
		apdexCalculator.setFrustratedDueToCrash(true);
		setCrashed(true);
	}

	/**
	 * Extends the visit's time window by one action: start can only move earlier, lastModified and
	 * lastActionStartDate only later. For example, with start 1000 and lastModified 5000, an
	 * action at 800 with duration 0 becomes duration 1 and ends at 801, so start becomes 800,
	 * lastModified stays 5000 and diff is -4199.
	 */
	private synchronized void updateTiming(long actionStartDate, long actionDuration) {
		// a zero duration is counted as one millisecond
		if (actionDuration == 0) {
			actionDuration = 1;
		}

		final long actionEnd = actionStartDate + actionDuration;
		// diff, oldLastModified and delay feed only the log output below; they do not affect the
		// visit state.
		final long diff = actionEnd - lastModified;

		final long oldLastModified = lastModified;
		final long now = System.currentTimeMillis();
		final long delay = now - actionStartDate;

		this.start = Math.min(start, actionStartDate);
		this.lastModified = Math.max(lastModified, actionEnd);
		this.lastActionStartDate = Math.max(lastActionStartDate, actionStartDate);

		boolean detectedNegativeInactiveTime = false;
		// Inactive time is negative when lastModified lies after the current clock, for example
		// when an action's end is ahead of this machine's time.
		if (VisitStore.checkNegativeInactiveTime) {
			if (getInactiveTime(now) < 0) {
				VisitStore.logMessage("Negative inactive time for visit " + sessionId);
				detectedNegativeInactiveTime = true;
			}
		}

		// Details are logged when visit debugging is enabled globally or when a negative inactive
		// time was just detected.
		if (VisitStore.debugVisitDetails || detectedNegativeInactiveTime) {
			StringBuilder sb = new StringBuilder();
			sb.append("Details for visit ").append(this.sessionId);
			LogHelper.appendLines(sb, //
				new Object[] { "now", now }, //
				new Object[] { "action date", actionStartDate }, //
				new Object[] { "delay (to now)", delay }, //
				new Object[] { "action duration", actionDuration }, //
				new Object[] { "oldLastModified", oldLastModified }, //
				new Object[] { "newLastModified", actionEnd }, //
				new Object[] { "diff", diff }, //
				new Object[] { "inactive (to now)", this.getInactiveTime(now) }//
			);

			VisitStore.logMessage(sb.toString());
		}
	}

	/**
	 * Adds a sample to the aggregator of the given visit measure.
	 */
	private void recordVisitMeasure(final UniqueMeasureIdentifierInterface mi, final double value, final WrapperType wrapperType) {
		// Aggregators are created lazily; the wrapper type is fixed by the first sample recorded
		// for a measure and later calls cannot change it.
		VisitMeasureAggregator data = visitMeasureAggregators.get(mi);
		if (data == null) {
			data = new VisitMeasureAggregator(wrapperType);
			visitMeasureAggregators.put(mi, data);
		}

		data.addSample(value);
	}

	/**
	 * Records measures which are attached to this visit
	 */
	private void recordActionMeasures(final ProcessibleExecPathNode actionNode, final EuActionNodeAttachment attachment,
			VisitActionMeasureFinder finder) {

		// The finder returns the visit action measures matching the application name, action name
		// and action type.
		for (UniqueMeasureIdentifierInterface mi : finder.findMatchingVisitActionMeasures(this.getApplication().getName(), attachment.getName(), attachment.getType())) {
			final String metricGroupKeyId = mi.getMeasureReference().getMetricGroupKeyId();
			final String metricKeyId = mi.getMeasureReference().getMetricKeyId();

			// standard measures
			if ("Visits".equals(metricGroupKeyId)) { //$NON-NLS-1$
				if ("Action Count".equals(metricKeyId)) { //$NON-NLS-1$
					this.recordVisitMeasure(mi, 1, WrapperType.CNT);
					continue;
				}

				if ("Action Duration".equals(metricKeyId)) { //$NON-NLS-1$
					this.recordVisitMeasure(mi, actionNode.getExecPath().getTotalTime(), WrapperType.AVG);
					continue;
				}

			}
		}
	}

	@Override
	public synchronized int getDuration() {
		// Elapsed milliseconds between the earliest action start and the latest action end,
		// narrowed to int.
		return (int)(lastModified - start);
	}

	@Override
	public Application getApplication() {
		return application;
	}

	@Override
	public String getApplicationName() {
		return application.getName();
	}

	@Override
	public boolean isTimedOut(final long now) {
		// A visit without an application is always reported as timed out; otherwise it times out
		// only when inactive strictly longer than the configured visit timeout.
		if (application != null) {
			return getInactiveTime(now) > uemConfiguration.getVisitTimeout();
		}
		return true;
	}

	private synchronized long getInactiveTime(final long now) {
		// Milliseconds since the latest action end; negative when lastModified lies after now.
		return now - this.lastModified;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public double getApdex() {
		// The Apdex value comes from the current experience zone, not from the calculator; 0.0 is
		// returned while no zone has been set.
		Zone ez = metrics.getExperienceZone();
		if(ez != null) {
			return ez.getApdex();
		}
		return 0.0;
	}

	@Override
	public synchronized ApdexCalculator getApdexCalculator() {
		return apdexCalculator;
	}

	@Override
	public synchronized void setApdexCalculator(ApdexCalculator apdexCalculator) {
		this.apdexCalculator = apdexCalculator;
	}

	@Override
	public Zone getExperienceZone() {
		return metrics.getExperienceZone();
	}

	@Override
	public VisitZoneReason getExperienceZoneReason() {
		return metrics.getExperienceZoneReason();
	}

	@Override
	public ClientLocationInterface.Channel getChannel() {
		// Returns null when no meta info exists yet.
		return getMetaInfo() != null ? getMetaInfo().getChannel() : null;
	}

	@Override
	public void setExperienceZone(Zone dominantActionZone) {
		metrics.setExperienceZone(dominantActionZone);
	}

	@Override
	public void setExperienceZoneReason(VisitZoneReason dominantActionZoneReason) {
		// A null reason is stored as UNKNOWN_UNKNOWN so the metrics always hold a reason.
		metrics.setExperienceZoneReason(dominantActionZoneReason != null ? dominantActionZoneReason : VisitZoneReason.UNKNOWN_UNKNOWN);
	}

	@Override
	public synchronized int getNumPageViews() {
		return pageViews;
	}

	@Override
	public synchronized void setNumPageViews(int numPageViews) {
		pageViews = numPageViews;
	}

	/**
	 * Order matters: landing and exit page entries are removed from allMeasures first so they are
	 * not stored as path measures, and conversions are then checked on the remaining entries.
	 */
	public synchronized void updatePathMeasurements(final ProcessibleRootExecPath action, final MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allMeasures) {
		splitLandingAndExitPages(action, allMeasures);

		updateConversions(allMeasures);

		for (int i = 0, l = allMeasures.size(); i < l; ++i) {
			Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> e = allMeasures.get(i);

			final UniqueMeasureIdentifierInterface key = e.getKey();
			StatCounter stat = e.getValue();
			// Grouping measures are stored by their id, replacing any earlier entry, and only when
			// their counter is an ExtendedStatCounter2.
			if (key instanceof GroupingUniqueMeasureIdentifier) {
				GroupingUniqueMeasureIdentifier gumi = (GroupingUniqueMeasureIdentifier)key;
				if (stat instanceof ExtendedStatCounter2) {
					pathGroupMeasures.put(gumi.getId(), new Tuple<GroupingUniqueMeasureIdentifier, ExtendedStatCounter2>(gumi, (ExtendedStatCounter2)stat));
				} else if (VisitStore.debugVisitDetails) {
					VisitStore.logMessage("StatCounter for GUMI not of instance MeasurementRecord: gumi=" + gumi + "; stat=" + stat);
				}
			} else {
				// For plain measures the first counter seen is stored as is, and counters from
				// later actions are merged into it with add().
				StatCounter visitStat = pathMeasures.get(key);
				if (visitStat == null) {
					pathMeasures.put(key, stat);
				} else if (stat != null) {
					visitStat.add(stat);
				}
			}
		}
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, StatCounter> getPathMeasurements() {
		// Builds a new map from both stores; a grouping entry overwrites a plain entry with an
		// equal key.
		Map<UniqueMeasureIdentifierInterface, StatCounter> pathMeasurements = new HashMap<>(pathMeasures);
		for (Map.Entry<String, Tuple<GroupingUniqueMeasureIdentifier, ExtendedStatCounter2>> e : pathGroupMeasures.entrySet()) {
			pathMeasurements.put(e.getValue().getValue1(), e.getValue().getValue2());
		}

		return pathMeasurements;
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, StatCounter> getVisitMeasurements() {
		// Each aggregator is reduced to a single-sample counter, so callers get one per-visit
		// value per measure.
		final Map<UniqueMeasureIdentifierInterface, StatCounter> sr = New.HashMap();
		for (Map.Entry<UniqueMeasureIdentifierInterface, VisitMeasureAggregator> e : visitMeasureAggregators.entrySet()) {
			sr.put(e.getKey(), e.getValue().toStatCounter());
		}

		return sr;
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, StatCounter> getLandingPageMeasurements() {
		// Null until an action at the visit start has produced landing page measurements.
		return landingPageMeasurements;
	}

	@Override
	public synchronized Map<UniqueMeasureIdentifierInterface, StatCounter> getExitPageMeasurements() {
		// Null until an action at or after the latest action start has produced exit page
		// measurements.
		return exitPageMeasurements;
	}

	/**
	 * Creates and stores an empty location entry the first time a session reference is seen.
	 */
	private SingleSessionVisitStorageLocations getOrCreateStorageLocations(StoredSessionReference ref) {
		SingleSessionVisitStorageLocations loc = storageLocationsBySession.get(ref);
		if (loc == null) {
			loc = new SingleSessionVisitStorageLocations();
			storageLocationsBySession.put(ref, loc);
		}
		return loc;
	}

	@Override
	public void addSessionStorageData(StoredSessionReference ref, int visitPositionInSession) {
		// Overwrites any position already recorded for this session.
		getOrCreateStorageLocations(ref).setVisitStorageLocation(visitPositionInSession);
	}

	@Override
	public void addVisitRelatedBtDataStoragePosition(StoredSessionReference ref, long positionInFile) {
		getOrCreateStorageLocations(ref).addServerSidePathBtPosition(positionInFile);
	}

	@Override
	public void removeVisitRelatedBtDataStoragePositions(StoredSessionReference ref) {
		// Drops the whole entry for the session, including the visit position, not only the
		// business transaction positions.
		storageLocationsBySession.remove(ref);
	}

	@Override
	public Map<StoredSessionReference, SingleSessionVisitStorageLocations> getVisitRelatedBtDataStoragePosition() {
		assert !originsFromStoredSession() : "Reading Visit related BTData is not supported for Visits from stored-sessions (as the position is stored in the index only)";

		return storageLocationsBySession;
	}

	@Override
	public int getSessionStoragePosition(StoredSessionReference ref) {
		// Reading has a side effect: an empty entry is created for an unknown session before its
		// position is returned.
		return getOrCreateStorageLocations(ref).visitPositionInSession;
	}

	public Map<StoredSessionReference, Integer> getOpenSessionStoragePositions() {
		// Only sessions with a positive visit position are reported; entries with zero or negative
		// positions are skipped.
		Map<StoredSessionReference, Integer> positions = new HashMap<>();
		if (storageLocationsBySession != null) {
			for (Map.Entry<StoredSessionReference, SingleSessionVisitStorageLocations> entry : storageLocationsBySession.entrySet()) {
				if (entry.getValue().getVisitStorageLocation() > 0) {
					positions.put(entry.getKey(), entry.getValue().getVisitStorageLocation());
				}
			}
		}
		return positions;
	}

	@Override
	public void registerAsStoredButUnfinishedVisit(StoredSessionReference ref, int visitPositionInSession) {
		// Records the location first, then registers the visit with the visit store when one
		// exists.
		addSessionStorageData(ref, visitPositionInSession);
		if (visitStore != null) {
			visitStore.registerStoredButUnfinishedVisit(ref, visitPositionInSession, this);
		}
	}

	@Override
	public void finishedInSession(StoredSessionReference ref) {
	}

	public VisitStoreInterface getVisitStore() {
		return visitStore;
	}

	@Override
	public synchronized String toString() {
		// Dumps the main state for logging; inactive time is computed against the current clock at
		// the moment of the call.
		final DateFormat sdf = DateFormatFactory.getDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$

		final StringBuilder sb = new StringBuilder();
		LogHelper.appendLines(sb, //
			new Object[] { "type", metaInfo != null ? metaInfo.getType() : "unknown" }, //$NON-NLS-1$
			new Object[] { "id", sessionId }, //$NON-NLS-1$
			new Object[] { "started", sdf.format(new Date(start)) }, //$NON-NLS-1$
			new Object[] { "lastModified", sdf.format(new Date(lastModified)) }, //$NON-NLS-1$
			new Object[] { "end", sdf.format(new Date(end)) }, //$NON-NLS-1$
			new Object[] { "inactive", getInactiveTime(System.currentTimeMillis()) }, //
			new Object[] { "clientIp", clientIp }, //
			new Object[] { "application", application.getName() }, //
			new Object[] { "locations", location != null ? location.toString() : "" }, //
			new Object[] { "page views and actions", metrics.getNumPageViewsAndActions() }, //
			new Object[] { "page views", pageViews }, //
			new Object[] { "failed actions", failedActions }, //
			new Object[] { "last action failed", apdexCalculator.isFrustratedDueToError() }, //
			new Object[] { "bandwidth", apdexCalculator.getBandwidth() }, //
			new Object[] { "user experience", metrics.getExperienceZone().toString() }, //
			new Object[] { "user experience reason", metrics.getExperienceZoneReason().getIDString() }, //
			new Object[] { "metainfo", metaInfo == null ? "" : metaInfo.toString() }//
		);

		return sb.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality uses the visit id only, so any Visit instance, including a clone or subclass,
		// with the same id is equal.
		if (obj instanceof Visit) {
			final Visit that = (Visit)obj;
			return this.getVisitID() == that.getVisitID();
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR-ing its high and low halves, the same scheme as
		// Long.hashCode.
		return (int)(getVisitID() ^ (getVisitID() >>> 32));
	}

	@Override
	public long getVisitID() {
		return this.visitId;
	}

	@Override
	public synchronized long getStart() {
		return start;
	}

	@Override
	public String getClientIP() {
		return clientIp;
	}

	@Override
	public List<BusinessTransactionData> getVisitBusinessTransactionData() throws SerializationException {
		return getBusinessTransactionData();
	}

	@Override
	public synchronized boolean isMobileNative() {
		return metaInfo != null && metaInfo.getType() == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE;
	}

	@Override
	public synchronized boolean isBrowser() {
		return metaInfo != null && metaInfo.getType() == VisitMetaInfoInterface.VisitType.BROWSER;
	}

	@Override
	public synchronized boolean isDynatraceSynthetic() {
		// Synthetic only for browser visits whose browser meta info reports it; every other visit
		// returns false.
		if (isBrowser()) {
			BrowserVisitMetaInfo browserMetaInfo = getBrowserVisitMetaInfo();
			if (browserMetaInfo != null) {
				return browserMetaInfo.isDynatraceSynthetic();
			}
		}
		return false;
	}

	@Override
	public synchronized BrowserVisitMetaInfo getBrowserVisitMetaInfo() {
		if (isBrowser()) {
			// The cast relies on a BROWSER type meaning the meta info is a BrowserVisitMetaInfo.
			return (BrowserVisitMetaInfo)getMetaInfo();
		}
		return null;
	}

	@Override
	public synchronized MobileVisitMetaInfo getMobileVisitMetaInfo() {
		if (isMobileNative()) {
			return (MobileVisitMetaInfo)getMetaInfo();
		}
		return null;
	}

	@Nullable
	@Override
	public synchronized VisitMetaInfoInterface getMetaInfo() {
		return metaInfo;
	}

	public synchronized void setMetaInfo(VisitMetaInfo metaInfo) {
		this.metaInfo = metaInfo;
	}

	@Override
	public synchronized long getLastModified() {
		return lastModified;
	}

	@Override
	public void setLastModified(final long lastModified) {
		// end follows lastModified forward and is never moved backwards here; for example, with
		// end 5000 a new lastModified 7000 sets end to 7000, while 3000 leaves end at 5000.
		this.lastModified = lastModified;

		if (this.lastModified > end) {
			end = this.lastModified;
		}
	}

	@Override
	public synchronized int getNumPageViewsAndActions() {
		return metrics.getNumPageViewsAndActions();
	}

	@Override
	public synchronized void setNumPageViewsAndActions(int numPageViewsAndActions) {
		metrics.setNumPageViewsAndActions(numPageViewsAndActions);
	}

	@Override
	public synchronized int getNumBrowserErrors() {
		return browserErrors;
	}

	@Override
	public synchronized void setNumBrowserErrors(int numBrowsers) {
		browserErrors = numBrowsers;
	}

	@Override
	public synchronized int getNumFailedActions() {
		return failedActions;
	}

	@Override
	public synchronized void setNumFailedActions(int numFailedActions) {
		failedActions = numFailedActions;
	}

	public synchronized boolean isLastActionFailed() {
		// Reads the frustrated-due-to-error state, which updateUserExperience() sets only from the
		// newest action.
		return getApdexCalculator().isFrustratedDueToError();
	}

	@Override
	public synchronized int getAudioStreamCount() {
		return audioStreamCount;
	}

	@Override
	public synchronized void setAudioStreamCount(int audioStreamCount) {
		this.audioStreamCount = audioStreamCount;
	}

	@Override
	public synchronized int getVideoStreamCount() {
		return videoStreamCount;
	}

	@Override
	public synchronized void setVideoStreamCount(int videoStreamCount) {
		this.videoStreamCount = videoStreamCount;
	}

	@Override
	public synchronized ClientLocationInterface getLocation() {
		return location;
	}

	@Override
	public synchronized String getApplicationVersion() {
		if (metaInfo == null) {
			return null;
		}
		return metaInfo.getApplicationVersion();
	}

	/**
	 * Returns the connection type
	 */
	@Override
	public String getConnectionType() {
		if (metaInfo == null) {
			return null;
		}

		// Browser visits report the short name of their bandwidth's connection type and native
		// mobile visits the meta info's connection type; any other type throws
		// IllegalArgumentException.
		VisitMetaInfoInterface.VisitType type = metaInfo.getType();
		switch (type) {
		case BROWSER:
			BrowserVisitMetaInfo browserMetaInfo = getBrowserVisitMetaInfo();

			if (browserMetaInfo == null) {
				return null;
			}

			return browserMetaInfo.getBandwidth().getConnectionType().getShortName();
		case NATIVE_MOBILE:
			MobileVisitMetaInfo mobileMetaInfo = getMobileVisitMetaInfo();

			if (mobileMetaInfo == null) {
				return null;
			}

			return mobileMetaInfo.getConnectionType();
		default:
			throw new IllegalArgumentException("unknown VisitType: " + type);
		}
	}

	@Override
	public synchronized String getClientFamily() {
		if (metaInfo == null) {
			return null;
		}

		// Cast assumes the meta info is a VisitMetaInfo; the user agent family is read at family
		// detail level.
		return ((VisitMetaInfo)metaInfo).getDetail(WebrequestMeasure.UserAgentDetailLevel.Family);
	}

	@Override
	public synchronized String getClientVersion() {
		if (metaInfo == null) {
			return null;
		}

		return ((VisitMetaInfo)metaInfo).getDetail(WebrequestMeasure.UserAgentDetailLevel.Version);
	}

	@Override
	public synchronized String getOsFamily() {
		if (metaInfo == null) {
			return null;
		}

		return metaInfo.getOsFamily();
	}

	@Override
	public synchronized String getOsVersion() {
		if (metaInfo == null) {
			return null;
		}

		return metaInfo.getDetail(WebrequestMeasure.OperatingSystemDetailLevel.Version);
	}

	@Override
	public synchronized boolean isBounce() {
		// Only a finished visit with exactly one page view or action is a bounce; zero actions is
		// not a bounce.
		if (!isFinished()) {
			// otherwise visit may be reported (in SessionAnalyzer) as BOUNCE (due to too few
			// actions) when on the next client request there would have been a next action
			return false;
		}
		return metrics.getNumPageViewsAndActions() == 1;
	}

	@Override
	public byte getFlags() {
		return flags;
	}

	@Override
	public void setFlags(byte flags) {
		this.flags = flags;
	}

	/**
	 * Bit indices inside the flags byte, passed to FlagUtils.
	 */
	private static final int FLAG_FINISHED = 0;
	private static final int FLAG_CONVERTED = 1;
	private static final int FLAG_INCOMPLETE = 2;
	private static final int FLAG_ENDED = 3;

	@Override
	public boolean isFinished() {
		return FlagUtils.isFlagSet(flags, FLAG_FINISHED);
	}

	@Override
	public void setFinished(boolean finished) {
		this.flags = FlagUtils.setFlag(flags, FLAG_FINISHED, finished);
	}

	public void setStart(long start) {
		this.start = start;
	}

	@Override
	public void setEnd(long end) {
		this.end = end;
	}

	@Override
	public long getEnd() {
		// For a visit that is neither finished nor incomplete, the end is the current time, so an
		// ongoing visit appears to end now.
		if (isFinished() || isIncomplete()) {
			return end;
		} else {
			return System.currentTimeMillis();
		}
	}

	@Override
	public boolean isConverted() {
		return FlagUtils.isFlagSet(flags, FLAG_CONVERTED);
	}

	public void setConverted(boolean converted) {
		this.flags = FlagUtils.setFlag(flags, FLAG_CONVERTED, converted);
	}

	@Override
	public void setConvertedByMeasures(List<StaticMeasureKey> convertedByMeasures) {
		synchronized (convertedLock) {
			this.convertedByMeasures = convertedByMeasures;
		}
	}

	@Override
	public List<StaticMeasureKey> getConvertedByMeasures() {
		// Returns a copy, so callers cannot change the stored list; null is turned into an empty
		// list.
		synchronized (convertedLock) {
			if (convertedByMeasures == null) {
				// prevent NPE
				return new ArrayList<>(0);
			}

			return new ArrayList<>(convertedByMeasures);
		}
	}

	protected void addConvertedByMeasure(UniqueMeasureIdentifier mi) {
		if (mi != null) {
			synchronized (convertedLock) {
				if (convertedByMeasures == null) {
					convertedByMeasures = new ArrayList<>();
				}

				// Each converting measure is stored as a StaticMeasureKey; updateConversions()
				// checks isConvertedByMeasure() first, so a measure is added once.
				convertedByMeasures.add(new StaticMeasureKey(mi.getMeasureReference()));
			}
		}
	}

	protected boolean isConvertedByMeasure(UniqueMeasureIdentifier mi) {
		// Returns false without locking when the converted flag is not set or the list was never
		// created.
		if (!isConverted() || convertedByMeasures == null) {
			return false;
		}

		synchronized (convertedLock) {
			return convertedByMeasures.contains(new StaticMeasureKey(mi.getMeasureReference()));
		}
	}

	@Override
	public void setIncomplete(boolean incomplete) {
		this.flags = FlagUtils.setFlag(flags, FLAG_INCOMPLETE, incomplete);
	}

	@Override
	public boolean isIncomplete() {
		return FlagUtils.isFlagSet(flags, FLAG_INCOMPLETE);
	}

	private void updateConversions(MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allMeasures) {
		// Without a system id no lookup identifier can be built, so no conversion is detected.
		String systemId = getSystemId();
		for (StaticMeasureKey mr : uemConfiguration.getConversionLookupMeasureKeys()) {
			if (mr == null) {
				continue;
			}

			if (systemId == null) {
				continue;
			}

			// Rebuilds the measure reference from the configured key and pairs it with the system
			// id, producing the key used to look up allMeasures.
			MeasureReference measureRef = new MeasureReference(mr.getMeasureKeyId(), mr.getParentKeyId(), mr.getMetricKeyId(), mr.getMetricGroupKeyId());
			final UniqueMeasureIdentifier umes = new UniqueMeasureIdentifier(systemId, measureRef);

			// check if visitor has converted using this configuration
			final StatCounter stat = allMeasures.get(umes);
			// A measure with at least one sample in this action converts the visit, and each
			// measure is recorded only once.
			if (stat != null && stat.getCount() > 0 && !isConvertedByMeasure(umes)) {
				addConvertedByMeasure(umes);
				setConverted(true);
			}
		}
	}

	/**
	 * Records the visit <code>startPage</code> and <code>endPage</code> measurements. Removes those measurements from {@code allMeasurements}
	 */
	private void splitLandingAndExitPages(final ProcessibleRootExecPath action, MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allMeasurements) {
		Map<UniqueMeasureIdentifierInterface, StatCounter> startPageMeasurements = new HashMap<>();
		Map<UniqueMeasureIdentifierInterface, StatCounter> endPageMeasurements = new HashMap<>();

		// The index advances only when nothing was removed, since removal shifts the next entry
		// into slot i. For example, [Landing, X, Exit] removes Landing at 0, keeps X at 0, then
		// removes Exit at 1.
		for (int i = 0; i < allMeasurements.size();) {
			Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = allMeasurements.get(i);
			String keyId = entry.getKey().getMeasure().getMetricReference().getKeyId();
			if ("Visits - Landing Page".equals(keyId)) {
				startPageMeasurements.put(entry.getKey(), entry.getValue());
				allMeasurements.remove(i);
			} else if ("Visits - Exit Page".equals(keyId)) {
				endPageMeasurements.put(entry.getKey(), entry.getValue());
				allMeasurements.remove(i);
			} else {
				++i;
			}
		}

		// The action at the visit start sets only landing measurements, even if it is also the
		// latest action; any other action at or after the latest action start sets exit
		// measurements, and each map replaces the previous one. Extracted entries of the unused
		// kind are discarded.
		if (isAtVisitStart(action.getPurePathStartTime())) {
			landingPageMeasurements = startPageMeasurements;
		} else if (isAtOrAfterLastAction(action.getPurePathStartTime())) {
			exitPageMeasurements = endPageMeasurements;
		}
	}

	private String getSystemId() {
		// Returns null when there is no visit store or it has no system id provider.
		if (visitStore == null) {
			return null;
		}

		SystemIdAware systemIdProvider = visitStore.getSystemIdProvider();
		if (systemIdProvider == null) {
			return null;
		}

		return systemIdProvider.getSystemId();
	}

	public int getSystemSequenceNumber() {
		return systemSequenceNumber;
	}

	void setSystemSequenceNumber(int systemSequenceNumber) {
		this.systemSequenceNumber = systemSequenceNumber;
	}

	@Override
	public boolean hasUsername() {
		// An empty username counts as absent, so updateVisitorAttributes() may still look one up.
		return username != null && !username.isEmpty();
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Returns the current Bandwidth
	 */
	@Override
	public synchronized Bandwidth getBandwidth() {
		return metaInfo != null ? metaInfo.getBandwidth() : null;
	}

	@Override
	public void setBusinessTransactionData(List<BusinessTransactionData> btData) {
		synchronized (btDataLock) {
			this.btData = btData;
		}
	}

	@Override
	public List<BusinessTransactionData> getBusinessTransactionData() {
		synchronized (btDataLock) {
			if (btData == null) {
				// to prevent NPE
				return new ArrayList<>(0);
			}

			// Returns the stored list itself, not a copy, while a null list yields an empty one.
			return btData;
		}
	};

	@Override
	public void addVisitRelatedBtData(Collection<BusinessTransactionData> btData) {
		synchronized (this.btDataLock) {
			if (relatedBtData == null) {
				relatedBtData = new HashMap<>();
			}

			for (BusinessTransactionData data : btData) {
				// Entries with the same config instance and splittings replace each other, so the
				// latest data per key wins.
				relatedBtData.put(new BusinessTransactionKey(data), data);
			}
		}
	}

	public Collection<BusinessTransactionData> getVisitRelatedBtData() {
		synchronized (this.btDataLock) {
			if (relatedBtData == null) {
				return Collections.emptyList();
			}
			// Returns a copy of the values so callers can iterate without holding the lock.
			return new ArrayList<>(relatedBtData.values());
		}
	}

	/**
	 * Gets the UEM configuration configured for this visit
	 *
	 * @return the uemConfiguration
	 */
	public ApplicationUEMConfiguration getApplicationUEMConfiguration() {
		return uemConfiguration;
	}

	@Override
	public Collection<StoredSessionReference> getStoredSessionReferences() {
		// Only sessions with a positive visit position are included, since the set comes from
		// getOpenSessionStoragePositions().
		return getOpenSessionStoragePositions().keySet();
	}

	@Override
	public void setOriginsFromStoredSession(boolean fromStoredSession) {
		this.fromStoredSession = fromStoredSession;
	}

	public boolean originsFromStoredSession() {
		return this.fromStoredSession;
	}

	public Collection<BTInfo> getBttInfo() {
		synchronized (this.btDataLock) {
			// Returns null when no business transaction data was set; otherwise one BTInfo per
			// entry, built from its config instance, type, error type and splittings.
			if (btData != null) {
				final ArrayList<BTInfo> result = new ArrayList<>(btData.size());
				for (BusinessTransactionData btData : btData) {
					TransactionConfigInstance instance = btData.getTransactionConfigInstance();
					TransactionConfigInterface transactionConfig = instance.getTransactionConfig();
					TransactionType transactionType = transactionConfig.getTransactionType();
					String keyId = instance.getKeyId();
					String[] splittings = btData.getSplittings();

					ErrorTransactionType errorTransactionType = transactionConfig.getErrorTransactionType();

					BTInfo bttInfo = new BTInfo(keyId, splittings, transactionType, errorTransactionType, null);
					result.add(bttInfo);
				}

				return result;
			}
		}
		return null;
	}

	/**
	 * Returns this visit.
	 */
	@Override
	public Visit resolveVisit() throws SerializationException {
		return this;
	}

	@Override
	public synchronized LicenseRelevance checkLicenseRelevance(int visitSplittingInterval, long now) {
		// Unless the system property enables them, synthetic visits are counted once as synthetic
		// relevance and return NONE on every later call.
		if (!includeGomezSyntheticVisits && isDynatraceSynthetic()) {
			if (consumedLicenses == 0) {
				consumedLicenses = 1;
				return LicenseRelevance.DYNATRACE_SYNTHETIC;
			} else {
				return LicenseRelevance.NONE;
			}
		}

		// Single-action visits return ONEACTION on every call and leave consumedLicenses
		// unchanged.
		if (getNumPageViewsAndActions() == 1) {
			return LicenseRelevance.ONEACTION;
		}

		// The first check of a multi-action visit counts one license.
		if (consumedLicenses == 0) {
			consumedLicenses = 1;
			return LicenseRelevance.SINGLE;
		}

		// Licenses grow with duration: interval 3600000 and duration 4000000 give 4000000/3600000
		// + 1 = 2, so SPLIT is returned and 2 stored; an unchanged duration then returns NONE. An
		// interval of 0 throws ArithmeticException.
		int newConsumedLicense = getDuration() / visitSplittingInterval + 1;
		if (newConsumedLicense != consumedLicenses) {
			consumedLicenses = newConsumedLicense;
			return LicenseRelevance.SPLIT;
		}

		return LicenseRelevance.NONE;
	}

	@Override
	public synchronized void resetLicenseCheckTimestampAfterRecovery() {
		if (consumedLicenses == 0) {
			// A recovered visit that was never counted gets its licenses derived from its duration
			// with the default interval, so a later check does not report SINGLE again.
			consumedLicenses = getDuration() / VISIT_SPLIT_INTERVAL_FOR_LICENSING_DEFAULT + 1;
		}
	}

	@Override
	public void setAnalyzing(boolean analyzing) {
		// ensures consumer waits for any synced methods to finish
		synchronized (this) {
			// The flag is atomic, so isAnalyzing() reads it without taking the monitor.
			this.analyzing.set(analyzing);
		}
	}

	@Override
	public boolean isAnalyzing() {
		return analyzing.get();
	}

	/**
	 * Key holding the experience zone, application version, connection type and client type name of a visit.
	 */
	public static final class VisitUpdate {

		/**
		 * Immutable value key; the zone is mandatory and rejected with NullPointerException when
		 * null, while the three strings may be null.
		 */
		private final Zone xpZone;
		private final String appVersion;
		private final String connectionType;
		private final String clientTypeName;

		public VisitUpdate(Zone xpZone, @Nullable String appVersion, @Nullable String connectionType, @Nullable String clientTypeName) {
			this.xpZone = Objects.requireNonNull(xpZone);
			this.appVersion = appVersion;
			this.connectionType = connectionType;
			this.clientTypeName = clientTypeName;
		}

		@Override
		public VisitUpdate clone() {
			// Creates an equal copy with the same field values.
			return new VisitUpdate(this.xpZone, this.appVersion, this.connectionType, this.clientTypeName);
		}

		public Zone getXpZone() {
			return xpZone;
		}


		public String getAppVersion() {
			return appVersion;
		}

		public String getConnectionType() {
			return connectionType;
		}

		public String getClientTypeName() {
			return clientTypeName;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (appVersion == null ? 0 : appVersion.hashCode());
			result = prime * result + (connectionType == null ? 0 : connectionType.hashCode());
			result = prime * result + (clientTypeName == null ? 0 : clientTypeName.hashCode());
			result = prime * result + (xpZone == null ? 0 : xpZone.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			VisitUpdate other = (VisitUpdate)obj;
			if (appVersion == null) {
				if (other.appVersion != null) {
					return false;
				}
			} else if (!appVersion.equals(other.appVersion)) {
				return false;
			}
			if (connectionType == null) {
				if (other.connectionType != null) {
					return false;
				}
			} else if (!connectionType.equals(other.connectionType)) {
				return false;
			}
			if (clientTypeName == null) {
				if (other.clientTypeName != null) {
					return false;
				}
			} else if (!clientTypeName.equals(other.clientTypeName)) {
				return false;
			}
			// Zones are compared by reference, whereas the strings are compared with equals().
			if (xpZone != other.xpZone) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// Null strings are left out of the text, so different keys can print alike.
			sb.append("VisitUpdateKey: ").append(xpZone);
			if (appVersion != null) {
				sb.append(", ").append(appVersion);
			}
			if (connectionType != null) {
				sb.append(", ").append(connectionType);
			}
			if (clientTypeName != null) {
				sb.append(", ").append(clientTypeName);
			}

			return sb.toString();
		}
	}

	@Override
	public String getCarrierName() {
		if (metaInfo == null) {
			return null;
		}

		return metaInfo.getCarrierName();
	}

	public boolean isInProgressUnintended() {
		// True for an unfinished visit that would already have timed out 120000 ms ago, i.e.
		// inactive longer than the visit timeout plus 120000 ms.
		return !isFinished() && isTimedOut(System.currentTimeMillis() - IN_PROGRESS_TIMEOUT_MILLIS);
	}

	@Override
	public boolean isCrashed() {
		return crashed;
	}

	@Override
	public void setCrashed(boolean crashed) {
		this.crashed = crashed;
	}

	public void handleMeasures(ProcessibleRootExecPath path, final MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allMeasures, String visitSystemId) {
		// Uses the same list both for stored path measures and for attribute lookups.
		handleMeasures(path, allMeasures, allMeasures, visitSystemId);
	}

	/**
	 * Path measures are stored from allPathMeasures, while username, tags and version are looked
	 * up in allMeasures; analyzing is cleared only after both.
	 */
	@Override
	public void handleMeasures(ProcessibleRootExecPath path, final MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allMeasures,
			final MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allPathMeasures, String visitSystemId) {
		// System Wide Measures are not stored
		updatePathMeasurements(path, allPathMeasures);
		// System Wide Measures are used to update cached attributes
		updateVisitorAttributes(allMeasures, visitSystemId);

		// analysis of this visit is done
		this.setAnalyzing(false);

	}

	@Override
	public void updateVisitMetrics(ProcessibleRootExecPath path) {
		// we are only interested in actions
		if (!path.isEndUserPath()) {
			return;
		}

		EuActionNodeAttachment action = null;
		if (path.getFirstNode() != null) {
			action = path.getFirstNode().getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		}
		if (action == null) {
			return;
		}

		final Zone performance = action.getPerformanceZone();

		// The following section is a bit tricky, since metrics might be affected by multiple
		// zones and their respective segment/type (i.e. TCP)

		// First: we need to check the overall zone of the action
		if (action.getUserExperienceZone() == Zone.FRUSTRATED) {
			// Check: The action was at least TOLERATING or FRUSTRATING in at least one component
			if (performance == Zone.FRUSTRATED) {
				// A frustrated action counts as slow only when its performance zone is frustrated
				// too; its contribution counters need a tolerating or frustrated performance zone.
				metrics.incFrustratingSlowActions();
			}
			if (performance == Zone.TOLERATING || performance == Zone.FRUSTRATED) {
				if (action.hasHighCdnContribution()) {
					metrics.incFrustratingHighCdnCount();
				}
				if (action.hasHighServerContribution()) {
					metrics.incFrustratingHighServerCount();
				}
				if (action.hasHighNetworkContribution()) {
					metrics.incFrustratingHighNetworkCount();
				}
				if (action.hasHighFirstPartyContribution()) {
					metrics.incFrustratingHighFirstPartyCount();
				}
				if (action.hasHighThirdPartyContribution()) {
					metrics.incFrustratingHighThirdPartyCount();
				}
			}
		}
		if (action.getUserExperienceZone() == Zone.TOLERATING) {
			// A tolerating action is always counted as slow, and each high contribution it reports
			// increments its own counter.
			metrics.incToleratingSlowActions();
			if (action.hasHighCdnContribution()) {
				metrics.incToleratingHighCdnCount();
			}
			if (action.hasHighServerContribution()) {
				metrics.incToleratingHighServerCount();
			}
			if (action.hasHighNetworkContribution()) {
				metrics.incToleratingHighNetworkCount();
			}
			if (action.hasHighFirstPartyContribution()) {
				metrics.incToleratingHighFirstPartyCount();
			}
			if (action.hasHighThirdPartyContribution()) {
				metrics.incToleratingHighThirdPartyCount();
			}
		}

		// Server-side and client-side errors are counted for every action zone, independent of the
		// checks above.
		if (action.hasServerSideError()) {
			metrics.incServerSideErrors();
		}
		if (action.hasClientSideError()) {
			metrics.incClientSideErrors();
		}
	}

	/**
	 * Returns the string value of the matching ExtendedStatCounter2; a missing key or system id,
	 * another counter type or an empty string all yield null.
	 */
	private String lookupMeasureValue(StaticMeasureKey lookupKey, final MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> allMeasures, String sytemId) {
		if (lookupKey == null) {
			return null;
		}
		if (sytemId == null) {
			return null;
		}
		MeasureReference measureRef = new MeasureReference(lookupKey.getMeasureKeyId(), lookupKey.getParentKeyId(), lookupKey.getMetricKeyId(), lookupKey.getMetricGroupKeyId());
		StatCounter stats = allMeasures.get(new UniqueMeasureIdentifier(sytemId, measureRef));
		if (stats == null) {
			return null;
		}
		if (stats instanceof ExtendedStatCounter2) {
			String value = ((ExtendedStatCounter2)stats).getStringValue();
			if (value.isEmpty()) {
				return null;
			} else {
				return value;
			}
		} else {
			return null;
		}
	}

	private void updateVisitorAttributes(final MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> sessionWideMeasures, String sytemId) {
		// The username is set only once; after a non-empty name is known, later values are
		// ignored.
		if (!hasUsername()) {
			String username = lookupMeasureValue(uemConfiguration.getVisitorNameLookupMeasureKey(), sessionWideMeasures, sytemId);
			if (username != null) {
				setUsername(username);
			}
		}

		// Each tag is looked up only while its key is absent, so the first non-empty value is
		// kept.
		for (StaticMeasureKey lookupKey : (Set<StaticMeasureKey>)(Set)uemConfiguration.getVisitTagMeasures()) {
			if (!visitTags.containsKey(lookupKey)) {
				String tagValue = lookupMeasureValue(lookupKey, sessionWideMeasures, sytemId);
				if (tagValue != null) {
					visitTags.put(lookupKey, tagValue);
				}
			}
		}

		// Unlike username and tags, the application version is overwritten each time a non-empty
		// value is found.
		if (metaInfo != null) {
			String appVersion = lookupMeasureValue(uemConfiguration.getAppVersionLookupMeasureKey(), sessionWideMeasures, sytemId);
			if (appVersion != null) {
				metaInfo.setApplicationVersion(appVersion);
			}
		}
	}

	@Override
	public String getLandingPageTitle() {
		return landingPageTitle;
	}

	@Override
	public String getExitPageTitle() {
		return exitPageTitle;
	}

	/**
	 * A null or empty title is stored as "-".
	 */
	private void setLandingPageTitle(String landingPageTitle) {
		this.landingPageTitle = landingPageTitle;
		if (landingPageTitle == null || landingPageTitle.isEmpty()) {
			this.landingPageTitle = "-";
		}
	}

	private void setExitPageTitle(String exitPageTitle) {
		this.exitPageTitle = exitPageTitle;
		if (exitPageTitle == null || exitPageTitle.isEmpty()) {
			this.exitPageTitle = "-";
		}
	}

	private boolean isAtOrAfterLastAction(long pdt) {
		return pdt >= lastActionStartDate;
	}

	@Override
	public void updateExitPage(long pdt, String pageTitle, long duration, boolean failed) {
		// Pages starting at or after the latest action start overwrite the exit page data; older
		// pages are ignored.
		if (isAtOrAfterLastAction(pdt)) {
			setExitPageTitle(pageTitle);

			exitPageResponseTime = duration;
			exitPageFailed = failed;
		}
	}

	private boolean isAtVisitStart(long pdt) {
		// Requires exact equality with the visit start, so only the earliest action qualifies.
		return pdt == start;
	}

	@Override
	public void updateLandingPage(long pdt, String pageTitle, long duration, boolean failed) {
		if (isAtVisitStart(pdt)) {
			setLandingPageTitle(pageTitle);

			landingPageResponseTime = duration;
			landingPageFailed = failed;
		}
	}

	@Override
	public boolean isLandingPageFailed() {
		return landingPageFailed;
	}

	@Override
	public boolean isExitPageFailed() {
		return exitPageFailed;
	}

	@Override
	public long getLandingPageResponseTime() {
		return landingPageResponseTime;
	}

	@Override
	public long getExitPageResponseTime() {
		return exitPageResponseTime;
	}

	@Override
	public <T> T getProcessingContext(Class<T> contextType) {
		synchronized (processingContexts) {
			// Unchecked cast; the stored object is assumed to match its class key.
			return (T)processingContexts.get(contextType);
		}
	}

	@Override
	public <T> T getOrCreateProcessingContext(Class<T> contextType, ContextCreator<T> ctxCreator) {
		synchronized (processingContexts) {
			// Creation happens under the map lock, so concurrent callers get one shared context
			// per type and the creator runs while the lock is held.
			T result = (T)processingContexts.get(contextType);
			if (result != null) {
				return result;
			}

			result = ctxCreator.createContext();
			processingContexts.put(contextType, result);
			return result;
		}
	}

	public synchronized int getConsumedLicenses() {
		return consumedLicenses;
	}

	@Override
	public Map<StaticMeasureKey, String> getVisitTags() {
		return visitTags;
	}

	private String getDisplayName2(StaticMeasureKey lookupMeasureKey) {
		MeasureReference mr = new MeasureReference(lookupMeasureKey.getMeasureKeyId(), lookupMeasureKey.getParentKeyId(), lookupMeasureKey.getMetricKeyId(),
				lookupMeasureKey.getMetricGroupKeyId());
		// Display name of the measure built from the lookup key's fields.
		return mr.getDisplayName(false);
	}

	@Override
	public Map<String, String> getVisitTagsWithDisplayNameAsKeyNoPrimary() {
		Map<String, String> r = new HashMap<>();
		// Keys become display names; two keys with the same display name collapse into one entry,
		// the later one in iteration order winning.
		for (Map.Entry<StaticMeasureKey, String> e : getVisitTags().entrySet()) {
			r.put(getDisplayName2(e.getKey()), e.getValue());
		}
		return r;
	}

	public Map<String, String> getVisitTagsWithDisplayNameAsKey() {
		Map<String, String> r = getVisitTagsWithDisplayNameAsKeyNoPrimary();
		// The username is added under the visitor name measure's display name and can overwrite a
		// tag with that same display name.
		if (this.hasUsername()) {
			StaticMeasureKey lookupMeasureKey = uemConfiguration.getVisitorNameLookupMeasureKey();
			if (lookupMeasureKey != null) {
				r.put(getDisplayName2(lookupMeasureKey), this.getUsername());
			}
		}
		return r;
	}

	@Override
	public void setVisitTags(Map<StaticMeasureKey, String> visitTags) {
		this.visitTags = visitTags;
	}

	@Override
	public boolean isEnded() {
		return FlagUtils.isFlagSet(flags, FLAG_ENDED);
	}

	@Override
	public void setEnded(boolean ended, ProcessibleRootExecPath action) {
		// Needs an action with a non-null first node; timing is merged with that node's total time
		// so ending keeps start and lastModified consistent.
		this.flags = FlagUtils.setFlag(flags, FLAG_ENDED, ended);
		// updateTiming required for consistent timings
		updateTiming((long)action.getStartDate(), (long)action.getFirstNode().getTotalTime());
	}

	@Override
	public VisitMetricsInterface getVisitMetrics() {
		return metrics;
	}

	@Override
	public VisitEndReason getEndReason() {
		return this.endReason;
	}

	@Override
	public void setEndReason(VisitEndReason endReason) {
		this.endReason = endReason;
	}

	@Override
	public VisitContinuousIntegration getContinuousIntegration() {
		return continuousIntegration;
	}

	public void setContinuousIntegration(VisitContinuousIntegration continuousIntegration) {
		this.continuousIntegration = continuousIntegration;
	}

	public String getSystemProfileName() {
		// Returns null when the visit has no visit store.
		return this.getVisitStore() != null ? this.getVisitStore().getSystemProfileName() : null;
	}
}

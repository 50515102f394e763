package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.common.debugflag.DebugFlag;
import com.dynatrace.diagnostics.common.debugflag.DebugFlagUtils;
import com.dynatrace.diagnostics.core.aggregators.AssignedBaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.PercentilesCenter;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.common.QueueId;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.incidents.FilterBySystemIdAndTimeframePredicate;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProvider;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenter;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.status.StatusCenter;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.DefaultStatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordFilterInterface;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordFilterUtil;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.ruleset.InstrumentationGlobalRulesetStorage;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.infrastructure.config.CmdbConfigMigrator;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConfigCenter;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenter;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.Long2IntMap;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@code SessionFileReader} is the access point for any data related to a given session stored within the session file system.
 */
public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo> implements PercentilesProvider, SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface, VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable {
	static Logger logger6 = Logger.getLogger(SessionFileReader.class.getName());
	private static final DebugFlag debugSessionReader = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReader", false);
	public static final DebugFlag DEBUG_SESSION_READER_CLOSE = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReaderClose", false);
	private static final DebugFlag useTimeSeriesIndex = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filestore.useTimeSeriesIndex", true);
	
	static final int BUFFER_SIZE = 128;
	/**
	 * 64 * 1024 * 1024 = 67108864 bytes; the long literal keeps the product in long arithmetic.
	 */
	static final long MAX_BUFFER_SIZE_BYTES = 64L * 1024 * 1024;
	/**
	 * 4 * 1024 * 1024 = 4194304 bytes.
	 */
	static final int MAX_BUFFER_BYTES = 4 * 1024 * 1024;
	static final int MAX_ENTRY_COUNT = 1024;
	static final int DEFAULT_BATCH_SIZE = 128;
	
	private AbstractRandomAccessByteBufferManager byteBufferManager;
	private PurePathSessionInfo sessionInfo;
	private StoredSessionReference sessionReference;
	private final File sessionDir;
	private volatile BaseSessionFileReaderInterface.ReaderState readerState = BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED;
	private final ArrayList<Disposable> disposables = new ArrayList<>();
	private final VisitStore visitStore;
	protected final FixedSizePoolFileReaderProvider<AssignedStatisticalRecord, Integer> timeSeriesRecordPoolProvider;
	protected final FixedSizePoolFileReaderProvider<MetricReferenceInterface, Integer> metricPoolProvider;
	protected final PoolFileReaderManager poolManager;
	private PercentilesCenter percentilesCenter;
	private IncidentRecordProvider incidentRecordProvider;
	private final Object integrationLock = new Object();
	private final PurePathSessionSimpleDataCache dataCache;
	private volatile boolean canceled;
	private volatile StackTraceElement[] closeStackTrace = null;
	private volatile long closeStartTime = -1L;
	private volatile StackTraceElement[] constructingStack = null;
	private volatile long constructingTimestamp; // timestamp of constructingStack
	/**
	 * Enabled unless the property parses as true; any other value, or none, keeps the stall
	 * assertion active.
	 */
	private final boolean waitForCloseAssertion = !Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.filestore.disableSessionReaderWaitForCloseAssertion", "false"));
	private final SessionReadingStats readingStats;
	
	private Long2IntMap hashToOffset;
	private boolean disposed = false;
	
	/**
	 * Locates a run of consecutive time series records in the pool: indices offset through offset
	 * + count - 1.
	 */
	private class TimeSeriesIndexOffsetPair {
		public int offset; // the offset to the first statistical record for a given key
		public int count; // the count of records in that position
		
		public TimeSeriesIndexOffsetPair(int offset, int count) {
			this.offset = offset;
			this.count = count;
		}
	}
	
	Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getStatisticalRecordSequences(List<UniqueMeasureIdentifierInterface> statIgnoringUMIs, long startTime, long endTime, StatisticalRecordFilterInterface filterInterface) {
		// Returns null, not an empty map, when no UMIs are requested.
		if (statIgnoringUMIs == null || statIgnoringUMIs.isEmpty()) {
			return null;
		}
		// The index path reuses this one iterable, narrowing its range per index entry; 512
		// (BUFFER_SIZE * 4) is the buffer argument it is given.
		FixedFileEntryIntOffsetIterable<AssignedStatisticalRecord> iterable = new FixedFileEntryIntOffsetIterable<>(this, timeSeriesRecordPoolProvider, new TimeframeMatcher(startTime, endTime), BUFFER_SIZE * 4, PoolFileReader.Direction.FORWARD);
		Map<UniqueMeasureIdentifierInterface, List<StatisticalRecord>> recordsMap = new HashMap<>();
			
		Map<Integer, List<TimeSeriesIndexOffsetPair>> timeSeriesIndexOffsets = loadTimeSeriesIndexOffsets();
		
		// Falls back to a full scan when the index flag is off or no index could be loaded.
		if (!useTimeSeriesIndex.getValue() || timeSeriesIndexOffsets == null || timeSeriesIndexOffsets.isEmpty()) {
			for (UniqueMeasureIdentifierInterface umii : statIgnoringUMIs) {
				recordsMap.put(umii, new ArrayList<StatisticalRecord>());
			}
			readStatisticalRecords(statIgnoringUMIs, iterable, recordsMap);
		} else {
			for (UniqueMeasureIdentifierInterface measure : statIgnoringUMIs) {
				recordsMap.put(measure, new ArrayList<StatisticalRecord>());
				
				// The index is keyed by the measure's hashCode, so a range may also hold records
				// of other measures; readStatisticalRecords keeps only those whose identifier is a
				// key of recordsMap.
				List<TimeSeriesIndexOffsetPair> intOffsetRanges = timeSeriesIndexOffsets.get(measure.hashCode());
				if (intOffsetRanges != null) {
					for (TimeSeriesIndexOffsetPair pair : intOffsetRanges) {
						if (pair.count > 0) {
							// The range end is inclusive: offset 10 with count 3 reads entries 10
							// to 12.
							iterable.setRange(pair.offset, pair.offset + pair.count - 1);
						}
						readStatisticalRecords(statIgnoringUMIs, iterable, recordsMap);
					}
				}
			}
		}
				
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> resultMap = new HashMap<>(recordsMap.size());
		
		for (Map.Entry<UniqueMeasureIdentifierInterface, List<StatisticalRecord>> entry : recordsMap.entrySet()) {
			List<StatisticalRecord> filteredRecords = StatisticalRecordFilterUtil.filter(entry.getValue(), filterInterface, entry.getKey(), StatisticalRecord.Granularity.ONE_MINUTE);
			DefaultStatisticalRecordSequence sequence = new DefaultStatisticalRecordSequence(filteredRecords);
			// Sorting is needed because records arrive in file or index order and several ranges
			// may be concatenated.
			sequence.sortByTimestamp();
			resultMap.put(entry.getKey(), sequence);
		}
			
		return resultMap;
	}
	
	private void readStatisticalRecords(List<UniqueMeasureIdentifierInterface> statisticIgnoringUMIs, FixedFileEntryIntOffsetIterable<AssignedStatisticalRecord> iterable, Map<UniqueMeasureIdentifierInterface, List<StatisticalRecord>> resultMap) {
		String sessionUuid = this.sessionInfo.getSessionReference().getUniqueSessionId();
		Iterator<AssignedStatisticalRecord> itStatRecords = iterable.iterator();
		while (itStatRecords.hasNext()) {
			AssignedStatisticalRecord statRecord = itStatRecords.next();
			// The system id is overwritten before the lookup below, so the key matched against
			// resultMap carries the session id, or the first requested UMI's id when the session
			// has no system profile id.
			if (this.sessionInfo.getSystemProfileId() == null) {
				// All matching UMIs use the system id of the first requested UMI
				statRecord.getUniqueMeasureIdentifier().setSystemId(statisticIgnoringUMIs.get(0).getSystemId());
			} else {
				statRecord.getUniqueMeasureIdentifier().setSystemId(sessionUuid);
			}
			
			// Records whose identifier was not requested are skipped; a null statistical record
			// still leaves the list unchanged.
			List<StatisticalRecord> statisticalRecordList = resultMap.get(statRecord.getUniqueMeasureIdentifier());
			if (statisticalRecordList == null) {
				continue;
			} else {
				StatisticalRecord statisticalRecord = statRecord.getStatisticalRecord();
				if (statisticalRecord != null) {
					statisticalRecordList.add(statisticalRecord);
				}
				resultMap.put(statRecord.getUniqueMeasureIdentifier(), statisticalRecordList);
			}				
		}
	}
	
	/**
	 * @return a map from each of the given UMIs to its baseline charting measurements within the given timeframe,
	 * 		or null if no UMIs are given.
	 * 
	 * @throws IOException if any error occurs  
	 */
	private Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> getBaselineChartingMeasurements(Collection<UniqueMeasureIdentifierInterface> measures, long startTime, long stopTime) throws IOException {
		// A null collection throws here; only an empty one yields null.
		if (measures.isEmpty()) {
			return null;
		}
		Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> result = new HashMap<>();
		try {
			String sessionUuid = this.sessionInfo.getSessionReference().getUniqueSessionId();
			// Without a session id the first measure's system id is used; if that is null too, an
			// empty map is returned.
			if (sessionUuid == null) {
				sessionUuid = measures.iterator().next().getSystemId();
				if (sessionUuid == null) {
					return Collections.emptyMap();
				}
			}
			ensureNotClosed();
			PoolFileReader pool = this.poolManager.getOrCreateBaselineChartingMeasurementPool(this.readingStats);
			if (pool == null) {
				return Collections.emptyMap();
			}
			for (AssignedBaselineChartingMeasurement baselineChartingMeasurement : (Collection<AssignedBaselineChartingMeasurement>) (Collection) pool.resolveAll()) {
				UniqueMeasureIdentifierInterface umi = baselineChartingMeasurement.getUmi();
				umi.setSystemId(sessionUuid);
				BaselineChartingMeasurement bcm = baselineChartingMeasurement.getMeasurement();
				// Both bounds are inclusive: with startTime 1000 and stopTime 2000, measurements
				// stamped 1000 and 2000 are kept.
				if (startTime <= bcm.getTimeStamp() && bcm.getTimeStamp() <= stopTime) {
					List<BaselineChartingMeasurement> bcms = result.get(umi);
					if (bcms == null) {
						bcms = new ArrayList<>(); 
						result.put(umi, bcms);
					}
					bcms.add(bcm);
				}
			}
			return result;
		} catch (SerializationException theCause) {
			throw theCause;			
		} catch (IOException theCause) {
			throw new SerializationException(theCause);
		}
	}

	public boolean closeIfCurrentThreadIsSameAsConstructionThread() throws IOException {
		if (Thread.currentThread().getId() == this.closeStartTime) {
			doClose();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only sets the flag; resources are released by a later close.
	 */
	public void markForClosure() {
		this.canceled = true;
	}
	
	@Override
	public boolean isMarkedForClosure() {
		return this.canceled;
	}
	
	/**
	 * Logs diagnostics first, since closing afterwards would leave nothing to inspect.
	 */
	public void forceClosure() throws IOException {
		logStalledRead();
		doClose();
	}
	
	private void logStalledRead() {
		if (SessionFileReader.this.waitForCloseAssertion) {
			// Full stack dumps are written only when assertions are enabled for this class or the
			// close debug flag is set.
			if (SessionFileReader.this.getClass().desiredAssertionStatus() || DEBUG_SESSION_READER_CLOSE.getValue()) {
				SessionFileReader.logger6.severe(" -------------- waiting for session-close of '" + 
						SessionFileReader.this.sessionReference + "' took longer than " + 60000L + "ms. --------------");
				if (SessionFileReader.this.constructingStack != null) {
					SessionFileReader.logger6.severe("The SessionFileReader has been constructed as follows at " + new Date(this.constructingTimestamp) + ": ");
					SessionFileReader.logger6.severe(ExceptionHelper.stackTraceToString(SessionFileReader.this.constructingStack));
					SessionFileReader.logger6.severe(" ----------------------------------------------------------");
				}
				SessionFileReader.logger6.severe("Potentially iterating threads:");
				Set<Map.Entry<Thread, StackTraceElement[]>> entrySet = Thread.getAllStackTraces().entrySet();
				// First pass logs only threads that look like session readers or session jobs; if
				// none match, every other thread is logged.
				if (!logMatchingThreads(entrySet, false)) {
					logMatchingThreads(entrySet, true);
				}
			}
			// Fails under -ea unless the wait-for-close assertion is disabled by system property;
			// the warning below is logged either way.
			assert false : "Waiting for read operation took more than 60000ms. This should never happen! State of reader is: " + this.readerState;
		}
		SessionFileReader.logger6.warning("Waiting for read operation took more than 60000ms. Closing reader now!");
	}
	
	private boolean logMatchingThreads(Set<Map.Entry<Thread, StackTraceElement[]>> entrySet, boolean logAnyway) {
		boolean logged = false;
		Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Thread, StackTraceElement[]> next = iterator.next();
			final Thread t = next.getKey();
			final StackTraceElement[] value = next.getValue();
			// The current thread is the one closing, so its stack is left out.
			if (t == Thread.currentThread()) {
				continue;
			}
			boolean logThreadAnyway = logAnyway;
			for (int i = 0; i < value.length; i++) {
				if (logThreadAnyway) {
					break;
				}
				StackTraceElement stackTraceElement = value[i];
				if (stackTraceElement.getClassName().contains(SessionFileReader.this.getClass().getSimpleName()) ||
						stackTraceElement.getMethodName().contains("executeSessionJob") ||
						stackTraceElement.getClassName().contains(AnalyzerTaskHandler.class.getSimpleName())) {
					logThreadAnyway = true;
					break;
				}
			}
			if (logThreadAnyway) {
				logged = true;
				logger6.severe("-------- Thread: " + t.getName() + ", id = " + t.getId() + " -------------");
				logger6.severe(ExceptionHelper.stackTraceToString(value));
			}
		}
		return logged;
	}
	
	@Override
	public void close() throws IOException {
		assert Thread.currentThread().getId() == this.closeStartTime : "It's not allowed to access a SessionFileReader from another Thread than the constructing Thread!";
		doClose();
	}	

	private void doClose() throws IOException {
		// A reader that was never initialized is left untouched: state stays UNINITIALIZED and no
		// listener is notified.
		if (this.readerState == BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED) {
			return;
		}
		// Set first so iterations that poll the cancel flag stop while resources are being
		// released.
		this.canceled = true;
		this.closeStackTrace = Thread.currentThread().getStackTrace();
		try {
			// A repeated close skips the release steps but still runs the finally block, so the
			// listener is notified again.
			if (this.readerState != BaseSessionFileReaderInterface.ReaderState.CLOSED) {
				if (debugSessionReader.getValue()) {
					logger6.log(Level.INFO, "Closing session reader for session " + this.sessionDir + " (" + System.identityHashCode(this) + ")", new Exception("Call stack of session close"));
				}
				this.printReadStatistics();
				poolManager.close();
				for (Disposable disposable : disposables) {
					poolManager.disposePool(disposable);
				}
				disposables.clear();
				if (byteBufferManager != null) {
					byteBufferManager.close();
				}
				if (percentilesCenter != null) {
					percentilesCenter.shutdown();
				}
			}
		} finally {
			this.readerState = BaseSessionFileReaderInterface.ReaderState.CLOSED;
			SessionReaderStateListener readerStateListener = getReaderStateListener();
			if (readerStateListener != null) {
				readerStateListener.sessionClosed(this);
			}
			if (hashToOffset != null) {
				hashToOffset.clear();
				hashToOffset = null;
				disposed = false;
			}
		}
	}

	@Override
	public void dispose() throws Exception {
		this.close();
	}
	
	@Override
	public ApplicationConfig getApplicationConfig() throws IOException {
		// Served from the shared data cache; loadApplicationConfig below reads it again from the
		// metric pool.
		ensureNotClosed();
		return dataCache.getApplicationConfig(this);
	}

	@Override
	public ApplicationConfig loadApplicationConfig() throws IOException {
		ensureNotClosed();
		return loadApplicationConfig(this.metricPoolProvider);
	}
	
	@Override
	public Application resolveUEMApplication(String uemApplicationIdentifier, boolean returnFirstAsFallback) throws IOException {
		ensureNotClosed();
		// Goes through the uncached load, not getApplicationConfig.
		ApplicationConfig applicationConfig = loadApplicationConfig();
		assert applicationConfig != null;
		return getUemApplicationFromSystemProfile(applicationConfig, uemApplicationIdentifier, returnFirstAsFallback);
	}
	
	@Override
	public VisitStore getVisitStore() {
		return visitStore;
	}
	
	@Override
	protected RulesetProvider getRuleSetProvider() {
		RulesetProvider rulesetProvider = new XMLConfig.EmptyRulesetProvider();
		// Any failure reading the stored sensors leaves the empty ruleset provider in place.
		try {
			rulesetProvider = InstrumentationGlobalRulesetStorage.getStoredSensorsProvider(getSessionDir());	
		} catch (Exception e) {
			// return empty ruleset
		}
		
		return rulesetProvider;
	}
	
	public ConfigCenterInterface loadInfrastructureConfig() throws IOException {
		ensureNotClosed();
		
		// use the cmdb-config when existing
		InfrastructureConfigCenter predefinedInfrastructureConfigCenter = loadCmdbConfigCenter();
		if (predefinedInfrastructureConfigCenter != null) {
			return predefinedInfrastructureConfigCenter;
		}
		
		File infrastructureConfigFile = SessionFileUtil.getInfrastructureConfigFile(sessionDir);
		if (infrastructureConfigFile == null || !infrastructureConfigFile.canRead()) {
			logger6.warning("Reading the Infrastructure information failed - either it does not exist or it is not readable");
			// A missing or unreadable file yields an empty in-memory center rather than an
			// exception.
			return InfrastructureConfigCenter.createInMemoryConfigCenter();  
		} else {
			return new InfrastructureConfigCenter(infrastructureConfigFile);
		}
	}
	
	private InfrastructureConfigCenter loadCmdbConfigCenter() throws IOException {
		File cmdbConfigFile = SessionFileUtil.getCmdbConfigFile(sessionDir);
		
		if (cmdbConfigFile != null && cmdbConfigFile.canRead()) {
			InfrastructureConfigCenter infrastructureConfigCenter = InfrastructureConfigCenter.createInMemoryConfigCenter();
			CmdbConfigMigrator.migrateCmdbConfigInMemory(cmdbConfigFile, infrastructureConfigCenter);
			
			return infrastructureConfigCenter;
		}
		return null;
	}
	
	public AvailabilityCenterInterface loadAvailabilityCenter() throws IOException {
		ensureNotClosed();
		AvailabilityCenter availabilityCenter = new AvailabilityCenter();
		// Offline mode because the data comes from a stored session; without a state file the
		// center stays empty.
		availabilityCenter.setOfflineMode(true);
		File availabilityCenterFile = SessionFileUtil.getAvailabilityCenterFile(sessionDir);
		if (availabilityCenterFile != null && availabilityCenterFile.exists()) {
			availabilityCenter.restoreState(availabilityCenterFile);
		}
		return availabilityCenter;
	}
	
	public StatusCenterInterface loadStatusCenter() throws IOException {
		ensureNotClosed();
		StatusCenterInterface sci = new StatusCenter();
		File statusCenterFile = SessionFileUtil.getStatusCenterFile(sessionDir);
		// Without a state file a fresh, empty StatusCenter is returned.
		if (statusCenterFile != null && statusCenterFile.exists()) {
			sci.restoreState(statusCenterFile);
		}
		return sci;
	}
	
	public RealtimeAnalysisMappingCenterInterface loadRealtimeAnalysisMappingCenter() throws IOException {
		ensureNotClosed();
		// Without a state file the freshly constructed center is returned unchanged.
		RealtimeAnalysisMappingCenterInterface ramci = new RealtimeAnalysisMappingCenter(new DefaultTimestampProvider(), null, 0L, false);
		File realtimeAnalysisMappingCenterFile = SessionFileUtil.getRealtimeAnalysisMappingCenterFile(sessionDir);
		if (realtimeAnalysisMappingCenterFile != null && realtimeAnalysisMappingCenterFile.exists()) {
			ramci.restoreState(realtimeAnalysisMappingCenterFile);
		}
		return ramci;
	}

	@Override
	public IncidentRecordProvider getIncidentRecordProvider() {
		// Lazily created under integrationLock so concurrent callers share a single provider.
		synchronized (integrationLock) {
			if (this.incidentRecordProvider == null) {
				this.incidentRecordProvider = new SessionFileIncidentRecordProvider();
			}
			return this.incidentRecordProvider;
		}
	}
	
	/**
	 * Serves incident records from the session's incident buffer and replaces their rule config
	 * references with those of the session's application config where the key ids match.
	 */
	private final class SessionFileIncidentRecordProvider implements IncidentRecordProvider {
		private WeakReference<Map<String, RuleConfigReference>> ruleConfigCache;
		
		@Override
		public List<IncidentRecord> getIncidentRecords(CancelableState shouldBeCanceled, Predicate<IncidentRecord> incidentRecordPredicate) {
			Iterable<IncidentRecord> recordsIterable = getIncidentBuffer(incidentRecordPredicate);
			final List<IncidentRecord> incidentRecords;
			// A List from the buffer is used directly, so its records are updated in place rather
			// than copied.
			if (recordsIterable instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<IncidentRecord> tmpList = (List<IncidentRecord>) recordsIterable;
				incidentRecords = tmpList;
			} else {
				incidentRecords = new ArrayList<>();
				for (IncidentRecord incidentRecord : recordsIterable) {
					incidentRecords.add(incidentRecord);
				}
			}
			applyRuleConfigReferences(incidentRecords);
			return incidentRecords;
		}

		private void applyRuleConfigReferences(Collection<IncidentRecord> incidentRecords) {
			Map<String, RuleConfigReference> ruleConfigReferenceMap = getRuleConfigReferenceMap();
			// Null when the application config could not be read; records are then returned as
			// read.
			if (ruleConfigReferenceMap == null) {
				return;
			}
			for (IncidentRecord incidentRecord : incidentRecords) {
				// Records with no matching key id keep the reference they were read with.
				RuleConfigReference ruleConfigReference = ruleConfigReferenceMap.get(incidentRecord.getRuleConfigReference().getKeyId());
				if (ruleConfigReference != null) {
					incidentRecord.setRuleConfigReference(ruleConfigReference);
				}
			}
		}

		/**
		 * The map is held weakly so it can be reclaimed under memory pressure and is rebuilt on
		 * the next call.
		 */
		private Map<String, RuleConfigReference> getRuleConfigReferenceMap() {
			Map<String, RuleConfigReference> ruleConfigReferenceMap = null;
			if (ruleConfigCache != null) {
				ruleConfigReferenceMap = ruleConfigCache.get();
			}
			// Clears a reference whose map has been collected so the block below rebuilds it.
			if (ruleConfigReferenceMap == null) {
				ruleConfigCache = null;
			}
			if (ruleConfigCache == null) {
				try {
					IncidentRuleConfigContainer incidentRuleConfigContainer = getApplicationConfig().getIncidentRuleConfigs();
					ruleConfigReferenceMap = new HashMap<>(incidentRuleConfigContainer.size());
					ruleConfigCache = new WeakReference<Map<String,RuleConfigReference>>(ruleConfigReferenceMap);
					for (RuleConfigReference ruleConfigReference : incidentRuleConfigContainer) {
						ruleConfigReferenceMap.put(ruleConfigReference.getKeyId(), ruleConfigReference);
					}
				} catch (IOException ex) {
					if (logger6.isLoggable(Level.SEVERE)) {
						logger6.log(Level.SEVERE, ex.toString(), ex);
					}
					// swallow, we will use incomplete rule config references
				}
			}
			return ruleConfigReferenceMap;
		}
		
		@Override
		public Set<IncidentRecord> getQueueChanges(QueueId queueId, boolean showAllHistoryEntries) {
			// Stored sessions have no queue changes; a new empty set is returned each time.
			return new HashSet<IncidentRecord>();
		}

		@Override
		public List<IncidentRecord> getIncidentRecords(CancelableState shouldBeCancelled, List<String> systemIds, long rangeStart, long rangeEnd) {
			return getIncidentRecords(shouldBeCancelled, new FilterBySystemIdAndTimeframePredicate(systemIds, rangeStart, rangeEnd, true));
		}
	}
	
}

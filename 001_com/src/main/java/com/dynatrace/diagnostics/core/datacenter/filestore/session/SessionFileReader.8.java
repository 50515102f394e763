package com.dynatrace.diagnostics.core.datacenter.filestore.session;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselineViolation;
import com.dynatrace.diagnostics.core.aggregators.BaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.aggregators.LightweightBaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.QueueId;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.FilterBySystemIdAndPathAndTimeframePredicate;
import com.dynatrace.diagnostics.core.incidents.FilterBySystemIdAndTimeframePredicate;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordHolder;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProvider;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProviderQueryResult;
import com.dynatrace.diagnostics.core.incidents.UniqueRuleConfigReference;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.core.threshold.ThresholdBeanSequenceProviderInterface;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.sdk.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Predicate;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

// Reads statistical, incident, visit and measure data from a stored session file.
public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo> implements PercentilesProvider,
        SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface,
        VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable {
	static Logger logger = Logger.getLogger(SessionFileReader.class.getName());

	final static int BUFFER_SIZE = 128;

	final static long MAX_BUFFER_SIZE_BYTES = 64 * 1024 * 1024;
	final static int MAX_BUFFER_BYTES = 4 * 1024 * 1024;
	final static int MAX_ENTRY_COUNT = 1024;
	final static int DEFAULT_BATCH_SIZE = 128;

	private final FileSessionPrimitiveResolverInterface primitiveResolver = new Resolvers();

	private PurePathSessionInfo sessionInfo;
	private StoredSessionReference sessionReference;
	/**
	 * Volatile so that isClosed and getState see state changes made by other threads.
	 */
	private volatile BaseSessionFileReaderInterface.ReaderState readerState = BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED;
	private SessionMeasureProvider mp = null;

	protected final FixedSizePoolFileReaderProvider<AssignedStatisticalRecord, Integer> timeSeriesRecordPoolProvider;

	protected final PoolFileReaderManager poolManager;
    private final PurePathSessionSimpleDataCache dataCache;
    private final SessionReadingStats readingStats;

	/**
	 * Serves incident queries from the incident records stored in this session file.
	 */
	private final class SessionFileIncidentRecordProvider implements IncidentRecordProvider {

		@Override
		public List<IncidentRecord> getIncidentRecords(CancelableState state, List<String> systemIds,
				Collection<ExtendedPathIdentifier> pathIdentifiers, long startTime, long endTime) {
			return SessionFileReader.this.getIncidentRecords(state,
					new FilterBySystemIdAndPathAndTimeframePredicate(systemIds, pathIdentifiers, startTime, endTime, true));
		}

		@Override
		public IncidentRecordProviderQueryResult getIncidentRecords(CancelableState state, List<String> systemIds,
				LocationIndependentTimeframe timeframe) {
			// The current time is taken once, so the start, the end and the reported query time
			// all refer to the same instant.
			long now = TimeProvider.currentTimeMillis();
			long startTime = timeframe.getStartTime(now);
			long endTime = timeframe.getEndTime(now);
			List<IncidentRecord> incidentRecords = SessionFileReader.this.getIncidentRecords(state, systemIds, startTime, endTime);
			return new IncidentRecordProviderQueryResult(new Timeframe(startTime, endTime), now, incidentRecords);
		}

		@Override
		public QueueId createQueue() {
			return new QueueId(2);
		}

		/**
		 * This provider keeps no queue state: destroying always reports success and unblocking
		 * does nothing.
		 */
		@Override
		public boolean destroyQueue(QueueId id) {
			return true;
		}

		@Override
		public void unblockQueue(QueueId id) {
		}

		@Override
		public Map<UniqueRuleConfigReference, IncidentRecordHolder> getIncidentRecordByRuleConfigReference(CancelableState state,
				Map<String, List<RuleConfigReference>> ruleConfigsBySystem, long startTime, long endTime) {
			return getIncidentRecordByRuleConfigReference(state, ruleConfigsBySystem, startTime, endTime, Collections.emptySet());
		}

		@Override
		public Map<UniqueRuleConfigReference, IncidentRecordHolder> getIncidentRecordByRuleConfigReference(CancelableState state,
				Map<String, List<RuleConfigReference>> ruleConfigsBySystem, long startTime, long endTime,
				Collection<RuleConfigReference> ruleConfigs) {
			List<IncidentRecord> matchedRecords = new ArrayList<>();
			// A null or empty map returns an empty result without reading any incidents.
			if (ruleConfigsBySystem != null && ruleConfigsBySystem.size() != 0) {
				List<IncidentRecord> incidentRecords = SessionFileReader.this.getIncidentRecords(state,
						new FilterBySystemIdAndTimeframePredicate(new ArrayList<>(ruleConfigsBySystem.keySet()), startTime, endTime, false));

				// rule configurations of the session, looked up by key id
				Map<Object, RuleConfigReference> rulesByKeyId = new HashMap<>();
				// A failure to read the rule configuration is only logged. Matching goes on with
				// an empty lookup map.
				try {
					for (RuleConfigReference reference : SessionFileReader.this.getApplicationConfig().getIncidentRuleConfigs()) {
						rulesByKeyId.put(reference.getKeyId(), reference);
					}
				} catch (IOException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, e.toString(), e);
					}
				}

				Map<UniqueRuleConfigReference, IncidentRecordHolder> result = new HashMap<>();
				for (IncidentRecord record : incidentRecords) {
					// Records without a rule reference or system id cannot belong to a requested
					// rule and are skipped.
					if (record.getRuleConfigReference() == null || record.getSystemId() == null) {
						continue;
					}
					List<RuleConfigReference> requestedRules = ruleConfigsBySystem.get(record.getSystemId());
					// Matching compares against the reference stored in the record, so it must
					// happen before the reference is replaced below.
					if (requestedRules != null && !requestedRules.isEmpty() && requestedRules.contains(record.getRuleConfigReference())) {
						// The record's rule reference is replaced by the session's configured rule
						// with the same key id. If no rule has that key id, or the configuration
						// could not be read, the reference becomes null. The key built on the next
						// lines then uses that null reference.
						record.setRuleConfigReference(rulesByKeyId.get(record.getRuleConfigReference().getKeyId()));
						matchedRecords.add(record);
						UniqueRuleConfigReference key = new UniqueRuleConfigReference(record.getRuleConfigReference(),
								record.getSystemId());
						IncidentRecordHolder holder = result.get(key);
						if (holder == null) {
							holder = new IncidentRecordHolder(new ArrayList<>(), false, false, false);
							result.put(key, holder);
						}
						holder.getData().add(record);
					}
				}

				// every requested rule gets an entry, also those without incidents
				for (Map.Entry<String, List<RuleConfigReference>> entry : ruleConfigsBySystem.entrySet()) {
					for (RuleConfigReference reference : entry.getValue()) {
						UniqueRuleConfigReference key = UniqueRuleConfigReference.createKey(reference, entry.getKey());
						if (result.get(key) == null) {
							result.put(key, new IncidentRecordHolder(Collections.emptyList(), false, false, false));
						}
					}
				}
				return result;
			}
			return new HashMap<>();
		}

		@Override
		public IncidentRecord getIncidentRecord(UUID uuid, String systemId) {
			Predicate<IncidentRecord> matchesIncident = new Predicate<IncidentRecord>() {
				@Override
				public boolean eval(IncidentRecord record) {
					// The uuid and system id must not be null, or evaluation throws. Only the
					// first match in read order is returned.
					return uuid.equals(record.getUuid()) && systemId.equals(record.getSystemId());
				}
			};
			// NotCancelable means this scan over all incident records cannot be aborted.
			List<IncidentRecord> incidentRecords = SessionFileReader.this.getIncidentRecords(NotCancelable.getInstance(), matchesIncident);
			if (incidentRecords != null && !incidentRecords.isEmpty()) {
				return incidentRecords.get(0);
			}
			return null;
		}
	}

	@Override
	public ThresholdBeanSequenceProviderInterface getThresholdBeanSequenceProvider() {
		return new ThresholdBeanSequenceProviderInterface() {
			@Override
			public Map<UniqueMeasureIdentifierInterface,ThresholdTimeStampAwareSequence> getThresholds(List<UniqueMeasureIdentifierInterface> uniqueMeasureIdentifiers, LocationIndependentTimeframe timeframe) {
				return buildThresholdSequences(uniqueMeasureIdentifiers, new com.dynatrace.diagnostics.core.datacenter.serapi.AllMatcher());
			}
		};
	}

    @Override
    public TimeSeriesRecordProvider getTimeSeriesRecordProvider() {
        return new SessionFileReaderTimeSeriesRecordProvider(this);
    }

	@Override
	public LightweightBaselinesChartProviderInterface getBaselinesChartProvider() throws SerializationException {

		return new BaselinesChartProviderInterface() {
			@Override
			public BaselineViolation[] getBaselineViolation(UniqueMeasureIdentifierInterface measureIdentifier) {
				return null;
			}

			@Override
			public Map<StatisticsUtils.TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>>
					getBaselineChartingMeasurementsByTestType(
							Collection<UniqueMeasureIdentifierInterface> measureIdentifiers, LocationIndependentTimeframe timeFrame) {
				try {
					Map<UniqueMeasureIdentifierInterface,List<BaselineChartingMeasurement>> baselineCharingMeasurements = getBaselineChartingMeasurements(measureIdentifiers, timeFrame.getStartTime(), timeFrame.getEndTime());
					if (baselineCharingMeasurements == null || baselineCharingMeasurements.isEmpty()) {
						return Collections.emptyMap();
					}
					Map<StatisticsUtils.TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> returnedResults = New.HashMap();

					// group the measurements by test result type, then by measure
					for (Map.Entry<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> baselineChartingMeasurementEntry : baselineCharingMeasurements.entrySet()) {
						UniqueMeasureIdentifierInterface uniqueMeasureIdentifier = baselineChartingMeasurementEntry.getKey();
						List<BaselineChartingMeasurement> chartingMeasurements = baselineChartingMeasurementEntry.getValue();

						for (BaselineChartingMeasurement baselineChartingMeasurement : chartingMeasurements) {
							StatisticsUtils.TestResultType testResultType = baselineChartingMeasurement.getResultType();

							Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> testResultTypeMeasurements = returnedResults.get(testResultType);
							if (testResultTypeMeasurements == null) {
								testResultTypeMeasurements = New.HashMap();
								returnedResults.put(testResultType, testResultTypeMeasurements);
							}
							List<BaselineChartingMeasurement> measurementsForTestResultType = testResultTypeMeasurements.get(uniqueMeasureIdentifier);
							if (measurementsForTestResultType == null) {
								measurementsForTestResultType = new ArrayList<>();
								testResultTypeMeasurements.put(uniqueMeasureIdentifier, measurementsForTestResultType);
							}
							measurementsForTestResultType.add(baselineChartingMeasurement);
						}
					}

					return returnedResults;
				} catch (IOException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "unable to retrieve baseline charting measurements by test method", e);
					}
				}

				return Collections.emptyMap();
			}
		};
	}

	/**
	 * The file is walked backward, and the first match is returned. That is the match nearest the
	 * end in the walk order. Null means nothing matched.
	 */
	StatisticalRecord findStatisticalRecord(MatchEntryInterface<AssignedStatisticalRecord> matchAgainstEntry) {
		final int entryCount = 512;

		Iterable<AssignedStatisticalRecord> itr = new FixedFileEntryIntOffsetIterable<AssignedStatisticalRecord>(
    			this, timeSeriesRecordPoolProvider, matchAgainstEntry, entryCount, PoolFileReader.Direction.BACKWARD);

    	for(AssignedStatisticalRecord nextInternal : itr) {
    		return nextInternal.getStatisticalRecord();
    	}

    	return null;
	}

	@Override
	public MeasureProvider getMeasureProvider() {
		// The provider is created on first call and kept for later calls.
		return (mp != null) ? mp : (mp = new SessionMeasureProvider());
	}

	/**
	 * A read failure yields an empty list instead of an exception. The closed check still applies
	 * first.
	 */
	public Collection<String> loadApiCollection() throws SerializationException {
		ensureNotClosed();
		try {
			Collection<String> list = new ArrayList<>();
			ApiStringMap map = (ApiStringMap) primitiveResolver.resolveApiStringMap(ApiStringMap.class);

			map.getAllApis(list);
			return list;
        } catch (IOException e) {
        	return new ArrayList<>();
        }
	}

	@Override
	public StoredSessionReference getSessionReference() {
		return sessionReference;
	}

	@Override
	public PercentilesProvider getPQuantilesProvider() {
		return this;
	}

	@Override
	public boolean isClosed() {
		return this.readerState == BaseSessionFileReaderInterface.ReaderState.CLOSED;
	}

	@Override
	public BaseSessionFileReaderInterface.ReaderState getState() {
		return this.readerState;
	}

	@Override
	public PathMetaIndexInfo1 findExecPathMetaInfo(PathIdentifier pathId) throws IOException {
		assert pathId != null;

		// A null session id is accepted as this session. A non-null one must match this session's
		// unique id, ignoring case. This check runs before the closed check, so a mismatch is
		// reported even on a closed reader.
		if(pathId.getSessionId() != null && !pathId.getSessionId().equalsIgnoreCase(this.sessionReference.getUniqueSessionId())) {
			throw new IllegalArgumentException("Unable to read path (agentId: " + CommonFormatter.getAgentId(pathId.getAgentId()) + ", tagId: " + pathId.getTagId()
					+ " from session " + pathId.getSessionId() + " from current session " + this.sessionReference);
		}

		ensureNotClosed();
		// A path disposed before storage has no stored data, so null is returned.
		if(pathId.isPathDisposedBeforeStorage()) {
			return null;
		}
		
		// A file path id of zero or less gives no direct file position, so the path is searched by
		// agent and tag instead.
		if(pathId.getFilePathId() <= 0) {
			return findPathMetaIndexByAgentAndTag(pathId.getAgentId(), pathId.getTagId(), true);
		}

		PathMetaIndexInfo1 matchedInfo = loadPathMetaIndexInfo(pathId.getFilePathId());
		// The entry found at the file position must carry the same tag and agent id. Otherwise
		// null is returned, so a file id that points elsewhere never yields another path's data.
		if(matchedInfo.getTagId() == pathId.getTagId() && pathId.getAgentId() == matchedInfo.getAgentId()) {
			return matchedInfo;	
		}

		return null;
	}

	@Override
	public VisitInterface readVisit(VisitIdentifier visitIdentifier) throws IOException {
		ensureNotClosed();

		// A null session reference is taken as this session. Unlike paths, the comparison uses
		// equals on the whole reference.
		if(visitIdentifier.getSessionReference() != null && !visitIdentifier.getSessionReference().equals(this.sessionReference)) {
			throw new IOException("Unable to read visit from session " + visitIdentifier.getSessionReference() + " from current session " + this.sessionReference);
		}

		// Visits can only be read by file position, so a position of zero or less is rejected.
		if(visitIdentifier.getFilePos() <= 0) {
			throw new IOException("reading visit with not specified file position not supported, session: " + this.sessionReference);
		}

		return primitiveResolver.resolveVisit(visitIdentifier.getFilePos());
	}

    /**
     * A null index yields null. An index without a file offset greater than zero is rejected.
     */
    private VisitInterface readVisitFromIndex(VisitMetaIndex index) throws IOException {
		ensureNotClosed();

        if(index == null) {
            return null;
        }

        if(index.getVisitFileOffset() <= 0) {
            throw new IOException("reading visit with not specified file position not supported, session: " + this.sessionReference);
        }

        return primitiveResolver.resolveVisit(index);
    }

	/**
	 * The cast holds because getMeasureProvider only ever returns a SessionMeasureProvider.
	 */
	public List<UniqueMeasureIdentifierInterface> readAvailableMeasures() {
		return ((SessionMeasureProvider)getMeasureProvider()).loadAvailableMeasures();
	}

	private class SessionMeasureProvider implements MeasureProvider {

		@Override
		public List<UniqueMeasureIdentifierInterface> getAvailableMeasures() {
			return dataCache.getAvailableMeasures(SessionFileReader.this);
		}

		@Override
		public List<UniqueMeasureIdentifierInterface> getMeasures(Predicate<UniqueMeasureIdentifierInterface> measuresFilter) {
			return getAvailableMeasures();
		}

		/**
		 * Configured measures are added first, then the measures stored in the file. The
		 * LinkedHashSet keeps that order and drops a second identifier equal to one already added.
		 * If either step fails, it is logged and whatever was gathered so far is still returned.
		 */
		public List<UniqueMeasureIdentifierInterface> loadAvailableMeasures() {
			Set<UniqueMeasureIdentifierInterface> availableMeasures = new LinkedHashSet<UniqueMeasureIdentifierInterface>();
			ProcessibleMeasureSubscription cfgSubscription = null;

			try {
				ApplicationConfig appCfg = SessionFileReader.this.getApplicationConfig();
				cfgSubscription = appCfg.getMeasureSubscription();

				for(Iterator<?> iterator = cfgSubscription.iterator(); iterator.hasNext();) {
					MeasureReferenceInterface measureRef = (MeasureReferenceInterface) iterator.next();
					availableMeasures.add(new UniqueMeasureIdentifier(SessionFileReader.this.sessionInfo.getSessionReference().getUniqueSessionId(), measureRef));
				}

			} catch (IOException e1) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e1.toString(), e1);
				}
			}

			try {
				Collection<MeasureReferenceInterface> entries = (Collection<MeasureReferenceInterface>) (Collection) poolManager.getOrCreateMeasurePool(readingStats).resolveAll();

				for(MeasureReferenceInterface fileMeasureRef : entries) {
					// If the configuration could not be read, file measures are added as stored,
					// without rate support taken from the configuration.
					if(cfgSubscription != null) {
						// A dynamic measure is looked up through a copy whose key id is its parent
						// key id. The parent's configured measure then supplies the rate support.
						if(fileMeasureRef.isDynamic()){
							final MeasureReference dummyMeasureRef = new MeasureReference();
							dummyMeasureRef.setKeyId(fileMeasureRef.getParentKeyId());
							dummyMeasureRef.setParentKeyId(fileMeasureRef.getParentKeyId());
							dummyMeasureRef.setMetricGroupKeyId(fileMeasureRef.getMetricGroupKeyId());
							dummyMeasureRef.setMetricKeyId(fileMeasureRef.getMetricKeyId());
							MeasureReferenceInterface cfgMeasureRef = cfgSubscription.getMeasureByReference(dummyMeasureRef);
							applyRateSupport(fileMeasureRef, cfgMeasureRef);
						} else {
							MeasureReferenceInterface cfgMeasureRef = cfgSubscription.getMeasureByReference(fileMeasureRef);
							applyRateSupport(fileMeasureRef, cfgMeasureRef);
						}
					}
					availableMeasures.add(new UniqueMeasureIdentifier(SessionFileReader.this.sessionInfo.getSessionReference().getUniqueSessionId(), fileMeasureRef));
				}

			} catch (IOException e) {
				logger.log(Level.WARNING, "Unable to resolve measure's from file session", e);
			}

			return new ArrayList<>(availableMeasures);
		}

		/**
		 * Copies the rate support of the configured metric onto the metric read from the file.
		 * Nothing changes when the configured measure, its metric or the file metric is missing.
		 * Only the missing configured metric is logged.
		 */
		private void applyRateSupport(MeasureReferenceInterface<?> fileMeasureRef,
				MeasureReferenceInterface<?> cfgMeasureRef) {
			if(cfgMeasureRef != null && cfgMeasureRef.getMeasure() != null) {
				if(cfgMeasureRef.getMeasure().getMetric() == null) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "Unable to resolve metric for measure " + fileMeasureRef.stringify());
					}
					return;
				}
				final RateSupport rateSupport = cfgMeasureRef.getMeasure().getMetric().getRateSupport();
				if(fileMeasureRef.getMeasure() != null) {
					final MetricInterface metric = fileMeasureRef.getMeasure().getMetric();
					if (metric != null) {
						metric.setRateSupport(rateSupport);
					}
				}
			}
		}

		/**
		 * Linear scan over the cached measures. Returns the first one the identifier represents,
		 * or null.
		 */
		@Override
		public UniqueMeasureIdentifierInterface getMeasure(
				LightweightUniqueMeasureIdentifier measureIdentifier) {
			for(UniqueMeasureIdentifierInterface measure : getAvailableMeasures()) {
				if(measureIdentifier.representsUniqueMeasureIdentifier(measure)) {
					return measure;
				}
			}

			return null;
		}

		private boolean isRateMeasure(final UniqueMeasureIdentifierInterface umi) {
			assert umi != null : "umi must not be null";
			return umi.getMeasureReference().getDataObjectReadOnly() instanceof RateMeasure;
		}

		private RateMeasure getRateMeasure(final UniqueMeasureIdentifierInterface umi) {
			assert umi != null : "umi must not be null";
			assert isRateMeasure(umi) : "umi is no RateMeasure: " + umi;
			RateMeasure rateMeasure = (RateMeasure) umi.getMeasureReference().getDataObjectReadOnly();
			assert rateMeasure != null;
			return rateMeasure;
		}

		@Override
		public List<UniqueMeasureIdentifierInterface> getDynamicMeasuresForMeasure(final UniqueMeasureIdentifierInterface measure) {
			Object scanResult = null;
			// A null measure is passed on to the dynamic children search.
			if(measure != null && isRateMeasure(measure)){
				final String systemId = measure.getSystemId();
				scanResult = findRateMatches(getRateMeasure(measure), systemId);
			} else {
				scanResult = findDynamicChildren(measure);
			}
			return (List<UniqueMeasureIdentifierInterface>) scanResult;
		}
	}
}

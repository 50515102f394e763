package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.common.debugflag.DebugFlag;
import com.dynatrace.diagnostics.common.debugflag.DebugFlagUtils;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.incidents.AbstractIncidentRuleProvider;
import com.dynatrace.diagnostics.core.incidents.IncidentRuleProvider;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMatcher;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.server.interfaces.SourceGroupResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.RateOfflineProcessingHandler;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Predicate;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads a PurePath session from its files and exposes the stored measures, the application config
 * based resolvers and the read statistics.
 */
public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo>

		implements PercentilesProvider, SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface,

		VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable {

	static final int DEFAULT_CACHE_ENTRIES = 128;
	/**
	 * 64 MiB, that is 64 * 1024 * 1024 bytes.
	 */
	static final long MAX_MAPPED_BYTES = 67108864L;
	/**
	 * 4 MiB.
	 */
	final static int MAX_BUFFER_BYTES = 4 * 1024 * 1024;
	static final int MAX_READ_ATTEMPTS = 3;
	static final int BLOCK_SIZE = 1024;
	static final int INDEX_CACHE_ENTRIES = 128;

	/**
	 * Answers measure queries from the measures stored in this session rather than from a live
	 * measure center.
	 */
	private class SessionMeasureProvider implements MeasureProvider {

		@Override
		public Set<UniqueMeasureIdentifierInterface> getViolationUmisForTransactionUmis(Collection<UniqueMeasureIdentifierInterface> transactionUmis,
				LocationIndependentTimeframe timeframe) {
			Set<UniqueMeasureIdentifierInterface> resultSet = new HashSet<UniqueMeasureIdentifierInterface>();
			Iterator<UniqueMeasureIdentifierInterface> iter = transactionUmis.iterator();
			while (iter.hasNext()) {
				UniqueMeasureIdentifierInterface umi = iter.next();
				// Null entries are skipped, and only transaction measures are looked up for
				// violation measures.
				if (umi != null && umi.getMeasureReference().getMeasureType() == MeasureType.TransactionMeasure) {
					resultSet.addAll(filterAvailableMeasures(new MeasureCenter.ViolationMeasureMatcher(umi)));
				}
			}
			return resultSet;
		}

		@Override
		public Set<UniqueMeasureIdentifierInterface> getErrorDetectionPercentageUmisForTransactionUmis(
				Collection<UniqueMeasureIdentifierInterface> transactionUmis, LocationIndependentTimeframe timeframe) {
			Set<UniqueMeasureIdentifierInterface> resultSet = new HashSet<UniqueMeasureIdentifierInterface>();
			Iterator<UniqueMeasureIdentifierInterface> iter = transactionUmis.iterator();
			while (iter.hasNext()) {
				UniqueMeasureIdentifierInterface umi = iter.next();
				if (umi != null) {
					MeasureReferenceInterface transactionMeasureRef = umi.getMeasureReference();
					if (transactionMeasureRef.getMeasureType() == MeasureType.TransactionMeasure) {
						// A transaction measure whose data object is not available is skipped
						// instead of failing the whole lookup.
						Measure measure = (Measure) transactionMeasureRef.getDataObjectReadOnly();
						if (measure != null) {
							resultSet.addAll(filterAvailableMeasures(new MeasureCenter.ErrorDetectionMeasureMatcher(umi.getSystemId(), (TransactionMeasure) measure)));
						}
					}
				}
			}
			return resultSet;
		}

		@Override
		public Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> getDynamicMeasuresForMeasure(
				Collection<UniqueMeasureIdentifierInterface> dynParentUmis, LocationIndependentTimeframe timeframe) {
			Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> dynMeasures = new HashMap<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>>();
			for (UniqueMeasureIdentifierInterface parentUmi : dynParentUmis) {
				// Parents without dynamic children get no key in the map, rather than an empty
				// collection.
				Collection<UniqueMeasureIdentifierInterface> dynChildren = SessionFileReader.this.getDynamicMeasuresForMeasure(parentUmi);
				if (dynChildren != null) {
					dynMeasures.put(parentUmi, dynChildren);
				}
			}
			return dynMeasures;
		}

		@Override
		public Set<UniqueMeasureIdentifierInterface> getApiMeasures(String systemProfile, APIMeasureType type) {
			// A measure is kept only if it belongs to the given system profile, is an API measure
			// of the requested type and is not dynamic.
			List<UniqueMeasureIdentifierInterface> availableMeasures = getAvailableMeasures();

			Set<UniqueMeasureIdentifierInterface> matchingMeasures = new HashSet<UniqueMeasureIdentifierInterface>();
			for (UniqueMeasureIdentifierInterface umi : availableMeasures) {
				if (!umi.getSystemId().equals(systemProfile)) {
					continue;
				}
				if (!((CoreMeasureInterface) umi.getMeasureReference().getDataObjectReadOnly()).getMeasureType().equals(MeasureType.ApiMeasure)) {
					continue;
				}
				if (umi.getMeasureReference().isDynamic()) {
					continue;
				}
				if (!((ApiMeasure) umi.getMeasureReference().getDataObjectReadOnly()).isOfType(type)) {
					continue;
				}
				matchingMeasures.add(umi);
			}
			return matchingMeasures;
		}

		/**
		 * The lock is held while the available measures are iterated. A null measure list gives an
		 * empty result, null entries are dropped, and a null filter accepts every measure.
		 */
		private List<UniqueMeasureIdentifierInterface> filterAvailableMeasures(Predicate<UniqueMeasureIdentifierInterface> filter) {
			List<UniqueMeasureIdentifierInterface> result = new ArrayList<UniqueMeasureIdentifierInterface>();
			synchronized (lock) {
				List<UniqueMeasureIdentifierInterface> availableMeasures = getAvailableMeasures();
				if (availableMeasures != null) {
					Iterator<UniqueMeasureIdentifierInterface> availableMeasuresIter = availableMeasures.iterator();
					while (availableMeasuresIter.hasNext()) {

						addIfMatching(filter, result, availableMeasuresIter.next());
					}
				}
			}
			return result;
		}

		private void addIfMatching(Predicate<UniqueMeasureIdentifierInterface> filter, List<UniqueMeasureIdentifierInterface> result, UniqueMeasureIdentifierInterface measure) {
			if (measure == null) {
				return;
			}
			if (filter == null || filter.eval(measure)) {
				result.add(measure);
			}
		}

		private List<UniqueMeasureIdentifierInterface> findRateMatches(RateMeasure rateMeasure, String systemId) {
			assert rateMeasure != null;
			MeasureReference dividend = rateMeasure.getDividend();
			assert dividend != null : "dividend must not be null for rate measure: " + rateMeasure;
			UniqueMeasureIdentifier dividendUmi = new UniqueMeasureIdentifier(systemId, dividend);
			MeasureReference divisor = rateMeasure.getDivisor();
			assert divisor != null : "divisor must not be null for rate measure: " + rateMeasure;
			UniqueMeasureIdentifier divisorUmi = new UniqueMeasureIdentifier(systemId, divisor);

			List<UniqueMeasureIdentifierInterface> availableDividendMeasures = findDynamicChildren(dividendUmi);
			List<UniqueMeasureIdentifierInterface> availableDivisorMeasures = findDynamicChildren(divisorUmi);

			List<UniqueMeasureIdentifierInterface> resultMeasures = new ArrayList<UniqueMeasureIdentifierInterface>();
			for (UniqueMeasureIdentifierInterface availableDividendMeasure : availableDividendMeasures) {
				UniqueMeasureIdentifierInterface foundMatch = RateOfflineProcessingHandler.findMatch(availableDividendMeasure, availableDivisorMeasures);
				if (foundMatch != null) {
					resultMeasures.add(foundMatch);
				}
			}
			assert resultMeasures != null;
			return resultMeasures;
		}

		private List<UniqueMeasureIdentifierInterface> findDynamicChildren(UniqueMeasureIdentifierInterface parentUmi) {
			List<UniqueMeasureIdentifierInterface> availableMeasures = getAvailableMeasures();
			List<UniqueMeasureIdentifierInterface> sameSystemIdMeasures = new ArrayList<UniqueMeasureIdentifierInterface>();
			for (UniqueMeasureIdentifierInterface availableMeasure : availableMeasures) {
				UniqueMeasureIdentifierInterface parent = availableMeasure.createParent();
				if (!parentUmi.equals(parent)) {
					continue;
				}
				if (availableMeasure.getMeasureReference().isDynamic()) {
					sameSystemIdMeasures.add(availableMeasure);
				}
			}
			return sameSystemIdMeasures;
		}
	}

	static Logger logger = Logger.getLogger(SessionFileReader.class.getName());

	private static final DebugFlag debugSessionReader = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReader", false);

	private static final DebugFlag indexSearchCacheEnabledFlag = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.sessionstorage.enabledIndexSearchCache", true);

	/**
	 * Used for MB/s figures, always with two decimals, for example 25.00.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("########0.00");

	private AbstractRandomAccessByteBufferManager byteBufferManager;
	private PurePathSessionInfo sessionInfo;

	private final Set<PoolFileReader<?, ?>> openPoolReaders = new HashSet<PoolFileReader<?, ?>>();
	/**
	 * Guards iteration over the available measures in SessionMeasureProvider.
	 */
	private final Object lock = new Object();

	protected final PoolFileReaderManager poolManager;
	private final SessionReadingStats readingStats;

	/**
	 * Gets the ApiStringMap from the session. This map is used to translate the ApiStringIds in the session with real
	 * Strings.
	 */
	public ApiStringMap getApiStringMap() {
		// ensureNotClosed is called inside the try block, so both a closed reader and a failed
		// index read end up returning null after a warning is logged.
		try {
			ensureNotClosed();
			return this.poolManager.getOrCreateApiStringIndex(readingStats).getApiStringMap();
		} catch (IOException e) {
			logger.log(Level.WARNING, "Unable to load ApiStringMap", e);
			return null;
		}
	}

	/**
	 * Prints statistics about read bytes of different pool/buffer file readers.
	 */
	public void printReadStatistics() {
		// This is a no-op on a closed reader or when the debugSessionReader flag is off. In that
		// case no counters are reset.
		if (isClosed()) {
			return;
		}

		if (!debugSessionReader.getValue()) {
			return;
		}

		StringBuilder sb = new StringBuilder();

		sb.append("Read statistics for session: ").append(sessionInfo.getSessionReference()).append("\n");

		long sumBytes = 0;

		double megaBytesRead = 0;
		// Grouping is switched off, so byte counts print as plain digits.
		DecimalFormat df = new DecimalFormat();
		df.setGroupingSize(3);
		df.setGroupingUsed(false);
		SessionReadingStats mainFileStats = byteBufferManager.getReadingStats();
		if (mainFileStats != null) {
			long mainBytes = mainFileStats.getBytesRead();
			long mainReadingTimeMs = mainFileStats.getChannelReadTime();
			// Only the main file's counters are reset here, so its figures cover the time since
			// the previous call. The pool buffer counters below keep accumulating, and only their
			// special stats are reset.
			mainFileStats.reset();
			// Throughput is computed only when reading took more than 100 ms, which also avoids
			// dividing by zero; faster reads show 0.00 MB/s. For example, 52428800 bytes read in
			// 2000 ms gives 50 MB / 2 s = 25.00 MB/s.
			if (mainReadingTimeMs > 100) {
				megaBytesRead = ((double) mainBytes / 1024d / 1024d) / ((double) mainReadingTimeMs / 1000d);
			}
			// A negative byte count is neither logged nor added to the sum.
			if (mainBytes >= 0) {
				sumBytes += mainBytes;
				sb.append("Main session file: bytes read: ").append(df.format(mainBytes)).append("; time required: ").append(mainReadingTimeMs + "ms --> ")
						.append(decimalFormat.format(megaBytesRead)).append(" MB/s");
				String specialStats = byteBufferManager.getAndResetSpecialStats();
				if (specialStats != null) {
					sb.append("; ").append(specialStats);
				}
				sb.append("\n");
			}
		}

		// openPoolReaders is a hash set, so the readers are copied and sorted by file name to give
		// a stable log order.
		List<PoolFileReader<?, ?>> allPools = New.ArrayList(this.openPoolReaders);
		Collections.sort(allPools, new Comparator<PoolFileReader<?, ?>>() {

			@Override
			public int compare(PoolFileReader<?, ?> o1, PoolFileReader<?, ?> o2) {
				return o1.getFileName().compareTo(o2.getFileName());
			}
		});

		for (PoolFileReader<?, ?> poolReader : allPools) {
			Collection<? extends AbstractRandomAccessByteBufferManager> usedBufferManagers = poolReader.getUsedBufferManagers();
			for (AbstractRandomAccessByteBufferManager bufferManager : usedBufferManagers) {

				if (bufferManager == null) {
					continue;
				}

				SessionReadingStats bufferStats = bufferManager.getReadingStats();
				if (bufferStats == null) {
					continue;
				}
				long bytes = bufferStats.getBytesRead();
				if (bytes >= 0) {
					sumBytes += bytes;
					long readingTimeMs = bufferStats.getChannelReadTime();
					double mbRead = 0;
					if (readingTimeMs > 100) {
						mbRead = ((double) bytes / 1024d / 1024d) / ((double) readingTimeMs / 1000d);
					}
					sb.append(poolReader.getFileName()).append(": bytes read: ").append(df.format(bytes)).append("; time required: ").append(readingTimeMs + "ms --> ")
							.append(decimalFormat.format(mbRead)).append(" MB/s").append(" - ").append("Buffer manager: ").append(bufferManager.getClass().getSimpleName());
					sb.append("; CacheMisses: " + poolReader.getCacheMisses() + "; cacheHits: " + poolReader.getCacheHits());
					String specialStats = bufferManager.getAndResetSpecialStats();
					if (specialStats != null) {
						sb.append("; ").append(specialStats);
					}
					sb.append("\n");
				}
			}

		}
		sb.append("Sum: bytes read: ").append(df.format(sumBytes));

		// The sum covers the main session file plus every pool buffer manager that reported a
		// non-negative count.
		reportBytesRead(sumBytes);

		logger.info(sb.toString());
	}

	/**
	 * Hook for reporting how many bytes have been read in this session; does nothing.
	 */
	private void reportBytesRead(long bytesRead) {
	}

	@Override
	public SourceGroupResolverInterface getSourceGroupProvider() {
		// A new resolver is created on each call. Each method reads the application config on
		// demand, so read failures surface per call rather than here.
		return new SourceGroupResolverInterface() {
			@Override
			public DisplaySourceInfo getMonitorDetails(String scheduleID, String breadCrumbsMonitorID, String target) {
				// The passed target is actually the host
				String monitorName = "NO_NAME_FOUND";
				try {
					ensureNotClosed();
					Iterator<?> scheduleIter = getApplicationConfig().getTaskScheduleContainer().iterator();

					while (scheduleIter.hasNext()) {
						TaskScheduleReference ref = (TaskScheduleReference) scheduleIter.next();
						// The first schedule whose key id matches decides the result. A null
						// config or a null plugin param returns null without trying the master
						// monitor configs.
						if (ref.getKeyId().equals(breadCrumbsMonitorID)) {

							String id = ref.getKeyId();
							TaskSchedule<?, ?> config = (TaskSchedule<?, ?>) ref.getDataObjectReadOnly();
							DisplaySourceInfo sourceInfo = new DisplaySourceInfo();
							if (config == null) {
								return null;
							}

							MonitorPluginScheduleConfig mpsc = (MonitorPluginScheduleConfig) config.getParam();
							if (mpsc == null) {
								return null;
							}
							// Only a matched schedule with a plugin param ends up named; it is
							// named after its key id.
							monitorName = id;

							String host = resolveHostName(mpsc, config);

							sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost, host);
							sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails, monitorName);
							return sourceInfo;
						}
					}

					// This is reached only when no task schedule has the given key id. Master
					// monitors carry no host property, so the passed target is used as the host.
					MasterMonitorConfigReference masterConfig = (MasterMonitorConfigReference) getApplicationConfig().getMasterMonitorConfigs().get(breadCrumbsMonitorID);
					if (masterConfig != null) {
						DisplaySourceInfo sourceInfo = new DisplaySourceInfo();
						sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails, masterConfig.getKeyId());
						sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost, target);
						return sourceInfo;
					}
				} catch (IOException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, e.toString(), e);
						logger.fine(ExceptionHelper.stackTraceToString(e));
					}
				}
				// Null means no monitor matched or the application config could not be read.
				return null;
			}

			@Override
			public AgentGroupReference getAgentGroupReference(String agentName, String agentIP, String serverName) {
				try {
					ApplicationConfig appSession = getApplicationConfig();
					Iterator<?> iterAgentGroupRef = appSession.getAgentGroups().iterator();

					while (iterAgentGroupRef.hasNext()) {
						AgentGroupReference agentGroupRef = (AgentGroupReference) iterAgentGroupRef.next();
						AgentGroupConfig agentGroup = (AgentGroupConfig) agentGroupRef.getDataObjectReadOnly();
						if (agentGroup == null) {
							continue;
						}
						// agentName is not used. Only the instancenamehost and instancename levels
						// count as a match, and the first such group in iteration order wins.
						AgentMatcher.MatchLevel match = agentGroup.match(serverName, agentIP);
						if (match.equals(AgentMatcher.MatchLevel.instancenamehost) || match.equals(AgentMatcher.MatchLevel.instancename)) {
							return agentGroupRef;
						}
					}
				} catch (IOException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "Unable to get AgentGroups from applicationsession", e);
					}
				}

				// Also returned when the agent groups cannot be read, so callers never get null.
				return ClientServerConstants.ALL_AGENT_GROUPS;
			}

			@Override
			public Set<AgentGroupReference> getAgentGroupReferences(String agentName, String agentIP) {
				Set<AgentGroupReference> agentGroupRefs = new HashSet<AgentGroupReference>();
				try {
					ApplicationConfig appSession = getApplicationConfig();
					Iterator<?> iterAgentGroupRef = appSession.getAgentGroups().iterator();

					while (iterAgentGroupRef.hasNext()) {
						AgentGroupReference agentGroupRef = (AgentGroupReference) iterAgentGroupRef.next();
						AgentGroupConfig agentGroup = (AgentGroupConfig) agentGroupRef.getDataObjectReadOnly();
						if (agentGroup == null) {
							continue;
						}
						if (agentGroup.matchesHost(agentIP)) {
							agentGroupRefs.add(agentGroupRef);
						}
					}
				} catch (IOException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "Unable to get AgentGroups from applicationsession", e);
					}
				}
				return agentGroupRefs;
			}

		};
	}

	/**
	 * The first plugin property with type id "host" wins, even if later ones also exist.
	 */
	private String resolveHostName(MonitorPluginScheduleConfig mpsc, TaskSchedule<?, ?> config) {
		String host = null;
		Collection<?> pluginPropertyCfgs = (Collection<?>) mpsc.getPluginConfig().getPluginPropertyConfigs();
		for (Object cfg : pluginPropertyCfgs) {
			PluginPropertyInstanceConfig pluginPropertyCfg = (PluginPropertyInstanceConfig) cfg;

			if (pluginPropertyCfg.getTypeId().equals("host")) {
				host = pluginPropertyCfg.getValue();
				break;
			}
		}

		// fall back to the schedule's target if no host property is configured
		if (host == null) {
			host = config.getTarget();
		}
		return host;
	}

	/**
	 * The closed check happens only when the provider is created. Later config reads log a warning
	 * and return null on failure, and sessionRef is used only in that message.
	 */
	@Override
	public IncidentRuleProvider getIncidentRuleProvider() throws SerializationException {
		ensureNotClosed();
		return new AbstractIncidentRuleProvider() {
			@Override
			protected ApplicationConfig getApplicationConfig(SessionReference sessionRef) {
				try {
					return SessionFileReader.this.getApplicationConfig();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Unable to read applicationconfig for: " + sessionRef, e);
					return null;
				}
			}
		};
	}

}

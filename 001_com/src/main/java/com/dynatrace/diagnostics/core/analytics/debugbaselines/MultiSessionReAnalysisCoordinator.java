/*
 * Replays one or more stored PurePath sessions offline to drive one debug operation: baselining
 * from stored time series, collecting time series for baselining or CSV export, gathering dynamic
 * measure statistics, or warming up transaction splitting. For every target except AS_IS, the
 * constructor rewrites each session's application config so that only one generated analysis BT is
 * enabled, and keeps pre-change copies. analyzeAll then runs each session inside a session job.
 * initializeFromSession runs once, on the first session, and analyzeOneSession runs on each
 * session; all of them share one simulated timeline and the aggregators built during
 * initialization. Afterwards storeResultInSession writes the results through the first session,
 * and a finally block stores the saved configs back.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.core.aggregators.OfflineBaselinesAnalyzer;
import com.dynatrace.diagnostics.core.aggregators.OfflineBaselinesCenter;
import com.dynatrace.diagnostics.core.aggregators.PercentilesCenterInterface;
import com.dynatrace.diagnostics.core.analytics.executor.PurePathBasedAnalyzerExecutor;
import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJob;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobWithResult;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.baselines.AssignedBaselineChartingMeasurementPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.incident.IncidentPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.PercentilesSequencesDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.TimeSeriesDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.BaselineIncidentProcessor;
import com.dynatrace.diagnostics.core.incidents.IncidentCenter;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.MultiSessionOperation;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.server.shared.util.BusinessTransactionBuilder;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.modern.timeline.SimulatedTimeline;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math.stat.descriptive.rank.Median;

public class MultiSessionReAnalysisCoordinator {
	
	private static final String SERVER_SIDE_RESPONSE_TIME_BT_NAME = "0x1 BT for server purepath responsetime";
	private static final String UEM_PAGE_ACTION_BT_NAME = "0x2 BT for page action total time";
	private static final String SERVER_SIDE_PUREPATH_ERRORS_BT_NAME = "0x3 BT for server purepath errors";
	
	/**
	 * Picks which generated BT the analysis runs on. toString yields the BT name used as the key
	 * id of the generated transaction config; for AS_IS it is null, and AS_IS leaves each
	 * session's config untouched.
	 */
	public static enum DebugBaselinesBTAnalysisTarget {
		SERVER_SIDE_RESPONSE_TIME(SERVER_SIDE_RESPONSE_TIME_BT_NAME),
		UEM_PAGE_ACTION_PURE_PATH_RESPONSE_TIME(UEM_PAGE_ACTION_BT_NAME),
		SERVER_SIDE_PUREPATH_ERRORS(SERVER_SIDE_PUREPATH_ERRORS_BT_NAME),
		AS_IS(null);
		
		private String btName;
		
		DebugBaselinesBTAnalysisTarget(String btName) {
			this.btName = btName;
		}
		
		@Override
		public String toString() {
			return btName;
		}
	}
	
	private static final Logger LOG = LoggerFactory.make();
	
	/**
	 * Sessions are processed in list order; the first one also seeds the timeline start and the
	 * system id, and receives the stored results.
	 */
	private List<PurePathFileSession> sessions;
	
	/**
	 * Selects the branch taken in initializeFromSession, analyzeOneSession and
	 * storeResultInSession.
	 */
	private MultiSessionOperation operation;
	
	private final TransactionSplitter transactionSplitter;
	/**
	 * Simulated clock shared by all aggregators and analyzers; it is null only when no sessions
	 * were given, and in that case analyzeAll returns before using it.
	 */
	private final SimulatedTimeline timeline;
	
	/**
	 * Built in initializeFromSession for the splitting and time-series operations and rebuilt in
	 * analyzeOneSession for Baselining; read again when results are stored.
	 */
	private TimeSeriesAndPercentilesAggregator timeSeriesAggregator = null;
	
	private DynamicMeasureAnalyzer dynamicMeasureAnalyzer = null;
	
	/**
	 * Created once from the first processed session's unique id; a null value is what marks the
	 * first loop iteration as needing initialization.
	 */
	private SystemIdAware systemIdProvider = null;
	
	private PercentilesCenterInterface percentilesCenter = null;
	
	private OfflineBaselinesCenter offlineBaselinesCenter = null;
	
	/**
	 * Raw series loaded from the first session for Baselining; they are replayed in list order,
	 * and their count is the progress maximum.
	 */
	private List<UMITimeSeriesInstance> timeSeriesInstances = null;
	
	private final ServerIncidentFactory incidentFactory;
	
	/**
	 * Application names gathered for TransactionSplitting; any names still present at store time
	 * are logged and then snapped.
	 */
	private Set<String> applicationNames = null;

	private BaselineIncidentProcessor incidentProcessor;

	private OfflineBaselinesAnalyzer offlineBaselinesAnalyzer;

	private IncidentCenter incidentCenter;

	private Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentilesSequences;

	/**
	 * Pre-change config copies keyed by session name; this map stays empty for AS_IS, which also
	 * skips the restore in analyzeAll.
	 */
	private Map<String, ApplicationConfig> applicationConfigs = new HashMap<String, ApplicationConfig>();

	private StoredSessionManagerInterface sessionManager;

	private File outputDirectory;

	private DebugBaselinesBTAnalysisTarget analysisTarget;

	private final InfrastructureSystemProfileProvider profileProvider;

	/**
	 * When true, the ExtractTimeSeries filter accepts every measure rather than only baseline
	 * measures.
	 */
	boolean acceptAll = false;

	/**
	 * Shared report destination; writeReport and the ExtractTimeSeries export both close it after
	 * writing.
	 */
	private Writer reportWriter;

	/**
	 * Fixed system id handed to incident processing and to the multi-session analyzers, so all
	 * sessions report under the first session's id.
	 */
	private class SystemIdProvider implements SystemIdAware {
		
		private final String systemId;
		
		protected SystemIdProvider(String systemId) {
			this.systemId = systemId;
		}

		public String getSystemId() {
			return systemId;
		}
		
	}
	
	/**
	 * Requires a non-null incident factory. For every target except AS_IS, each session's config
	 * is rewritten and stored here, so the restore in analyzeAll's finally block is what undoes
	 * the change. The timeline starts 60000 before the first session's data start; for example, a
	 * data start of 1000000 gives 940000.
	 */
	public MultiSessionReAnalysisCoordinator(final List<PurePathFileSession> sessions, final MultiSessionOperation operation,
			StoredSessionManagerInterface sessionManager, DebugBaselinesBTAnalysisTarget analysisTarget, InfrastructureSystemProfileProvider provider, File outputDirectory,
			boolean acceptAll, Writer writer, ServerIncidentFactory factory) {
		this.sessions = sessions;
		this.operation = operation;
		this.sessionManager = sessionManager;
		this.profileProvider = provider;
		this.outputDirectory = outputDirectory;
		assert outputDirectory == null || outputDirectory.isDirectory();
		this.analysisTarget = analysisTarget;
		this.transactionSplitter = new TransactionSplitter(500, -1);
		this.acceptAll = acceptAll;
		this.reportWriter = writer;
		this.incidentFactory = Objects.requireNonNull(factory);
		// AS_IS keeps the stored configs, so no copies are taken and applicationConfigs stays
		// empty.
		if (!analysisTarget.equals(DebugBaselinesBTAnalysisTarget.AS_IS)) {
			for (PurePathFileSession session : sessions) {
				ApplicationConfig createTargetConfig = createTargetConfig(session, sessionManager, analysisTarget);
				applicationConfigs.put(session.getSessionMetaData().getSessionName(), createTargetConfig);
			}
		}
		if (!sessions.isEmpty()) {
			PurePathFileSession session = sessions.get(0);
			timeline = new SimulatedTimeline(session.getSessionMetaData().getDataStartTime() - 60000, 1, false);
		}
		else {
			timeline = null;
		}
	}

	/**
	 * Rewrites the session's stored config so that only a freshly built BT for the target is
	 * enabled. It returns a copy taken before any change, so the caller can restore it later. On
	 * IOException the stack trace is printed and null is returned, which makes analyzeAll skip the
	 * restore for that session.
	 */
	private ApplicationConfig createTargetConfig(final PurePathFileSession session, StoredSessionManagerInterface sessionManager, DebugBaselinesBTAnalysisTarget analysisTarget) {
		try {
			ApplicationConfig applicationConfig = session.getApplicationConfig();
			if (analysisTarget.equals(DebugBaselinesBTAnalysisTarget.AS_IS)) {
				return applicationConfig;
			}
			// copy config
			ApplicationConfig copy = applicationConfig.copy();
			// remove an existing analysis target BT and disable all other BTs
			TransactionConfigContainer transactionConfigs = applicationConfig.getTransactionConfigs();
			for (Iterator<TransactionConfigReference> iter = transactionConfigs.iterator(); iter.hasNext();) {
				TransactionConfigReference ref = iter.next();
				// A BT whose key id equals the target name is removed, so the one created below
				// replaces it; every other BT is kept but disabled.
				if (analysisTarget.toString().equals(ref.getKeyId())) {
					iter.remove();
				}
				else {
					// The change goes through a fresh data object that is committed back; only the
					// enabled flag changes.
					TransactionConfigInterface transactionData = ref.getNewDataObjectForModification();
					transactionData.setEnabled(false);
					ref.commitNewDataObject(transactionData);
				}
			}
			List btConfigs = new ArrayList();
			BusinessTransactionBuilder builder = new BusinessTransactionBuilder(applicationConfig, applicationConfig.getMeasureSubscription(),
					transactionConfigs, btConfigs);
			TransactionConfigInterface createdTC = null;
			switch(analysisTarget) {
			case AS_IS:
				break;
			// The errors target and the server response time target share one creator; the final
			// flag is true only for the errors target.
			case SERVER_SIDE_PUREPATH_ERRORS:
				createdTC = TransactionConfigurationUtils.createWebPageRequestPurePathResponseTimeBtForBaselining(
						analysisTarget.toString(),
						applicationConfig.getMeasureSubscription(), builder, true);
				transactionConfigs.add(createdTC);
				break;
			case SERVER_SIDE_RESPONSE_TIME:
				createdTC = TransactionConfigurationUtils.createWebPageRequestPurePathResponseTimeBtForBaselining(
						analysisTarget.toString(),
						applicationConfig.getMeasureSubscription(), builder, false);
				transactionConfigs.add(createdTC);
				break;
			case UEM_PAGE_ACTION_PURE_PATH_RESPONSE_TIME:
				createdTC = TransactionConfigurationUtils.createUEMResponseTimeBtForBaselining(
						analysisTarget.toString(),
						applicationConfig, builder, false);
				transactionConfigs.add(createdTC);
				break;
			}
			// The modified original, not the copy, gets a new user revision and is stored into the
			// session that the analysis then reads.
			applicationConfig.generateNewUserRevision();
			session.storeApplicationConfig(applicationConfig);
			// return the original config
			return copy;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the map's entries as a new list sorted by value, ascending or descending; the map
	 * itself is not reordered. For example, {a=3, b=7} with ascending false gives [b=7, a=3].
	 */
	private static <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> sortByValue(
	        final Map<K, V> map, boolean ascending)
	{
	    List<Map.Entry<K, V>> list = new ArrayList<Map.Entry<K, V>>(map.entrySet());
	    final boolean finalAsc = ascending;
	    Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
	        public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
	        	return finalAsc ? o1.getValue().compareTo(o2.getValue()) : o2.getValue().compareTo(o1.getValue());
	        }
	    });

	    return list;
	}
	
	/**
	 * Writes one text block per session. For each BT it reports the dynamic measures created,
	 * sorted by total in descending order, with growth figures computed from the analyzer's
	 * interval counts. It then writes overall splitting figures taken from the session's config.
	 * Without an analyzer, only the header and the overall part are written. The shared report
	 * writer is closed at the end.
	 */
	@SuppressWarnings("unchecked")
	private void writeReport(final PurePathFileSession session, DynamicMeasureAnalyzer dynamicMeasureAnalyzer2, File outputDirectory) throws IOException {
		ApplicationConfig applicationConfig = session.getApplicationConfig();
		ProcessibleMeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();
		int aggregatedByAgent = 0;
		int aggregatedByApp = 0;
		
		double btSplitMeasuresCount = 0;
		double totalSplits = 0;
		double btCount = 0;
		for (Iterator<MeasureReferenceInterface> iter = measureSubscription.iterator(); iter.hasNext();) {
			MeasureReferenceInterface measureReferenceInterface = iter.next();
			// Each counter adds one for a measure that is not aggregated in that sense, so the two
			// report lines count measures kept separate rather than aggregated.
			aggregatedByApp += measureReferenceInterface.isApplicationAggregated() ? 0 : 1;
			aggregatedByAgent += measureReferenceInterface.isAggregated() ? 0 : 1;
		}
		// Only enabled BTs count. Each adds one per chartable group-function data config, and one
		// for each of its measures that is not aggregated by agent and by application.
		for (TransactionConfigReference ref : applicationConfig.getTransactionConfigs()) {
			TransactionConfigInterface tci = ref.getDataObjectReadOnly();
			if (tci.isEnabled()) {
				for (TransactionDataConfigInterface tdci : tci.getTransactionDataConfigs()) {
					if (tdci.getFunction().equals(TransactionDataConfigInterface.FunctionType.group)) {
						totalSplits += tdci.getMeasure().isChartable() ? 1 : 0;
					}
				}
				for (MeasureReferenceInterface mri : tci.getMeasureReferences()) {
					totalSplits += mri.isAggregated() ? 0 : 1;
					totalSplits += mri.isApplicationAggregated() ? 0 : 1;
				}
				btCount ++;
			}
		}
		
		// If no BT is enabled, both values are 0 and meanTotal is NaN. For example, 2 enabled BTs
		// with 3 and 5 splits give 4.0.
		double meanTotal = totalSplits / btCount;
		
		List<Entry<TransactionConfigReference, Double>> sortedTotals = new ArrayList<Entry<TransactionConfigReference, Double>>();
		Map<TransactionConfigReference, Double> totals = new HashMap<TransactionConfigReference, Double>();
		Map<TransactionConfigReference, List<Double>> measuresPerInterval = null;
		if (dynamicMeasureAnalyzer2 != null) {
			measuresPerInterval = dynamicMeasureAnalyzer2.getDynamicMeasuresCreatedPerInterval();
			for (Entry<TransactionConfigReference, List<Double>> entry : measuresPerInterval.entrySet()) {
				int grandTotal = 0;
				for (Double d : entry.getValue()) {
					// Interval counts are truncated to int before summing, so fractional parts are
					// dropped.
					grandTotal += d.intValue();
				}
				totals.put(entry.getKey(), new Double(grandTotal));
			}
			sortedTotals = sortByValue(totals, false);
		}
		Writer writer = reportWriter;
		try {
			writer.write("###### " + session.getSessionMetaData().getName() + " ######\n");
			for (Entry<TransactionConfigReference, Double> entry : sortedTotals) {
				writer.write("\n### BT \"" + entry.getKey().getKeyId() + "\" ###\n");
				writer.write("Total dynamic measures: " + entry.getValue() + "\n");
				if (measuresPerInterval != null) {
					List<Double> intervalTotals = measuresPerInterval.get(entry.getKey());
					// There is one bucket per 60 intervals, rounded up. For example, 130 intervals
					// give 130/60 = 2 plus 1 for the remainder, so 3 buckets; intervals 0-59,
					// 60-119 and 120-129 fill buckets 0, 1 and 2.
					double[] totalPerHour = new double[(intervalTotals.size() / 60) + ((intervalTotals.size() % 60 != 0) ? 1 : 0)];
					// Mean over all intervals; a total of 260 over 130 intervals gives 2.0.
					double mean = totals.get(entry.getKey()) / intervalTotals.size();
					// Divides by the bucket count, so a partial last bucket counts as a whole one:
					// a total of 300 over 3 buckets gives 100.0.
					double meanPerHour = totals.get(entry.getKey()) / (totalPerHour.length);
					Median median = new Median();
					for (int i = 0; i < intervalTotals.size(); i++) {
						totalPerHour[i / 60] += intervalTotals.get(i);
					}
					writer.write("Mean dynamic measures growth rate per minute: " + mean + "\n");
					writer.write("Mean dynamic measures growth rate per hour: " + meanPerHour + "\n");
					writer.write("Median dynamic measures growth rate per hour: " + median.evaluate(totalPerHour) + "\n");
					writer.write("Dynamic measures generated per hour: " + Arrays.toString(totalPerHour) + "\n");
				}
			}
			writer.write("\n### Overall ###\n");
			writer.write("Mean number of BT splitting measures: " + meanTotal + "\n");
			writer.write("Measures split by agent: " + aggregatedByAgent + "\n");
			writer.write("Measures split by application: " + aggregatedByApp + "\n");
		}
		finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	/**
	 * Runs the chosen operation over the sessions and stores the result, checking cancellation
	 * between steps. Baselining uses only the first session and takes its progress maximum from
	 * the loaded series; the other operations use progressTotal. Each session is processed in its
	 * own session job. A true job result ends the loop early, but both methods in this class
	 * return false.
	 */
	public void analyzeAll(final ProgressInfoInterface pii, int progressTotal) throws IOException {
		final MultiSessionProgressInfoWrapper wrapper = new MultiSessionProgressInfoWrapper(pii);
		// Empty input returns before the try block, so nothing is restored and the null timeline
		// is never touched.
		if (sessions.isEmpty()) {
			return;
		}
		try {
			List<PurePathFileSession> sessionList = sessions;
			if (operation.equals(MultiSessionOperation.Baselining)) {
				sessionList = Collections.singletonList(sessions.get(0));
			}
			else {
				wrapper.setMax(progressTotal);
				wrapper.startProgress();
			}
	
			for (final PurePathFileSession session : sessionList) {
				if (pii.isCanceled()) {
					return;
				}
				
				// Only the first iteration sees a null provider, so initialization happens once,
				// inside the first session's job and before that session is analyzed.
				boolean needsInit = this.systemIdProvider == null;
				if (needsInit) {
					String uniqueSessionId = session.getSessionReference().getUniqueSessionId();
					systemIdProvider = new SystemIdProvider(uniqueSessionId);
				}
				
				PurePathSessionJobWithResult<Boolean> jobWithResult = new PurePathSessionJobWithResult<Boolean>() {
	
					public void run(PurePathSessionReaderInterface ppsri)
							throws IOException {
	
						boolean analyzed = false;
						// needsInit is captured per iteration as an effectively final local, so
						// the anonymous job can read it.
						if (needsInit) {
							LOG.info("Debug Baselines / " + operation + ": initializing from first session " + ppsri.getSessionInfo().getSessionName());
							analyzed = initializeFromSession(ppsri, wrapper, session);
							LOG.info("Debug Baselines / " + operation + ": initializing done from first session " + ppsri.getSessionInfo().getSessionName());
						}
	
						// Analysis runs unless initialization already reported completion.
						if (!analyzed) {
							LOG.info("Debug Baselines / " + operation + ": start processing session " + ppsri.getSessionInfo().getSessionName());
							analyzed = analyzeOneSession(ppsri, wrapper, session);
							LOG.info("Debug Baselines / " + operation + ": finished processing session " + ppsri.getSessionInfo().getSessionName());
						}
	
						setResult(analyzed);
					}
	
				};
	
				session.executeSessionJob(jobWithResult, SessionReadingStats.nonAnalyzerReadingsStats());
	
				Boolean result = jobWithResult.getResult();
				if (result != null && result.booleanValue()) {
					break;
				}
			}
	
			// Cancellation after the loop skips storing, but the finally block still restores the
			// configs.
			if (pii.isCanceled()) {
				return;
			}
			
			// Results always go into the first session, whichever operation ran.
			final PurePathFileSession session = sessionList.get(0);
			session.executeSessionJob(new PurePathSessionJob() {
	
				public void run(PurePathSessionReaderInterface ppsri)
						throws IOException {
	
					LOG.info("Debug Baselines / " + operation + ": storing results in session " + ppsri.getSessionInfo().getSessionName());
					// The reader is cast to SessionFileReader because storeResultInSession needs
					// one to create a session updater.
					storeResultInSession((SessionFileReader) ppsri, wrapper, session);
					LOG.info("Debug Baselines / " + operation + ": finished storing results in session " + ppsri.getSessionInfo().getSessionName());
				}
	
			}, SessionReadingStats.nonAnalyzerReadingsStats());
		}
		finally {
			// The restore runs on success, cancellation and failure alike. With an output
			// directory, the modified config still in the session is first exported as app name
			// plus target name plus .profile.xml; then the saved copy is stored back.
			if (applicationConfigs.size() > 0) {
				for (PurePathFileSession session : sessions) {
					ApplicationConfig applicationConfig = null;
					if (outputDirectory != null) {
						applicationConfig = session.getApplicationConfig();
						XMLConfig.storeApplicationConfig(applicationConfig, new File(outputDirectory, applicationConfig.getName() + analysisTarget.name() + ".profile.xml"));
					}
					ApplicationConfig original = applicationConfigs.get(session.getSessionMetaData().getSessionName());
					if (original != null) {
						session.storeApplicationConfig(original);
					}
				}
			}
		}
	}

	/**
	 * Prepares the state the chosen operation needs, using the first session, before that session
	 * is analyzed. Operations without a case here leave everything unset. It always returns false,
	 * so analysis of the same session follows.
	 */
	protected boolean initializeFromSession(PurePathSessionReaderInterface session, final MultiSessionProgressInfoWrapper wrapper, PurePathFileSession sessionFile) throws IOException {
		switch (operation) {
		case Baselining:
			// Baselining reads stored series instead of PurePaths, so the reader must expose them.
			// Otherwise it logs and throws, which aborts analyzeAll but still runs its restore.
			if (session instanceof RawTimeSeriesAndPercentilesDataProvider) {
				this.timeSeriesInstances = ((RawTimeSeriesAndPercentilesDataProvider)session).getRawTimeSeriesData();
				percentilesSequences = ((RawTimeSeriesAndPercentilesDataProvider)session).getPercentilesSequences();
				wrapper.setMax(timeSeriesInstances.size());
				wrapper.startProgress();
			}
			else {
				LOG.log(Level.SEVERE, "Session reader must be an instance of RawTimeSeriesDataProvider for baseline debugging.");
				throw new IOException("Session reader must be an instance of RawTimeSeriesDataProvider for baseline debugging.");
			}
			break;
		case TransactionSplitting:
			// This filter rejects every measure, so no time series are collected while splitting.
			timeSeriesAggregator = new TimeSeriesAndPercentilesAggregator(timeline, new UmiFilter() {
				public boolean accepts(UniqueMeasureIdentifierInterface umii) {
					return false;
				}
			});
			applicationNames = collectApplicationNames(session.getApplicationConfig());
			break;
		case DynamicMeasureStatistics:
			PurePathSessionInfo sessionInfo = (PurePathSessionInfo) session.getSessionInfo();
			File directory = sessionInfo.getDirectory();
			// Reads the splitter snapshot that a TransactionSplitting run writes into the same
			// session directory.
			transactionSplitter.readSnap(directory);
			dynamicMeasureAnalyzer = new DynamicMeasureAnalyzer(60000L, sessionInfo.getBeginTimestamp(), timeline, sessionFile.getApplicationConfig().getTransactionConfigs(), true);
			break;
		case TimeSeriesForBaselining:
			directory = ((PurePathSessionInfo) session.getSessionInfo()).getDirectory();
			transactionSplitter.readSnap(directory);
			timeSeriesAggregator = new TimeSeriesAndPercentilesAggregator(timeline, new UmiFilter() {
				public boolean accepts(UniqueMeasureIdentifierInterface umii) {
					return umii.isCalculateBaseline(); // timeSeriesAggregator collects the baseline measures...
				}
			});
			break;
		case ExtractTimeSeries:
			directory = ((PurePathSessionInfo) session.getSessionInfo()).getDirectory();
			transactionSplitter.readSnap(directory);
			
			timeSeriesAggregator = new TimeSeriesAndPercentilesAggregator(timeline, new UmiFilter() {
				public boolean accepts(UniqueMeasureIdentifierInterface umii) {
					if (acceptAll) return true;
					// Baseline measures pass, except that for the errors target only error
					// detection measures among them pass; acceptAll bypasses both checks.
					if (umii.isCalculateBaseline()) {
						if (analysisTarget.equals(DebugBaselinesBTAnalysisTarget.SERVER_SIDE_PUREPATH_ERRORS)) {
							return umii.getMeasure().getMeasureType().equals(MeasureType.ErrorDetectionMeasure);
						}
						return true; // timeSeriesAggregator collects the baseline measures...
					}
					return false;
				}
			});
			break;
		}
		return false;
	}
	
	/**
	 * Runs the operation over one session. Baselining replays the loaded series through newly
	 * built baseline, incident and analyzer objects. The other operations feed the session's
	 * PurePaths through an executor into an analyzer, which writes into the shared aggregator or
	 * the dynamic measure analyzer. It always returns false, so every session in the list is
	 * processed.
	 */
	protected boolean analyzeOneSession(PurePathSessionReaderInterface session, final MultiSessionProgressInfoWrapper wrapper, PurePathFileSession sessionFile) throws IOException {
		// Lets the executor see cancellation from the caller's progress wrapper.
		ProgressInfoAdapter pii = new ProgressInfoAdapter() {
			public boolean isCanceled() {
				return wrapper.isCanceled();
			}
		};
		MeasureCenter measureCenter;
		switch(operation) {
		case Baselining:
			measureCenter = new MeasureCenter(false);
			// Rebuilt from the loaded series with an accept-all filter, replacing any earlier
			// aggregator, and used as both data inputs of the baselines center.
			timeSeriesAggregator = new TimeSeriesAndPercentilesAggregator(timeline, timeSeriesInstances, percentilesSequences, new UmiFilter() {
				public boolean accepts(UniqueMeasureIdentifierInterface umii) {
					return true;
				}
			});
			offlineBaselinesCenter = new OfflineBaselinesCenter(timeline, timeSeriesAggregator, timeSeriesAggregator, measureCenter);
			incidentCenter = new IncidentCenter(profileProvider);
			
			// Incidents are tied to the first session's system id and to the shared incident
			// factory.
			incidentProcessor = new BaselineIncidentProcessor(timeline, offlineBaselinesCenter, session.getApplicationConfig(), session, incidentCenter, systemIdProvider, incidentFactory);
			offlineBaselinesAnalyzer = new OfflineBaselinesAnalyzer(timeline, offlineBaselinesCenter, incidentProcessor);
			for(UMITimeSeriesInstance umitsf : timeSeriesInstances) {
				try {
					// The clock moves to each record's timestamp before the record is aggregated,
					// so the baseline objects see the replayed time. An interrupt is only logged,
					// and the record is still aggregated.
					timeline.advanceTo(umitsf.getTimestamp());
				} catch (InterruptedException e) {
					LOG.info("Interrupted exception while advancing timeline to " + umitsf.getTimestamp());
				}
				offlineBaselinesCenter.aggregate(umitsf.getUmi(), umitsf.getValue(), umitsf.getTimestamp());
				wrapper.incProgress();
			}
			break;
		case DynamicMeasureStatistics:
			TimeSeriesAggregatingMultiSessionAnalyzer multiSessionAnalyzer = 
			new TimeSeriesAggregatingMultiSessionAnalyzer(wrapper, systemIdProvider, transactionSplitter, dynamicMeasureAnalyzer, dynamicMeasureAnalyzer, dynamicMeasureAnalyzer, timeline, profileProvider);
			new PurePathBasedAnalyzerExecutor(session, multiSessionAnalyzer).doAnalyzerRun(
					new DefaultExecPathSelector(), new GenericFilterConfig(), pii, null);
			break;
		case TimeSeriesForBaselining:
		// Both operations share this path; they differ only in the filter set during
		// initialization.
		case ExtractTimeSeries:
			multiSessionAnalyzer = 
				new TimeSeriesAggregatingMultiSessionAnalyzer(wrapper, systemIdProvider, transactionSplitter, timeSeriesAggregator, timeSeriesAggregator, timeSeriesAggregator, timeline, profileProvider);
			new PurePathBasedAnalyzerExecutor(session, multiSessionAnalyzer).doAnalyzerRun(
					new DefaultExecPathSelector(), new GenericFilterConfig(), pii, null);
			break;
		case TransactionSplitting:
			// Receives applicationNames, the set that storeResultInSession later reports on and
			// snaps.
			TransactionSplittingMultiSessionAnalyzer transactionSplittingAnalyzer =
				new TransactionSplittingMultiSessionAnalyzer(wrapper, systemIdProvider, transactionSplitter, 
						timeSeriesAggregator, timeSeriesAggregator, timeSeriesAggregator, timeline, applicationNames, profileProvider);
			new PurePathBasedAnalyzerExecutor(session, transactionSplittingAnalyzer).doAnalyzerRun(
					new DefaultExecPathSelector(), 
					new GenericFilterConfig(), pii, null);
			break;
		}
		return false;
	}

	/**
	 * Persists what the operation produced. Baseline and time-series results are written into the
	 * session's pool files, statistics go to the report writer, extracted series go to CSV, and
	 * the splitter state goes to a snapshot in the session directory. Serialization and IO
	 * failures are logged, not rethrown.
	 */
	protected void storeResultInSession(SessionFileReader session, final MultiSessionProgressInfoWrapper wrapper, PurePathFileSession sessionFile) {
		switch(operation) {
		case Baselining:
			SessionFileUpdater sessionUpdater = null;
			try {
				sessionUpdater = sessionManager.createSessionUpdater(session, false);
				// The old incident and assigned-baseline pools are deleted before the new results
				// are written.
				sessionUpdater.deletePoolFile(IncidentPoolEntryFactory.getInstance());
				sessionUpdater.deletePoolFile(AssignedBaselineChartingMeasurementPoolEntryFactory.getInstance());
				// Long.MIN_VALUE to Long.MAX_VALUE requests the whole time range.
				sessionUpdater.writeBaselinesMeasurements(offlineBaselinesCenter.getFilteredBaselineMeasurements(null, Long.MIN_VALUE, Long.MAX_VALUE));
				sessionUpdater.writeIncidents(incidentCenter.getIncidentRecords(wrapper, Long.MIN_VALUE, Long.MAX_VALUE));
			}
			catch (SerializationException e) {
				LOG.log(Level.SEVERE, "Error writing time series data.", e);
			}
			finally {
				if (sessionUpdater != null) {
					sessionUpdater.close(false);
				}
			}
			break;
		case DynamicMeasureStatistics:
		// StaticMeasureStatistics has no initialize or analyze case, so its report runs with a
		// null analyzer and holds only the header and the overall figures.
		case StaticMeasureStatistics:
			try {
				writeReport(sessionFile, dynamicMeasureAnalyzer, outputDirectory);
			}
			catch (IOException e) {
				LOG.log(Level.SEVERE, "Error writing statistics report.", e);
			}
			break;
		case ExtractTimeSeries:
			Map<UniqueMeasureIdentifierInterface, TimeSeriesData> map = timeSeriesAggregator.getTimeSeriesDataMap();
			Writer writer = reportWriter;
			try {
				// Without a shared writer, a file named timeseries plus the target name plus .csv
				// is created in the output directory.
				if (writer == null) {
					writer = new BufferedWriter(new FileWriter(new File(outputDirectory, "timeseries" + analysisTarget.name() + ".csv")));
				}
				// The number counts every map entry, skipped ones included, so row numbers can
				// have gaps while still matching the label line.
				int seriesNumber = 0;
				StringBuilder labelBuilder = new StringBuilder();
				for (Entry<UniqueMeasureIdentifierInterface, TimeSeriesData> entry : map.entrySet()) {
					UniqueMeasureIdentifierInterface umii = entry.getKey();
					StringBuilder builder = new StringBuilder();
					builder.append(seriesNumber).append(";");
					double[] values = entry.getValue().getValues();
					long[] timestamps = entry.getValue().getTimestamps();
					boolean append = false;
					// Only slots with a positive timestamp are written, as timestamp;value; pairs.
					// For example, timestamps [0, 100] with values [1.0, 2.5] give 3;100;2.5; for
					// series 3.
					for (int i = 0; i < values.length; i++) {
						if (timestamps[i] > 0) {
							append = true;
							builder.append(timestamps[i]).append(";");
							builder.append(values[i]).append(";");
						}
					}
					if (append) {
						// The group value comes from the first splitting tag, or else from the
						// first grouping criterion; series with neither are not written.
						Object groupValue = umii.getMeasureReference().getTag(TransactionConfigurationUtils.getTagNameForSplittingIndex(1));
						if (groupValue == null && umii instanceof GroupingUniqueMeasureIdentifier) {
							String[] values2 = ((GroupingUniqueMeasureIdentifier) umii).getGroupingCriteria();
							if (values2 != null && values2.length > 0) {
								groupValue = values2[0];
							}
						}
						if (groupValue != null) {
							builder.append(System.getProperty("line.separator"));
							writer.append(builder.toString());
							Object app = umii.getMeasureReference().getTag("Application");
							// Quotes are stripped so the value can be wrapped in double quotes in
							// the label line.
							String splitValue = groupValue.toString().replaceAll("['\"]", "");
							labelBuilder.append(seriesNumber + ";" + app + ";\"" + splitValue + "\";");
						}
					}
					seriesNumber++;
				}
				labelBuilder.append(System.getProperty("line.separator"));
				// Labels follow all data rows as one line of number;application;"split"; groups.
				writer.append(labelBuilder.deleteCharAt(labelBuilder.length() - 1).toString());
			}
			catch (IOException e) {
				LOG.log(Level.SEVERE, e.getMessage(), e);
			}
			finally {
				if (writer != null) {
					try {
						// Close failures are ignored.
						writer.close();
					} catch (IOException e) {}
				}
			}
			break;
		case TimeSeriesForBaselining:
			sessionUpdater = null;
			try {
				sessionUpdater = sessionManager.createSessionUpdater(session, false);
				// The old time-series and percentile pools are deleted before the new ones are
				// written.
				sessionUpdater.deletePoolFile(TimeSeriesDataPoolEntryFactory.getInstance());
				sessionUpdater.deletePoolFile(PercentilesSequencesDataPoolEntryFactory.getInstance());
				sessionUpdater.writeTimeSeriesData(timeSeriesAggregator.getSortedTimeSeriesRecordSequence());
				sessionUpdater.writePercentiles(timeSeriesAggregator.getPercentilesSequences());
			}
			catch (SerializationException e) {
				LOG.log(Level.SEVERE, "Error writing time series data.", e);
			}
			finally {
				if (sessionUpdater != null) {
					sessionUpdater.close(false);
				}
			}
			break;
		case TransactionSplitting:
			PurePathSessionInfo sessionInfo = session.getSessionInfo();
			if (!applicationNames.isEmpty()) {
				LOG.warning("Transaction splitting not warmed up for all applications, snapping them anyway, missing applications: " + applicationNames);
			}
			// Snaps the splitter for the shared system id, passing the names still in the set. The
			// snapshot written next is what the other operations load with readSnap.
			transactionSplitter.snapApplications(systemIdProvider.getSystemId(), applicationNames);
			File directory = sessionInfo.getDirectory();
			transactionSplitter.writeSnap(directory);
			break;
		}
	}
	
	/**
	 * Union of configured, autodetected and default UEM application names; the set removes
	 * duplicates.
	 */
	private Set<String> collectApplicationNames(ApplicationConfig applicationConfig) {
		Set<String> applicationNames = New.HashSet();
		UEMConfig uemConfig = applicationConfig.getUEMConfig();
		for (Application application : uemConfig.getApplications()) {
			applicationNames.add(application.getName());
		}
		for (Application application : uemConfig.getAutodetectedApplications()) {
			applicationNames.add(application.getName());
		}
		applicationNames.add(uemConfig.getDefaultApplication().getName());
		return applicationNames;
	}
}

/*
 * Exports app analytics data for one session and timeframe by running an analyzer once for each
 * visit. export submits a session job, and inside it the shared analyzer is reset and initialized
 * from the job's reader. The reader then yields the visits whose span overlaps the timeframe. Each
 * distinct visit ID gets its own exec path selector, limited to that visit's ID and its
 * start-to-end time. A NewPurePathBasedAnalyzerExecutor runs the analyzer over that selector, and
 * the analyzer is reset again after each visit's run.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamConnectorDataExportInterface;
import com.dynatrace.diagnostics.core.analytics.executor.NewPurePathBasedAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.executor.SessionReaderConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJob;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;
import java.util.logging.Logger;

public class OnDemandAppAnalyticsExporter extends AbstractOnDemandExporter {

	/**
	 * Created once in the constructor and reused by every export call and by every visit within a
	 * call.
	 */
	AppAnalyticsAnalyzer analyzer;

	private static final Logger logger = Logger.getLogger(OnDemandAppAnalyticsExporter.class.getName());

	public OnDemandAppAnalyticsExporter(AnalysisStreamConnectorDataExportInterface conn, UUID guid) {
		super(conn);
		analyzer = new AppAnalyticsAnalyzer(conn, guid);
	}

	@Override
	public void export(PurePathSessionInterface session, final LocationIndependentTimeframe timeframe, final ProgressInfoInterface progressInfo) {

		try {
			session.executeSessionJob(new PurePathSessionJob() {

				@Override
				public void run(PurePathSessionReaderInterface reader) throws IOException {

					SessionReaderConfigProvider sessionReaderConfigProvider = new SessionReaderConfigProvider(reader);

					// Clears whatever an earlier export call on this instance left in the analyzer
					// before it is initialized against this reader's configuration. Initialization
					// progress goes to a fresh ProgressInfoAdapter, not to the caller's
					// progressInfo.
					analyzer.reset();
					analyzer.doInitialize(new ProgressInfoAdapter(), sessionReaderConfigProvider);

					// Holds the visit IDs already analyzed, so a visit the reader returns more
					// than once is run only the first time.
					HashSet<Long> execCheck = new HashSet<Long>();

					Iterable<VisitInterface> visits = reader.readVisits(progressInfo, timeframe, new MatchEntryInterface<VisitMetadataProvider>() {
						@Override
						public boolean match(VisitMetadataProvider visit) throws SerializationException {
							// Overlap test: a visit is kept when it starts no later than the
							// timeframe end and ends (start plus duration) no earlier than the
							// timeframe start. With a timeframe of 100..200, a visit starting at
							// 90 with duration 20 ends at 110 and is kept. One starting at 50 with
							// duration 30 ends at 80 and is skipped. Both bounds are inclusive.
							return visit.getStart() <= timeframe.getEndTime() && visit.getStart() + visit.getDuration() >= timeframe.getStartTime();
						}
					}, SessionReadDirection.Forward);

					for (VisitInterface visit : visits) {

						if (!execCheck.contains(visit.getVisitID())) {
							execCheck.add(visit.getVisitID());

							DefaultExecPathSelector execSelector = new DefaultExecPathSelector();
							// The visit's own start-to-end time, together with its single ID in
							// visitIds below, limits each executor run to this one visit.
							execSelector.setTimeframe(new CustomTimeframe(visit.getStart(), visit.getEnd()));
							Collection<Long> ids = new ArrayList<Long>();
							ids.add(visit.getVisitID());
							execSelector.setVisitIds(ids);
							execSelector.setMode(ExecPathSelector.Mode.timeSelection);

							// Execute analyzer
							NewPurePathBasedAnalyzerExecutor analyzerExecutor = new NewPurePathBasedAnalyzerExecutor(reader, analyzer);
							// Progress for the run goes to the caller's progressInfo, and an
							// IOException here leaves the job and reaches the catch below.
							analyzerExecutor.doAnalyzerRun(execSelector, new GenericFilterConfig(), progressInfo, null);

							// Resets after each visit, so the next visit's run starts from the
							// reset state rather than from this visit's results.
							analyzer.reset();
						}
					}

				}
			}, new SessionReadingStats());
		} catch (IOException e) {
			// The failure is logged and rethrown unchecked, as export declares no checked
			// exceptions, so the caller can tell that the export failed.
			logger.severe("Exception while exporting data: " + e.getMessage());
			throw new RuntimeException("Exception while exporting data", e);
		}
	}

}

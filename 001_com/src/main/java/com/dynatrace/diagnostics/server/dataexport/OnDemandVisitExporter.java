/*
 * Exports visit data for one session and timeframe by handing each matching visit straight to a
 * visit analyzer. Inside the session job, the analyzer is initialized from the reader's
 * configuration. The reader then yields, in forward order, the visits whose span overlaps the
 * timeframe. callAnalyzeVisit is invoked once per distinct visit ID, with the analyzer's own
 * parameters. No executor or path selector is involved, and an IOException from the job surfaces
 * as an UncheckedIOException.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamConnectorDataExportInterface;
import com.dynatrace.diagnostics.core.analytics.executor.SessionReaderConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJob;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.UUID;
import java.util.logging.Logger;

public class OnDemandVisitExporter extends AbstractOnDemandExporter {

	/**
	 * Built once in the constructor and reused by each export call. It is not reset between calls
	 * or between visits here.
	 */
	VisitExportAnalyzer analyzer;

	private static final Logger logger = Logger.getLogger(OnDemandVisitExporter.class.getName());

	public OnDemandVisitExporter(AnalysisStreamConnectorDataExportInterface conn, UUID guid) {
		super(conn);
		analyzer = new VisitExportAnalyzer(null, conn, guid, true);
	}

	@Override
	public void export(PurePathSessionInterface session, final LocationIndependentTimeframe timeframe, final ProgressInfoInterface progressInfo) {

		try {
			session.executeSessionJob(new PurePathSessionJob() {

				@Override
				public void run(PurePathSessionReaderInterface reader) throws IOException {

					SessionReaderConfigProvider sessionReaderConfigProvider = new SessionReaderConfigProvider(reader);
					// Initialization progress goes to a new ProgressInfoAdapter, while reading the
					// visits reports to the caller's progressInfo.
					analyzer.doInitialize(new ProgressInfoAdapter(), sessionReaderConfigProvider);

					// Holds the visit IDs already analyzed, so a visit the reader yields twice is
					// analyzed only once.
					HashSet<Long> execCheck = new HashSet<Long>();

					Iterable<VisitInterface> visits = reader.readVisits(progressInfo, timeframe, new MatchEntryInterface<VisitMetadataProvider>() {
						@Override
						public boolean match(VisitMetadataProvider visit) throws SerializationException {
							// Inclusive overlap test. With a timeframe of 100..200, a visit
							// starting at 150 with duration 100 ends at 250 and is kept because it
							// starts before 200. A visit starting at 201 is skipped.
							return visit.getStart() <= timeframe.getEndTime() && visit.getStart() + visit.getDuration() >= timeframe.getStartTime();
						}
					}, SessionReadDirection.Forward);

					for (VisitInterface visit : visits) {

						if (!execCheck.contains(visit.getVisitID())) {
							// Each visit is analyzed directly with the analyzer's current
							// parameters. The ID is recorded only after the call returns, and an
							// exception from the call ends the loop.
							analyzer.callAnalyzeVisit(visit, analyzer.getAnalyzerParameters());
							execCheck.add(visit.getVisitID());
						}
					}

				}
			}, new SessionReadingStats());
		} catch (IOException e) {
			// The failure is logged and rethrown unchecked, so the caller learns that the
			// export failed.
			logger.severe("Exception while exporting data: " + e.getMessage());
			throw new UncheckedIOException(e);
		}
	}

}

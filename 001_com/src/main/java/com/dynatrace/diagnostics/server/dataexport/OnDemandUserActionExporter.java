/*
 * Exports user action data for one session by running an analyzer once over the whole requested
 * timeframe. Inside the session job, the analyzer is initialized with the caller's progressInfo
 * and a config provider built from the job's reader. A selector is then set to the timeframe in
 * time-selection mode, and a NewPurePathBasedAnalyzerExecutor runs the analyzer over it. An
 * IOException from the job is logged and rethrown as a RuntimeException.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamConnectorDataExportInterface;
import com.dynatrace.diagnostics.core.analytics.executor.NewPurePathBasedAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.executor.SessionReaderConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJob;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;

import java.io.IOException;
import java.util.UUID;
import java.util.logging.Logger;

public class OnDemandUserActionExporter extends AbstractOnDemandExporter {

	/**
	 * Built once in the constructor and reused by each export call. No reset is done on it
	 * anywhere in this class.
	 */
	UserActionExportAnalyzer analyzer;

	private static final Logger logger = Logger.getLogger(OnDemandUserActionExporter.class.getName());

	public OnDemandUserActionExporter(AnalysisStreamConnectorDataExportInterface analysisStreamConnector, UUID analysisRunId) {
		super(analysisStreamConnector);
		this.analyzer = new UserActionExportAnalyzer(null, analysisStreamConnector, analysisRunId, true);
	}

	@Override
	public void export(PurePathSessionInterface session, final LocationIndependentTimeframe timeframe, final ProgressInfoInterface progressInfo) {

		try {
			session.executeSessionJob(new PurePathSessionJob() {

				@Override
				public void run(PurePathSessionReaderInterface reader) throws IOException {

					SessionReaderConfigProvider sessionReaderConfigProvider = new SessionReaderConfigProvider(reader);
					// Initialization happens before the executor is created and uses the caller's
					// progressInfo. It binds the analyzer to the configuration of this job's
					// reader.
					analyzer.doInitialize(progressInfo, sessionReaderConfigProvider);

					DefaultExecPathSelector execSelector = new DefaultExecPathSelector();
					// The whole requested timeframe is passed as it is, with no visit IDs set. A
					// single run therefore covers everything the selector admits in that window,
					// rather than one run per visit.
					execSelector.setTimeframe(timeframe);
					execSelector.setMode(ExecPathSelector.Mode.timeSelection);

					// Execute analyzer
					NewPurePathBasedAnalyzerExecutor analyzerExecutor = new NewPurePathBasedAnalyzerExecutor(reader, analyzer);
					// A single executor run covers the entire timeframe. Its progress and any
					// IOException it throws pass through to the caller and to the catch below.
					analyzerExecutor.doAnalyzerRun(execSelector, new GenericFilterConfig(), progressInfo, null);

				}
			}, new SessionReadingStats());
		} catch (IOException e) {
			// The failure is logged and rethrown unchecked, so the caller learns that the export failed.
			logger.severe("Exception while exporting data: " + e.getMessage());
			throw new RuntimeException("Exception while exporting data", e);
		}
	}

}

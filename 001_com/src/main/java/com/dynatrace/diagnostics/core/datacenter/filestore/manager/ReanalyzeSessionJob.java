/*
 * Runs a reanalysis over a PurePath session reader. It builds a session reanalyzer, executes the
 * analyzers over the paths chosen by the selector with an empty generic filter, and keeps the
 * session updater the reanalyzer produced. When a progress object is given, progress is started at
 * 110 units in the constructor and set to the full 110 at the end of a successful run.
 * getSessionUpdater returns a result only after run has returned without an exception.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.analytics.SessionReAnalyzer;
import com.dynatrace.diagnostics.core.analytics.SessionReanalyzerFactory;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJob;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;

import java.io.IOException;

/**
 * Handles the read-only reanalysis of a session and keeps the resulting {@link SessionFileUpdater}.
 * 
 */
class ReanalyzeSessionJob implements PurePathSessionJob {

	private final FileBasedSessionManager manager;
	private ProgressInfoInterface progressInfo;
	private DefaultExecPathSelector execPathSelector;
	private boolean writeTimeseries;
	private SessionFileUpdater sessionUpdater;

	ReanalyzeSessionJob(FileBasedSessionManager manager, ProgressInfoInterface progressInfo, DefaultExecPathSelector execPathSelector, boolean writeTimeseries) {
		this.manager = manager;
		this.progressInfo = progressInfo;
		this.execPathSelector = execPathSelector;
		this.writeTimeseries = writeTimeseries;
		// A null progress object is allowed, and every progress call in this class is guarded
		// against it.
		if (progressInfo != null) {
			progressInfo.startProgress(110);
			progressInfo.setProgressMessage(com.dynatrace.diagnostics.core.datacenter.Messages.PurePathFileSession_ANALYZING_PUREPATHS_PROGRESS_INFO);
		}
	}

	@Override
	public void run(PurePathSessionReaderInterface sessionReaderImpl) throws IOException {
		try {
			SessionReAnalyzer sessionReAnalyzer = SessionReanalyzerFactory.getInstance().createSessionReanalyzer(sessionReaderImpl, manager);
			sessionReAnalyzer.setWriteTimeseries(writeTimeseries);
			sessionReAnalyzer.setProgressInfo(progressInfo);
			// The analyzers run with a fresh GenericFilterConfig and null as the last argument.
			// Any failure here skips the updater assignment, so getSessionUpdater keeps returning
			// null.
			AnalyzerFactory.getInstance().getAnalyzerExecutor(sessionReAnalyzer, sessionReaderImpl)
					.doAnalyzerRun(execPathSelector, new GenericFilterConfig(), progressInfo, null);

			if (progressInfo != null) {
				progressInfo.setProgressMessage(com.dynatrace.diagnostics.core.datacenter.Messages.PurePathFileSession_PROCESSING_MEASUREMENTS_PROGRESS_INFO);
			}

			sessionUpdater = sessionReAnalyzer.getSessionUpdater();

			if (progressInfo != null) {
				progressInfo.setProgress(110);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("Unable to reanalyze Session", e);
		}
	}

	/**
	 * @return the sessionUpdater
	 */
	public SessionFileUpdater getSessionUpdater() {
		// Null until run has completed successfully.
		return sessionUpdater;
	}

}

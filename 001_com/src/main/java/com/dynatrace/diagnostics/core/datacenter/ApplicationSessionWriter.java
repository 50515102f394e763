/*
 * Wraps another session writer and passes the interface calls on to it, with three additions. Exec
 * paths reach the delegate only when the path filter accepts them. Method API map entries reach it
 * only when their session sequence number matches this writer's. Time-series, baseline and
 * percentile writes are bracketed by storage windows: a caller first calls the matching initNext
 * method to get the measures and time span, then the write method, which clears the prepared flag
 * so the next initNext opens a new window where the last one ended. The windows and flags are
 * plain fields with no synchronization.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.ci.CIDataContainer;
import com.dynatrace.diagnostics.core.datacenter.access.FileBasedSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StoredPathIdentifierListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocationUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.VisitReferenceUpdate;
import com.dynatrace.diagnostics.core.datacenter.filestore.updater.DcRumStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntrySet;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.Tautology;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationSessionWriter implements PurePathSessionWriterInterface {

	private final PurePathSessionWriterInterface writer;
	private final Predicate<ProcessibleRootExecPath> pathFilter;
	private final int sessionSequenceNumber;

	private final MeasureProvider measureProvider;

	/**
	 * One storage window: the measures to store and the span from startTime to endTime. endTime is
	 * not final because the enclosing writer moves the end of an open window in place when
	 * initNext is called again before the write.
	 */
	public class MeasurementDataStorageInfo {

		private long endTime;
		private final long startTime;
		private final List<UniqueMeasureIdentifierInterface> measures;

		/**
		 * The measures list is kept as given; no copy is made here.
		 */
		public MeasurementDataStorageInfo(List<UniqueMeasureIdentifierInterface> measures, long startTime, long endTime) {
			this.measures = measures;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public List<UniqueMeasureIdentifierInterface> getMeasures() {
			return measures;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getEndTime() {
			return endTime;
		}

	}

	/**
	 * Last window handed out for time-series data. The prepared flag is true from
	 * initNextTimeseriesStorage until writeTimeSeriesRecordSequences; the baseline and percentile
	 * pairs below follow the same pattern.
	 */
	private MeasurementDataStorageInfo timeseriesStorage;
	private boolean timeseriesStoragePrepared = false;

	private MeasurementDataStorageInfo baselineStorage;
	private boolean baselineStoragePrepared = false;
	
	private MeasurementDataStorageInfo percentilesStorage;
	private boolean percentilesStoragePrepared = false;

	public ApplicationSessionWriter(PurePathSessionWriterInterface writer, Predicate<ProcessibleRootExecPath> pathFilter, MeasureProvider measureProvider,
			int sessionSequenceNumber) {
		// Only checked when the JVM runs with assertions enabled.
		assert sessionSequenceNumber >= 0;
		this.writer = writer;
		{// without a filter every path is accepted
			if (pathFilter == null) {
				this.pathFilter = (Predicate) new Tautology();
			} else {
				this.pathFilter = pathFilter;
			}
		}
		this.measureProvider = measureProvider;
		this.sessionSequenceNumber = sessionSequenceNumber;
	}

	public int getSessionSequenceNumber() {
		return sessionSequenceNumber;
	}

	/**
	 * Only a FileBasedSessionWriter delegate yields a reference here, read from its session info;
	 * any other delegate gives null. getSessionReference, by contrast, asks the delegate directly.
	 */
	public StoredSessionReference getStoredSessionReference() {
		if (writer instanceof FileBasedSessionWriter) {
			return ((FileBasedSessionWriter) writer).getSessionInfo().getSessionReference();
		}
		return null;
	}

	/**
	 * While a window is still open (prepared but not yet written), the same object is returned
	 * with its end moved to time. Otherwise a new window runs from the previous window's end, or
	 * from the session start for the first one, up to time, over all measures the provider has
	 * available. Example: with a session start of 1000, a call with 2000 gives 1000..2000; after
	 * the write, a call with 3000 gives 2000..3000; a call with 2500 before that write would
	 * instead change the first window to 1000..2500.
	 */
	public MeasurementDataStorageInfo initNextTimeseriesStorage(long time) {
		if (timeseriesStoragePrepared) {
			this.timeseriesStorage.endTime = time;
			return this.timeseriesStorage;
		}


		long endTime;
		// The end of the previous window becomes the start of the new one, so consecutive windows
		// share their boundary time.
		if (timeseriesStorage != null) {
			endTime = timeseriesStorage.getEndTime();
		} else {
			endTime = getSessionStartTime();
		}
		this.timeseriesStorage = new MeasurementDataStorageInfo(measureProvider.getAvailableMeasures(), endTime, time);

		timeseriesStoragePrepared = true;
		return this.timeseriesStorage;
	}

	public MeasurementDataStorageInfo initNextBaselineMeasurementsStorage(long time) {
		if (baselineStoragePrepared) {
			this.baselineStorage.endTime = time;
			return this.baselineStorage;
		}

		long endTime;
		if (baselineStorage != null) {
			endTime = baselineStorage.getEndTime();
		} else {
			endTime = getSessionStartTime();
		}
		// Same windowing as the time-series case, but the provider narrows the measures with the
		// predicate below.
		this.baselineStorage = new MeasurementDataStorageInfo(measureProvider.getMeasures(new Predicate<UniqueMeasureIdentifierInterface>() {
			@Override
			public boolean eval(UniqueMeasureIdentifierInterface measureId) {

				// A measure is kept only when it has a system id, matches this session's unique id
				// (or the session has no unique id), and is flagged for baseline calculation.
				if (measureId == null || measureId.getSystemId() == null) {
					return false;
				}

				// Re-read from the delegate for each measure the provider evaluates.
				String currentUniqueSessionId = getSessionReference().getUniqueSessionId();
				if (!(currentUniqueSessionId == null || measureId.getSystemId().equals(currentUniqueSessionId))) {
					return false;
				}

				return measureId.isCalculateBaseline();
			}
		}), endTime, time);

		baselineStoragePrepared = true;
		return this.baselineStorage;
	}
	
	/**
	 * Same as the baseline window, except that measures must be flagged for percentile
	 * calculation.
	 */
	public MeasurementDataStorageInfo initNextPercentilesMeasurementsStorage(long time) {
		if (percentilesStoragePrepared) {
			this.percentilesStorage.endTime = time;
			return this.percentilesStorage;
		}

		long endTime;
		if (percentilesStorage != null) {
			endTime = percentilesStorage.getEndTime();
		} else {
			endTime = getSessionStartTime();
		}
		this.percentilesStorage = new MeasurementDataStorageInfo(measureProvider.getMeasures(new Predicate<UniqueMeasureIdentifierInterface>() {
			@Override
			public boolean eval(UniqueMeasureIdentifierInterface measureId) {

				if (measureId == null || measureId.getSystemId() == null) {
					return false;
				}

				String currentUniqueSessionId = getSessionReference().getUniqueSessionId();
				if (!(currentUniqueSessionId == null || measureId.getSystemId().equals(currentUniqueSessionId))) {
					return false;
				}

				return measureId.isCalculatePercentiles();
			}
		}), endTime, time);

		percentilesStoragePrepared = true;
		return this.percentilesStorage;
	}

	@Override
	public void startSession(PurePathSessionInfo sessionInfo, ApplicationSessionConfigSnapshot applicationConfig, File purePathStorageDir,
							 Set<String> applicationNames, ClientServerConstants.SessionRecordingOption recordingOption, StoredSessionManagerInterface sessionStore)
			throws IOException {
		// Passed through unchanged; the only state this wrapper keeps is the storage windows.
		writer.startSession(sessionInfo, applicationConfig, purePathStorageDir, applicationNames, recordingOption, sessionStore);
	}

	@Override
	public boolean write(ProcessibleRootExecPath execPath, boolean storeNewRoot, int accountId, PathIdentifierStorageLocationUpdater pathIdentifierUpdater) throws IOException {
		// Paths the filter rejects never reach the delegate and report false.
		if (pathFilter.eval(execPath)) {
			return writer.write(execPath, storeNewRoot, accountId, pathIdentifierUpdater);
		}
		return false;
	}

	@Override
	public PurePathSessionInfo close() throws IOException {
		return writer.close();
	}

	/**
	 * Also used as the start of the first window of each measurement kind.
	 */
	@Override
	public long getSessionStartTime() {
		return writer.getSessionStartTime();
	}

	@Override
	public String getSessionFileName() {
		return writer.getSessionFileName();
	}

	@Override
	public boolean hasDBSession() {
		return writer.hasDBSession();
	}

	@Override
	public ClientServerConstants.SessionRecordingOption getSessionRecordingOption() {
		return writer.getSessionRecordingOption();
	}

	@Override
	public void setSessionRecordingOption(ClientServerConstants.SessionRecordingOption sessionRecordingOption) {
		writer.setSessionRecordingOption(sessionRecordingOption);
	}

	@Override
	public String getDescription() {
		return writer.getDescription();
	}

	@Override
	public String getName() {
		return writer.getName();
	}

	@Override
	public void writeTimeSeriesRecordSequences(Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> data) throws IOException {
		// Requires a window from initNextTimeseriesStorage. The finally clears the flag even when
		// the delegate throws, so the next initNext call starts a new window after the failed one
		// instead of widening it.
		if (timeseriesStoragePrepared) {
			try {
				writer.writeTimeSeriesRecordSequences(data);
			} finally {
				timeseriesStoragePrepared = false;
			}
		} else {
			throw new IllegalStateException("No TimeSeries Storage Data has been prepared before calling write TimeSeries");
		}
	}

	@Override
	public void writeBaselineChartingMeasurements(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> data) throws IOException {
		// Same prepare-then-write rule as writeTimeSeriesRecordSequences, applied to baseline
		// windows.
		if (baselineStoragePrepared) {
			try {
				writer.writeBaselineChartingMeasurements(data);
			} finally {
				baselineStoragePrepared = false;
			}
		} else {
			throw new IllegalStateException("No Baseline Charting Measurements Storage Data has been prepared before calling write Baseline Charting measurements");
		}
	}

	@Override
	public boolean isExecPathWriter() {
		return writer.isExecPathWriter();
	}

	@Override
	public void writeIncidentRecords(Collection<IncidentRecord> incidents) throws IOException {
		writer.writeIncidentRecords(incidents);
	}

	@Override
	public void writeContinuousIntegrationData(CIDataContainer ciDataContainer) throws IOException {
		writer.writeContinuousIntegrationData(ciDataContainer);
	}

	@Override
	public void writeThresholds(Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> thresholds) throws IOException {
		writer.writeThresholds(thresholds);
	}

	@Override
	public long getRecordingStartTime() {
		return writer.getRecordingStartTime();
	}

	@Override
	public void setRecordingStartTime(long recordingStartTime) {
		writer.setRecordingStartTime(recordingStartTime);
	}

	@Override
	public boolean isClosed() {
		return writer.isClosed();
	}

	@Override
	public void finishVisits(List<VisitInterface> visits, VisitStore store) throws IOException {
		writer.finishVisits(visits, store);
	}

	@Override
	public void updateVisits(List<VisitInterface> visits) throws IOException {
		writer.updateVisits(visits);
	}

	@Override
	public void updateVisitReference(VisitReferenceUpdate update) throws IOException {
		writer.updateVisitReference(update);
	}

	@Override
	public void updateVisitsForSessionClose(VisitStore store) throws IOException {
		writer.updateVisitsForSessionClose(store);
	}

	@Override
	public void writeMethodApiMapEntries(MethodApiMapEntrySet mapEntries) throws IOException {
		// Entries tagged with another sequence number are dropped without notice.
		if (mapEntries.getSessionSequenceNumber() == this.sessionSequenceNumber) {
			writer.writeMethodApiMapEntries(mapEntries);
		}
	}

	@Override
	public PurePathSessionInfo getSessionInfo() {
		return writer.getSessionInfo();
	}

	@Override
	public void updatePurePathStatus(Collection<ProcessibleRootExecPathLink> pathColl, SessionFileReader reader) throws IOException {
		writer.updatePurePathStatus(pathColl, reader);
	}

	@Override
	public void updateDcRumData(Collection<DcRumStorageRecord> session) throws IOException {
		writer.updateDcRumData(session);
	}

	@Override
	public void makeFinishedPathsAvailable(boolean finished) throws IOException {
		writer.makeFinishedPathsAvailable(finished);
	}

	/**
	 * Also used by the baseline and percentile measure predicates to find the current unique
	 * session id.
	 */
	@Override
	public StoredSessionReference getSessionReference() {
		return writer.getSessionReference();
	}

	@Override
	public void updatePathIdentifiers(List<PathIdentifierStorageLocation> pathIdentifierList) throws IOException {
		writer.updatePathIdentifiers(pathIdentifierList);
	}

	@Override
	public void setStoredPathIdentifierListener(StoredPathIdentifierListener listener) {
		writer.setStoredPathIdentifierListener(listener);
	}

	@Override
	public void updateMetadataOnDisk() throws IOException {
		writer.updateMetadataOnDisk();
	}

	@Override
	public void writePercentiles(Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentiles) {
		// No prepared check is made here. The flag is cleared whether or not the delegate call
		// succeeds, which lets initNextPercentilesMeasurementsStorage open the next window.
		try {
			writer.writePercentiles(percentiles);
		} finally {
			percentilesStoragePrepared = false;
		}
	}

}

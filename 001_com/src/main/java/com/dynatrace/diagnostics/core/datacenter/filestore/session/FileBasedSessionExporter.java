package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.aggregators.LightweightBaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJob;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.CasDataStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.updater.DcRumStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.serapi.AllMatcher;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SubProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.VisitFilterCriterion;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.RecordWithPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.dcrum.DcRumDataRecord;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.modern.LongWrapper;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exports a session from an underlying storage to file-based session storage.
 */
public class FileBasedSessionExporter {

	protected PurePathSessionJobExecutor sessionExecutor;

	/**
	 * Contains properties for the source session from the PurePathSessionReaderInterface
	 */
	protected PurePathSessionInfo readSessionInfo;

	protected Collection<MethodApiMap> apiMaps;
	private ApplicationConfig applicationConfig;

	protected static final int PATH_IDENTIFIER_UPDATE_CHUNK_SIZE = 10000;


	public static final DebugFlag WRITE_PERCENTILES_TO_SESSION = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.sessionexport.enablepercentiles", false);

	/**
	 * @param sessionExecutor	Session job executor of the session reader
	 * @param readSessionInfo	Reference to the info object of the session the reader reads from
	 * @param apiMaps     		method api maps written into the exported session
	 */
	public FileBasedSessionExporter(PurePathSessionJobExecutor sessionExecutor, PurePathSessionInfo readSessionInfo,
									Collection<MethodApiMap> apiMaps) {
		this.sessionExecutor = sessionExecutor;
		this.readSessionInfo = readSessionInfo;
		this.apiMaps = apiMaps;
	}

	/**
	 * Copy the session into a session at the given "directory"
	 *
	 * @param config			Configuration of the application for which the session is to be exported
	 * @param directory			Directory (folder) to store the session in
	 * @param sessionName		Name of the freshly created session
	 * @param description		Description text to attach to the session
	 * @param selector			Selector object describing which paths to export
	 * @param info				Progress info to notify about current progress
	 * @param sessionManager	Manager object for the session file
	 * @return					A PurePathSessionInfo describing the freshly created session
	 * @throws IOException		If an error occurred while reading or writing the session
	 */
	public final PurePathSessionInfo copy(ApplicationConfig config, File directory, String sessionName, String description,
										  DefaultExecPathSelector selector, ProgressInfoInterface info,
										  StoredSessionManagerInterface sessionManager) throws IOException {
		return this.copy(config, directory, sessionName, description, selector, info, sessionManager, false);
	}

	/**
	 * Copy the session into a session at the given "directory"
	 *
	 * @param config			Configuration of the application for which the session is to be exported
	 * @param directory			Directory (folder) to store the session in
	 * @param sessionName		Name of the freshly created session
	 * @param description		Description text to attach to the session
	 * @param selector			Selector object describing which paths to export
	 * @param info				Progress info to notify about current progress
	 * @param sessionManager	Manager object for the session file
	 * @param legacyIndexing	skip the time series index when the target file format is older than 6.5
	 * @return					A PurePathSessionInfo describing the freshly created session
	 * @throws IOException		If an error occurred while reading or writing the session
	 */
	public final PurePathSessionInfo copy(ApplicationConfig config, File directory, String sessionName, String description,
			DefaultExecPathSelector selector, ProgressInfoInterface info,
			StoredSessionManagerInterface sessionManager, boolean legacyIndexing) throws IOException {
		// Must be set before the job runs, because collectMeasureIdentifiers reads the
		// subscription and name from it.
		applicationConfig = config;
		info.startProgress(100);

		CopySessionJob job = new CopySessionJob(initCopy(config, selector), info, directory, sessionName, description,
			sessionManager, legacyIndexing);

		this.sessionExecutor.executeSessionJob(job, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.SessionExport));
		// Returns the info created in run(); it stays null if the job's run() was not reached.
		return job.getResult();
	}

	private class CopySessionJob implements PurePathSessionJob {
		private final DefaultExecPathSelector selector;
		private final ProgressInfoInterface progressInfo;
		private final File file;
		private final String name;
		private final String description;
		private PurePathSessionInfo writeSessionInfo;
		private final StoredSessionManagerInterface sessionManager;
		private final boolean legacyIndexing;

		CopySessionJob(final DefaultExecPathSelector selector, final ProgressInfoInterface progressInfo,
					   final File file, final String name, final String description, StoredSessionManagerInterface sessionManager,
					   final boolean legacyIndexing) {
			this.selector = selector;
			this.progressInfo = progressInfo;
			this.file = file;
			this.name = name;
			this.description = description;
			this.sessionManager = sessionManager;
			this.legacyIndexing = legacyIndexing;
		}

		public PurePathSessionInfo getResult() {
			return writeSessionInfo;
		}

		@Override
		public void run(PurePathSessionReaderInterface reader) throws IOException {
			// Changes the selector's filter criteria in place, so only paths of the selected
			// visits are read. The assert is checked only when assertions are enabled.
			if (selector.getMode() == ExecPathSelector.Mode.visitsAndRelatedPaths) {
				assert selector.getVisitIds() != null && !selector.getVisitIds().isEmpty() : "Invalid state. Filter mode set to visitsAndRelatedPaths but no visit ids set for filtering";
				selector.getFilterCriteria().addPathMetaCriterion(new VisitFilterCriterion(selector.getVisitIds()));
			}
			// Reading the paths fills 0 to 80 of the 100 progress units started in copy().
			final SubProgressInfoDelegator info = new SubProgressInfoDelegator(progressInfo, 0, 80);
			final SessionPullInterface sessionRead = reader.readSessionForExport(selector, info, null, SessionReadingOptions.readEverything);

			// Sentinels: min starts at Long.MAX_VALUE and max at 0, so the first written path sets
			// both.
			final LongWrapper min = new LongWrapper(Long.MAX_VALUE);
			final LongWrapper max = new LongWrapper(0L);

			// Created before the writer, because the writer is built with this info.
			writeSessionInfo = FileBasedSessionExporter.this.createWriteSessionInfo(file, name, description, selector);

			long beginTimestamp = selector.getStartTime();
			long endTimestamp = selector.getEndTime();

			SessionFileWriter w = createSessionFileWriter(file, sessionManager, writeSessionInfo);
			try {
				Version sessionVersion = sessionRead.getSessionVersion();
				// Used when the reader reports no session version.
				int majorVersion = 1;
				int minorVersion = 21;
				if (sessionVersion != null) {
					majorVersion = sessionVersion.getMajor();
					minorVersion = sessionVersion.getMinor();
				}

				int maxConcurrentSessions = sessionRead.getMaxConcurrentSessions();

				FileBasedSessionExportPathUpdater updater = new FileBasedSessionExportPathUpdater(w, majorVersion, minorVersion,
																								  maxConcurrentSessions);
				FileBasedSessionExporter.this.writePurePathData(updater, sessionRead, w,
						selector.includePurePathsWhenStoring(), min, max, apiMaps);
				progressInfo.setProgress(80);

				// Without an explicit time selection, the range shrinks to the written paths. If
				// no path was written, min still holds its sentinel and the selector's range is
				// kept.
				if (!selector.isTimeSelection() && min.getValue() != Long.MAX_VALUE) {
					beginTimestamp = min.getValue();
					endTimestamp = max.getValue();
				}

				// DC-RUM and CAS data must come after writePurePathData, because their path
				// identifiers are mapped through the updater and resolved against the paths
				// already written.
				writeDcRumData(updater, progressInfo, w, reader, beginTimestamp, endTimestamp);
				writeCasData(updater, progressInfo, w, reader, beginTimestamp, endTimestamp);
				if (selector.includeTimeseriesWhenStoring()) {
					FileBasedSessionExporter.this.writeTimeseriesData(progressInfo, w, reader, beginTimestamp, endTimestamp, legacyIndexing);
					if (WRITE_PERCENTILES_TO_SESSION.getValue())
						FileBasedSessionExporter.this.writePercentilesData(progressInfo, w, reader, beginTimestamp, endTimestamp);
					FileBasedSessionExporter.this.writeBaselinesData(progressInfo, w, reader, beginTimestamp, endTimestamp);
					FileBasedSessionExporter.this.writeContinuousIntegrationData(progressInfo, w, reader, beginTimestamp, endTimestamp);
					FileBasedSessionExporter.this.writeIncidentData(progressInfo, w, reader, beginTimestamp, endTimestamp);
				}
			} finally {
				// Runs even when writing fails, so the timestamps are always set, the writer
				// always closed and progress always completed.
				writeSessionInfo.setBeginTimestamp(beginTimestamp);
				writeSessionInfo.setEndTimestamp(endTimestamp);
				w.close();
				progressInfo.setProgress(100);
				progressInfo.done();
			}
		}
	}

	protected SessionFileWriter createSessionFileWriter(File file, StoredSessionManagerInterface sessionManager, PurePathSessionInfo writeSessionInfo) throws IOException {
		return new SessionFileWriter(file, new ApiStringMap(), sessionManager, writeSessionInfo);
	}

	protected void writeIncidentData(CancelableState info, SessionFileWriter w,
									 PurePathSessionReaderInterface reader, long beginTimestamp, long endTimestamp) throws IOException {
		List ids = new ArrayList(1);
		ids.add(reader.getSessionReference().getUniqueSessionId());
		w.emitIncidentRecords(reader.getIncidentRecordProvider().getIncidentRecords(info, ids, beginTimestamp, endTimestamp), false);
	}

	protected void writeContinuousIntegrationData(CancelableState info, SessionFileWriter w,
												  PurePathSessionReaderInterface reader, long beginTimestamp, long endTimestamp) throws IOException {
		List ids = new ArrayList(1);
		ids.add(reader.getSessionReference().getUniqueSessionId());
		w.emitContinuousIntegrationData(reader.getCIFrontendProvider().loadAllRecords(info, ids, beginTimestamp, endTimestamp), false);
	}

	private List<UniqueMeasureIdentifierInterface> collectMeasureIdentifiers(
			PurePathSessionReaderInterface reader, LocationIndependentTimeframe configuredTimeframe,
			Predicate<UniqueMeasureIdentifierInterface> filter) throws IOException {
		// The set removes duplicates between subscribed and dynamic identifiers. The returned
		// order is that of the HashSet and is not specified.
		Set<UniqueMeasureIdentifierInterface> idCollection = new HashSet<UniqueMeasureIdentifierInterface>();

		ProcessibleMeasureSubscription subscription = applicationConfig.getMeasureSubscription();
		List<UniqueMeasureIdentifierInterface> ids = new ArrayList<UniqueMeasureIdentifierInterface>(subscription.size());
		for (MeasureReferenceInterface mref : subscription) {
			UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(applicationConfig.getName(), mref);
			// A null filter takes every subscribed measure.
			if (filter != null && !filter.eval(umi))
				continue;

			ids.add(umi);
			idCollection.add(umi);
		}
		// add dynamic identifiers
		Map<?, ?> dynamicMap = reader.getMeasureProvider().getDynamicMeasuresForMeasure(ids, configuredTimeframe);
		for (Map.Entry<?, ?> entry : dynamicMap.entrySet()) {
			// The map values are cast to collections of identifiers without a check.
			for (UniqueMeasureIdentifierInterface umii : (Collection<UniqueMeasureIdentifierInterface>) entry.getValue())
				idCollection.add(umii);
		}

		return new ArrayList<UniqueMeasureIdentifierInterface>(idCollection);
	}

	protected void writeTimeseriesData(ProgressInfoInterface info, SessionFileWriter w,
									   PurePathSessionReaderInterface reader, long beginTimestamp, long endTimestamp, boolean legacyIndexing) throws IOException {
		CustomTimeframe selectableTimeframe = Timeframes.createCustom(beginTimestamp, endTimestamp);

		List<UniqueMeasureIdentifierInterface> ids = collectMeasureIdentifiers(reader, selectableTimeframe, null);


		// The flag is read on every call and defaults to true.
		boolean writeTimeseriesIndex = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filestore.useTimeSeriesIndex", true).getValue();
		// The index is skipped only when legacy indexing is requested and the target format is
		// known to be older than 6.5.
		if (legacyIndexing && isOlderFileFormat(w, Version.version_6_5_0_GA)){
			writeTimeseriesIndex = false;
		}
		for (Iterable<AssignedStatisticalRecord> records : reader.getTimeSeriesRecordProvider()
				.getBatchedIterable(ids, beginTimestamp, endTimestamp)) {
			// Index state is kept per batch. A measure whose records span two batches gets a
			// separate index entry in each.
			int currentItemCount = 0;
			// -1 marks that no run of records has started in this batch yet.
			int currentOffset = -1;
			UniqueMeasureIdentifierInterface currentTypeSeq = null;
			for (AssignedStatisticalRecord record : records) {
				// Cancelling returns at once, so the last run's index entry and the thresholds are
				// not written.
				if (info.isCanceled())
					return;
				final int offset = w.emitAssignedTimeSeriesRecord(record);
				if (!writeTimeseriesIndex)
					continue;

				final UniqueMeasureIdentifierInterface umi = record.getUniqueMeasureIdentifier();
				// One index entry covers each run of consecutive records with the same measure.
				// Example: records A, A, B give entries (A, offset of first A, 2) and (B, offset
				// of B, 1).
				if (!umi.equals(currentTypeSeq)) {
					if (currentOffset > 0) {
						w.emitTimeSeriesIndexEntry(new TimeSeriesIndexEntry(currentTypeSeq, currentOffset,
								currentItemCount));
					}
					currentOffset = offset;
					currentTypeSeq = umi;
					currentItemCount = 0;
				}
				currentItemCount++;
			}
			if (writeTimeseriesIndex &&  currentItemCount > 0) {
				w.emitTimeSeriesIndexEntry(new TimeSeriesIndexEntry(currentTypeSeq, currentOffset,
						currentItemCount));
			}
		}

		info.setProgress(90);
		Map tbs = reader
				.getThresholdBeanSequenceProvider().getThresholds(ids, Timeframes.createCustom(beginTimestamp, endTimestamp));
		// A null threshold map writes nothing.
		if (tbs != null) {
			w.emitThresholds(tbs);
		}
	}

	/**
	 * Returns false when any part of the format version is unavailable, so the time series index
	 * is then kept.
	 */
	private boolean isOlderFileFormat(SessionFileWriter w, Version version) {
		if (w == null)
			return false;

		StoredSessionReference ref = w.getSessionReference();
		if (ref == null)
			return false;

		StoredSessionMetaData meta = ref.getSessionMetaData();
		if (meta == null)
			return false;

		Version formatVersion = meta.getFileFormatVersion();
		if (formatVersion == null)
			return false;

		return formatVersion.isVersionLess(version);
	}

	protected void writePercentilesData(ProgressInfoInterface progress, SessionFileWriter writer,
										PurePathSessionReaderInterface reader, long beginTimestamp, long endTimestamp) throws IOException {

		PercentilesProvider percentilesProvider = reader.getPQuantilesProvider();

		progress.setProgress(5);
		// Without a percentiles provider nothing is written, but progress still reaches 100.
		if (percentilesProvider != null) {
			List<UniqueMeasureIdentifierInterface> ids = collectMeasureIdentifiers(reader,
					Timeframes.createCustom(beginTimestamp, endTimestamp),
					new Predicate<UniqueMeasureIdentifierInterface>() {
						@Override
						public boolean eval(UniqueMeasureIdentifierInterface umii) {
							final MeasureInterface<?> measure;
							// Measures without a metric reference are never exported as
							// percentiles.
							if (umii == null || (measure = umii.getMeasure()) == null || measure.getMetricReference() == null)
								return false;

							if (umii.isCalculatePercentiles())
								return true;
							return false;
						}
					});

			progress.setProgress(33);

			Map percentilesBeanSequences =
					percentilesProvider.getPercentilesSequences(ids, beginTimestamp, endTimestamp, null);
			progress.setProgress(66);
			writer.emitPercentilesSequences(percentilesBeanSequences);
		}
		progress.setProgress(100);
	}

	/**
	 * Writes chunks of records whose path identifiers were updated to point into the target session.
	 */
	abstract static class UpdatedPathIdentifierRecordsWriter<T extends RecordWithPathIdentifier> {
		protected int chunkSize;

		protected UpdatedPathIdentifierRecordsWriter(int chunkSize) {
			this.chunkSize = chunkSize;
		}

		public abstract void write(Collection<T> chunk) throws IOException;
	}

	/**
	 * Read objects from 'records', group them according to the predefined chunk size, update the path identifier of each object, then
	 * call the provided chunk writer to write the processed batch of objects into the session file.
	 */
	protected <T extends RecordWithPathIdentifier> void writeRecordWithPathIdentifier(final FileBasedSessionExportPathUpdater updater,
																					  Iterable<T> records,
																					  final SessionFileWriter w,
																					  UpdatedPathIdentifierRecordsWriter<T> chunkWriter) throws IOException {
		final List<T> recordChunk = new ArrayList<T>(PATH_IDENTIFIER_UPDATE_CHUNK_SIZE);
		final Map<PathIdentifier, PathIdentifier> match = new HashMap<PathIdentifier, PathIdentifier>();
		// Makes the paths written so far visible to the SessionFileReader opened below, whose path
		// meta index is read to resolve identifiers.
		w.makeFinishedDataAvailable(true);
		final SessionFileReader reader = new SessionFileReader(w.getDirectory());
		try {
			// With null records nothing is written, but the reader is still opened and closed.
			if (records != null) {
				Iterator<T> iterator = records.iterator();
				while (iterator.hasNext()) {
					T record = iterator.next();
					recordChunk.add(record);
					final PathIdentifier updatedIdentifier = updater.getTargetPathIdentifier(record.getPathIdentifier());
					record.setPathIdentifier(updatedIdentifier);

					// Identifiers with a negative file path id get their storage location filled
					// in from the target's path meta index when the chunk is flushed. Identifiers
					// that match no index entry keep the negative id.
					if (updatedIdentifier.getFilePathId() < 0) {
						// Equal identifiers within a chunk share one instance, so the single
						// setStorageLocation call below updates every record that refers to it.
						PathIdentifier identifier = match.get(updatedIdentifier);
						if (identifier != null) {
							// reuse the identifier already collected in this record chunk
							record.setPathIdentifier(identifier);
						} else {
							match.put(updatedIdentifier, updatedIdentifier);
						}
					}
					// A chunk is flushed when it holds PATH_IDENTIFIER_UPDATE_CHUNK_SIZE records
					// or the last record was read. With 25000 records that makes chunks of 10000,
					// 10000 and 5000.
					if (recordChunk.size() == PATH_IDENTIFIER_UPDATE_CHUNK_SIZE || !iterator.hasNext()) {
						if (!match.isEmpty()) {
							// re-attach PathIdentifiers to the ones obtained from the reader
							Iterable<PathMetaIndexInfo1> ipi = reader.getPathMetaIndexIterable((MatchEntryInterface) new AllMatcher(),
									PoolFileReader.Direction.FORWARD, null);
							for (PathMetaIndexInfo1 i : ipi) {
								// Stops scanning the index once every pending identifier of this
								// chunk has been resolved. Otherwise the whole index is walked for
								// each chunk.
								if (match.isEmpty()) {
									break;
								}
								final PathIdentifier updatedpi = i.getPathIdentifier();
								// Entries are looked up by equality with the index entry's
								// identifier. Removing them makes sure each pending identifier is
								// updated at most once.
								PathIdentifier oldpi = match.remove(updatedpi);

								if (oldpi != null) {
									oldpi.setStorageLocation(updatedpi.getSessionId(),
											updatedpi.getFilePathId());
								}
							}
						}
						chunkWriter.write(recordChunk);
						// Both collections are cleared per chunk, so the map only holds
						// identifiers of the chunk being written.
						recordChunk.clear();
						match.clear();
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	protected void writeCasData(final FileBasedSessionExportPathUpdater updater, ProgressInfoInterface info,
								final SessionFileWriter w, PurePathSessionReaderInterface reader,
								long beginTimestamp, long endTimestamp)
			throws IOException {

		final UpdatedPathIdentifierRecordsWriter<CasUemDimensionDataInterface> casWriter =
				new UpdatedPathIdentifierRecordsWriter<CasUemDimensionDataInterface>(PATH_IDENTIFIER_UPDATE_CHUNK_SIZE) {
			@Override
			public void write(Collection<CasUemDimensionDataInterface> chunk) throws IOException {
				for (CasUemDimensionDataInterface item : chunk) {
					// Exact class match. Subclasses and other implementations of the interface are
					// dropped.
					Class<?> clz = item.getClass();
					if (clz == CasDataStorageRecord.class) {
						CasDataStorageRecord casRecord = (CasDataStorageRecord)item;
						w.writeCasRecord(casRecord);
					}
				}
			}
		};

		// Reading reports into its own adapter, not into the export progress.
		final ProgressInfoAdapter __info = new ProgressInfoAdapter();
		writeRecordWithPathIdentifier(updater,
				reader.readCasUemDimensionData(__info, new CustomTimeframe(beginTimestamp, endTimestamp), (MatchEntryInterface) new AllMatcher()),
				w, casWriter);
		info.setProgress(100);
	}

	protected void writeDcRumData(final FileBasedSessionExportPathUpdater updater, ProgressInfoInterface info,
								  final SessionFileWriter w, PurePathSessionReaderInterface reader,
								  long beginTimestamp, long endTimestamp)
			throws IOException {

		final UpdatedPathIdentifierRecordsWriter<DcRumDataRecord> dcRumWriter =
				new UpdatedPathIdentifierRecordsWriter<DcRumDataRecord>(PATH_IDENTIFIER_UPDATE_CHUNK_SIZE) {
					// Reused across chunks and cleared on each write. writeDcRumData is called
					// even when a chunk yields no storage records.
					final Collection<DcRumStorageRecord> recordCollection = new ArrayList<DcRumStorageRecord>(chunkSize);

					@Override
					public void write(Collection<DcRumDataRecord> chunk) throws IOException {
						recordCollection.clear();
						for (DcRumDataRecord item : chunk) {
							Class<?> clz = item.getClass();
							if (clz == DcRumStorageRecord.class) {
								DcRumStorageRecord dcRuRecord = (DcRumStorageRecord)item;
								recordCollection.add(dcRuRecord);
							}
						}
						w.writeDcRumData(recordCollection);
					}
				};

		final ProgressInfoAdapter __info = new ProgressInfoAdapter();
		writeRecordWithPathIdentifier(updater,
				reader.readDcRumDimensionRecords(__info, new CustomTimeframe(beginTimestamp, endTimestamp), (MatchEntryInterface) new AllMatcher(),
						SessionReadDirection.Forward),
				w, dcRumWriter);
		info.setProgress(100);
	}

	/** note: it writes directly to the specified session file writer.
	 */
	protected void writeBaselinesData(ProgressInfoInterface info, SessionFileWriter w,
									  PurePathSessionReaderInterface reader, long beginTimestamp, long endTimestamp) throws IOException {

		final CustomTimeframe timeframe = Timeframes.createCustom(beginTimestamp, endTimestamp);
		List<UniqueMeasureIdentifierInterface> ids = collectMeasureIdentifiers(reader, timeframe,
				new Predicate<UniqueMeasureIdentifierInterface>() {
					@Override
					public boolean eval(UniqueMeasureIdentifierInterface umi) {
						if (umi != null && umi.isCalculateBaseline())
							return true;
						return false;
					}
				});

		LightweightBaselinesChartProviderInterface backend = reader.getBaselinesChartProvider();
		// Without a baselines provider, progress is left unchanged.
		if (backend == null)
			return;
		Map<?, ?> chm = backend
				.getBaselineChartingMeasurementsByTestType(ids, timeframe);

		if (chm != null && !chm.isEmpty()) {
			for (Object s : chm.values()) {
				w.emitBaselineChartingMeasurements((Map) s);
			}
		}
		info.setProgress(100);
	}

	/**
	 * Initialize the exporter using the settings in the configuration. May return a different object for selecting elements
	 * from the source
	 *
	 * @param config			Configuration of the application
	 * @param selector			Selector options to modify
	 * @return					The selector options to use
	 * @throws IOException		If an error occurred
	 */
	protected DefaultExecPathSelector initCopy(ApplicationConfig config, DefaultExecPathSelector selector) throws IOException {
		// A null selector falls back to a default selector.
		return selector == null ? new DefaultExecPathSelector() : selector;
	}

	protected PurePathSessionInfo createWriteSessionInfo(File directory, String sessionName, String description,
			DefaultExecPathSelector selector) {
		// Works on a clone, so the source session's info is not changed.
		PurePathSessionInfo newInfo = readSessionInfo.clone();
		// Only continuous recording origins are changed, and only if subclasses allow it.
		if (newInfo.getSessionOrigin() == PurePathSessionInfo.SessionOrigin.continuous_recording && allowSessionInfoModifications())
			newInfo.setSessionOrigin(PurePathSessionInfo.SessionOrigin.store);
		newInfo.setDirectory(directory);
		newInfo.setName(sessionName);
		newInfo.setDescription(description);
		newInfo.setBusinessTransactionDataAvailable(readSessionInfo.isBusinessTransactionDataAvailable());
		// Confidential strings are reported as contained exactly when the selector does not remove
		// them.
		newInfo.setContainsConfidentialStrings(!selector.isRemoveConfidentialStrings());
		newInfo.setConfidentialStringToObfuscate(selector.getConfidentialStringToObfuscate());
		return newInfo;
	}

	// Subclasses may return false to keep the session origin of the copied info unchanged
	protected boolean allowSessionInfoModifications() {
		return true;
	}

	/**
	 * Writes the PurePath data read from the session to the writer and widens min and max to the time range of the
	 * written paths. If PurePaths are not exported, only the session start is written.
	 *
	 * @param updater			updater mapping source path identifiers to the target session
	 * @param read				source of the session events
	 * @param writer			writer of the target session
	 * @param exportPurePaths	whether PurePaths are exported
	 * @param min				earliest start of a written path
	 * @param max				latest end of a written path
	 * @param apiMaps			method api maps written at session start
	 * @throws IOException		If an error occurred while reading or writing the session
	 */
	public final void writePurePathData(final FileBasedSessionExportPathUpdater updater, SessionPullInterface read, final SessionFileWriter writer,
										boolean exportPurePaths, LongWrapper min,
										LongWrapper max, Collection<MethodApiMap> apiMaps)
			throws IOException {
		boolean finished = false;
		int subPathDepth = 0;
		SessionPullInterface.SessionEvent previousEvent = SessionPullInterface.SessionEvent.START_SESSION;

		// When PurePaths are not exported, only the session start is written. There are no method
		// api maps and no updater start in that case.
		if (exportPurePaths) {
			// a path is written once its first node or its end is read
			ProcessibleRootExecPath pendingPath = null;
			while (!finished) {

				SessionPullInterface.SessionEvent event = read.nextEvent();
				// A null event ends reading just like END_SESSION.
				if (event == null)
					break;

				switch (event) {
					case START_SESSION:
						updater.startSession();
						writer.startSession();
						writer.emitMethodApiMaps(apiMaps);
						break;
					case START_PATH:
						pendingPath = (ProcessibleRootExecPath) read.getExecPath();
						updater.pathRead(pendingPath);
						pendingPath.setBusinessTransactions(read.readBusinessTransactionData());
						pathStarted(pendingPath);
						break;
					case END_PATH: {
						if (pendingPath != null) {
							writePath(writer, min, max, updater, pendingPath);
							pendingPath = null;
						}
						final ProcessibleRootExecPath execPath = (ProcessibleRootExecPath) read.getExecPath();
						pathEnded(execPath);
						writer.endPath(execPath, false);
						break;
					}
					case NODE: {
						final ProcessibleExecPathNode node = (ProcessibleExecPathNode) read.getExecPathNode();
						// Node attachments are read before the node is written.
						read.readNodeAttachments();
						if (pendingPath != null) {
							writePath(writer, min, max, updater, pendingPath);
							pendingPath = null;
						}
						writer.node(node);
						break;
					}
					case LINKED_PATH: {
						final PathIdentifier linkedPath = read.getLinkedPathIdentifier();
						// The linked path's content is skipped; only its identifier is written.
						read.skipLinkedPurePath();
						writer.linkedPath(linkedPath);
						break;
					}
					case END_SESSION:
						finished = true;
						break;
					case START_SUB_PATH:
						// a sub path that directly follows a path start is not exported
						if (previousEvent != SessionPullInterface.SessionEvent.START_PATH) {
							subPathDepth++;
							final ExecPath path = ExecPath.cast(read.getSubPath());
							subpathStarted(path);
							writer.startSubPath(ExecPathNode.cast(read.getSubPathLinkNode()), path);
						}
						break;
					case END_SUB_PATH:
						if (subPathDepth > 0) {
							subPathDepth--;
							final ExecPath path = ExecPath.cast(read.getSubPath());
							subpathEnded(path);
							writer.endSubPath(ExecPathNode.cast(read.getSubPathLinkNode()), path, false);
						}
						break;
					default:
						// Any event not handled above stops the export.
						throw new IllegalStateException("state : " + event + " is not supported!");
				}
				previousEvent = event;
			}
		} else {
			writer.startSession();
		}
	}

	protected void writePath(final SessionFileWriter writer, LongWrapper min, 
							 LongWrapper max, final FileBasedSessionExportPathUpdater pathUpdater, final ProcessibleRootExecPath path) throws IOException {
		final VisitInterface visit = path.getVisit();
		if (visit != null) {
			visit.setOriginsFromStoredSession(false);
		}
		// startPath returns the identifier of the path in the target session. The updater must
		// record it here so later DC-RUM and CAS records can be mapped onto the written path.
		final int identifier = writer.startPath(path);
		pathUpdater.pathWritten(path, identifier);
		// min only moves down, so after the first written path it no longer holds the
		// Long.MAX_VALUE sentinel, which run() checks.
		min.setLong(Math.min(min.getValue(), (long) path.getStartDate()));
		// Takes the larger of the old max and one past this path's end. Example: old max 0,
		// start 1000, duration 250 gives 1251.
		max.setLong(Math.max(max.getValue(), (long) path.getStartDate() + (long) path.getDuration() + 1));
	}

	// hook for subclasses
	protected void pathStarted(ProcessibleRootExecPath path) {
	}

	// hook for subclasses
	protected void pathEnded(ProcessibleRootExecPath path) {
	}

	// hook for subclasses
	protected void subpathEnded(ProcessibleExecPath path) {
	}

	// hook for subclasses
	protected void subpathStarted(ProcessibleExecPath path) {
	}
}

package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.aggregators.PercentilesCenter;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.analytics.debugbaselines.UMITimeSeriesInstance;
import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCacheInvalidateListener;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.Resolvable;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MethodRef;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathLinkInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProvider;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.threshold.AssignedThresholdBean;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.InstrumentationGlobalRulesetStorage;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.Long2IntMap;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.serapi.IncorrectSessionPositionException;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import java.util.Collections;
import java.util.Iterator;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.CasDataStorageRecord;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import javax.annotation.Nullable;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.AgentArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.IntegerArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.LongArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.ThreadArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaMethodResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitReferencePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionFileException;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.BufferDispenserManagerWrapper;
import java.util.HashMap;
import com.dynatrace.diagnostics.core.datacenter.ExecPathLinkNode;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.CacheSizeManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.ManagedCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NoOpManagedCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntryType;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionClosedException;
import com.dynatrace.diagnostics.core.serialization.buffer.read.MemoryMappedBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.ByteBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerFactory;
import com.dynatrace.diagnostics.global.exceptions.InvalidFileFormatException;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.ProgressIterable;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;
import java.nio.ByteBuffer;
import com.dynatrace.diagnostics.core.ci.CIDataContainer;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FileEntryIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo.PathIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationRuntimeException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.core.datacenter.storage.SessionStorageVisitContext;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.CategorizationDisabledAttachment;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.DefaultPathCategorizationAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ReadVisitPosition;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.google.common.base.Preconditions;
import java.util.Collection;
import java.util.EnumSet;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.MultiAbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.updater.DcRumStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.serapi.AllMatcher;
import com.dynatrace.diagnostics.core.datacenter.serapi.PredicateMatchEntry;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.global.transactionsampling.api.StoredMethodApiMap;
import com.dynatrace.diagnostics.sdk.dashboard.communication.DelegatingProgressInfo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.dcrum.DcRumDataRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.core.aggregators.AssignedBaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.common.QueueId;
import com.dynatrace.diagnostics.core.incidents.FilterBySystemIdAndTimeframePredicate;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenter;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.status.StatusCenter;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.core.timeseries.DefaultStatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordFilterInterface;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordFilterUtil;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.server.infrastructure.config.CmdbConfigMigrator;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConfigCenter;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenter;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;
import java.lang.ref.WeakReference;
import java.util.Date;
import com.dynatrace.diagnostics.core.aggregators.BaselineViolation;
import com.dynatrace.diagnostics.core.aggregators.BaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.aggregators.LightweightBaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.FilterBySystemIdAndPathAndTimeframePredicate;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordHolder;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProviderQueryResult;
import com.dynatrace.diagnostics.core.incidents.UniqueRuleConfigReference;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.core.threshold.ThresholdBeanSequenceProviderInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import java.util.LinkedHashSet;
import com.dynatrace.diagnostics.core.incidents.AbstractIncidentRuleProvider;
import com.dynatrace.diagnostics.core.incidents.IncidentRuleProvider;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMatcher;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.SourceGroupResolverInterface;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.RateOfflineProcessingHandler;
import java.util.Comparator;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisRequest;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisResult;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import gnu.trove.iterator.TLongIterator;
import gnu.trove.set.hash.TLongHashSet;

/**
 * Reads one stored session from its directory. Lookups go through pool readers, constant resolvers
 * and the shared data cache, and most lookups are reported to readingStats.
 *
 * Use this class to retrieve data from session directories. It offers access to PurePaths, pools and buffers stored
 * in the given session directory.
 *
 * Reads a stored purepath session file: root paths and their entries, visits (possibly from other
 * sessions), continuous integration test records and incidents.
 *
 * The {@code SessionFileReader} is the access point for any data related to a given session stored within the session file system.
 *
 * Reads a PurePath session from its files and exposes the stored measures, the application config
 * based resolvers and the read statistics.
 *
 * Reader for one stored PurePath session file. It serves pre-analysis, business transaction, tier,
 * visit and percentile lookups. Methods that read from the file call ensureNotClosed first.
 */
// Reads statistical, incident, visit and measure data from a stored session file.
public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo>implements PercentilesProvider,
	SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface,
	VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable
{

	 // reusable identifier whose file position is set before each lookup
	 private static class LookupVisitIdentifier extends VisitIdentifier {
		/**
		 * Passes zero and null for every constructor argument; only the file position is set
		 * afterwards, through setFilePos, right before each cross-session visit read in
		 * resolveRootVisit.
		 */
		public LookupVisitIdentifier() {
			super(0,null, 0, 0,0);
		}
		
		/**
		 * Writes the inherited filePos field directly, so the single instance held by the reader
		 * can be reused for each visit lookup instead of allocating a new identifier per visit.
		 */
		public void setFilePos(int filePos) {
			this.filePos = filePos;
		}
	 }
	
	 /**
	  * Uses the default LinkedHashMap constructor, so order is insertion order. A get does not
	  * refresh an entry, and the entry put first is the one evicted.
	  *
	 * Bounded map that keeps insertion order, so eviction is first-in-first-out, not
	 * least-recently-used. With maxSize 2, putting a, b, c evicts a.
	  */
	 private static class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {
 
		private static final long serialVersionUID = 1L;
		/**
		 * Upper bound on the number of entries; removeEldestEntry drops the oldest entry as soon
		 * as a put makes the size exceed it.
		 */
		private final int maxSize;
 
		/**
		 * A maxSize of zero or below evicts each entry right after it is put, since size() is then
		 * always above the limit once the new entry is in.
		 */
		public MaxSizeHashMap(int maxSize) {
			this.maxSize = maxSize;
		}
 
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// LinkedHashMap calls this after each insertion; returning true removes the eldest
			// entry, so after any put the map holds at most maxSize entries when maxSize is zero
			// or more.
			return size() > maxSize;
		}
	 }

	/**
	 * Being an inner class, each instance refers to the reader that created it. Lists of these
	 * kept in the static timeSeriesIndexCache therefore keep that reader reachable until the entry
	 * is evicted.
	 *
   * Offset and count copied from one TimeSeriesIndexEntry, both held as int. Several pairs can
   * share one hash code key in the cache below.
	 */
	
	private class TimeSeriesIndexOffsetPair {
		/**
		 * Position in the statistical record pool of the first record for this index entry;
		 * getStatisticalRecordSequences uses it as the start of the iterable's range.
		 */
		public int offset;
		/**
		 * Number of records from offset on; count n covers offsets offset to offset + n - 1, and a
		 * pair with count 0 is skipped when ranges are read.
		 */
		public int count;

		public TimeSeriesIndexOffsetPair(int offset, int count) {
			this.offset = offset;
			this.count = count;
		}
	}

	/**
	 * Uses the same name as logger6, so java.util.logging returns the same logger for both fields
	 * and their messages share handlers and levels.
	 */
	static Logger logger = Logger.getLogger(SessionFileReader.class.getName());
  // captures the constructing stack trace of each reader
	public static final DebugFlag DEBUG_SESSION_READER_CLOSE=DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReaderClose"
			, false);

  // logs the creation of session readers
	private static final  DebugFlag debugSessionReader = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReader", false);
	/**
	 * When false, getStatisticalRecordSequences never loads the per-session time series index and
	 * reads statistical records by scanning the whole pool within the timeframe.
	 */
	private static final DebugFlag useTimeSeriesIndex = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filestore.useTimeSeriesIndex", true);
	/**
	 * Enables the agent and tag hash index built in lookupPathMetaIndexByAgentAndTag; when false,
	 * every agent and tag lookup falls back to a scan of the path meta index.
	 */
	private static final DebugFlag indexSearchCacheEnabledFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.sessionstorage.enabledIndexSearchCache", true);
	/**
	 * Path meta index entry count above which the hash index is not built and the reader switches
	 * to scans for good; the default is 5,000,000 entries.
	 */
	private static final IntegerDebugProperty maxEntrySizeForIndexSearch = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.sessionstorage.maxEntrySizeForIndexSearch", 5000000);
	
	/**
	 * 60000 ms, that is 60 seconds; in the shown code it only appears in the messages and
	 * assertion text written by logStalledRead.
	 */
	public static final long MAX_CLOSING_WAIT_TIME = 60000;
	/**
	 * Turns on the count and extrapolation logging at the end of preAnalyze, both for full scans
	 * and for scans cut short by time or memory.
	 */
	private static final DebugFlag debugPreAnalysis = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugPreAnalysis", false);
	
	/**
	 * Formats MB/s figures with two decimals and no grouping: a rate of 25 prints as 25.00, and
	 * 0.5 as 0.50.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("########0.00");
	 
	/**
	 * Also sets the batch size of the statistical record iterable in
	 * getStatisticalRecordSequences, BUFFER_SIZE * 4 = 512 entries per batch.
	 */
	static final int BUFFER_SIZE = 128;
	/**
	 * Computed in int arithmetic and then widened: 128 * 512 * 1024 = 67,108,864 bytes (64 MiB).
	 * This still fits in an int.
	 *
     * 67108864 bytes is 64 MiB.
	 *
     * 64 * 1024 * 1024 = 67,108,864 bytes.
	 *
	 * 32 * 1024 * 1024 * 2 = 67,108,864 bytes, which is 64 MiB.
	 *
	 * 64 * 1024 * 1024 = 67108864 bytes.
	 */
	static final long MAX_BUFFER_SIZE_BYTES = BUFFER_SIZE * 512 * 1024;
	/**
	 * 512 * 1024 * 8 = 4,194,304 bytes (4 MiB).
	 *
   * 4*1024*1024 = 4,194,304 bytes.
	 *
	 * 4 * 1024 * 1024 = 4194304 bytes.
	 *
	 * 4 MiB.
	 */
	static final int MAX_BUFFER_BYTES = 512 * 1024 * 8;
	
	static final int MAX_RETRIES = 3;
	/**
	 * Batch size used by the path meta index, DcRum index and CAS data iterables that this reader
	 * builds for callers.
	 */
	static final int MAX_ENTRY_COUNT = 1024;
	
	/**
	 * Factory that returns the root path, exec path, node and link decoders for a stored version;
	 * fetched in initialize before readHeader asks it for decoders.
	 */
	private PathEntryFactory pathEntryFactory;
	/**
	 * Decoder for root path entries, chosen in readHeader from the session header's path version;
	 * resolve reads each root with it right after the path start magic.
	 */
	private PoolFileEntryInterface<RootExecPathInfo, Long> rootExecPathPool;
	/**
	 * Node decoder chosen by the session header's node version; readPathEntry uses it when a node
	 * body has to be read inline from the main file.
	 */
	private PoolFileEntryInterface<ExecPathNodeInfo, Long> execPathNodePool;
	/**
	 * Exec path decoder chosen by the path version; readPathEntry uses it for entry type -43, and
	 * resolveExecPathFromCurrentFile reads with it at the current buffer position.
	 */
	private PoolFileEntryInterface<ExecPathInfo, Long> execPathPool;
	/**
	 * Link entry decoder; unlike the other path decoders it is chosen by the node version, not the
	 * path version, and serves entry type -103.
	 */
	private PoolFileEntryInterface<PathLinkInfo, Long> pathLinkPool;
	
	/**
	 * Static, so it is shared by every reader in the JVM and keyed by file. The size limit is read
	 * once at class load and defaults to 1, so a second file's index replaces the first.
	 */
  // time series index offsets per session directory, grouped by measure hash code
	private static Map<File, Map<Integer, List<TimeSeriesIndexOffsetPair>>> timeSeriesIndexCache = 	new MaxSizeHashMap<File, Map<Integer, List<TimeSeriesIndexOffsetPair>>>(
																										DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.maxNrTimeSeriesIndices", 1).getValue());
	
	/**
	 * Mutable static. A change through setDefaultBufferSize applies to every reader in the JVM
	 * that reads the value afterwards, not only to one instance.
	 *
   * 1024*1024 = 1,048,576 bytes. Not final, so it can be changed at runtime.
	 *
     * 1048576 bytes is 1 MiB, the read window for session.dtsf.
	 *
     * 1024 * 1024 = 1,048,576 bytes. This field is not final and can be changed at runtime.
	 */
	static int DEFAULT_READ_BUFFER_SIZE=1024 * 1024;
	
	/**
	 * The new size only takes effect when a buffer manager is opened afterwards, in initialize or
	 * when the read direction changes; managers already open keep the size they were built with.
	 */
	public static void setDefaultBufferSize(int defaultBufferSize)
	{
		DEFAULT_READ_BUFFER_SIZE=defaultBufferSize;
	}
	static final int DEFAULT_BATCH_SIZE=128;
	/**
	 * Created at field initialization, before the constructor body runs, so it already exists when
	 * initialize builds the meta session pool and when the pool manager and array resolvers
	 * receive it.
	 */
	private final FileSessionPrimitiveResolverInterface primitiveResolver = new Resolvers();
	
	
	
	/**
	 * Answers each key-based lookup by asking poolManager for the matching pool, passing this
	 * reader's readingStats, and resolving the key there; the same instance is given to the pools
	 * and resolvers this reader builds.
	 */
	class Resolvers implements FileSessionPrimitiveResolverInterface
	{

		@Override
		public byte[] resolveBlob(Long key) throws IOException {
			return poolManager.<byte[]>getOrCreateBlobPool(readingStats).resolve(key);
		}

		@Override
		public String resolveString(Long key) throws IOException {
			return poolManager.<String>getOrCreateStringPool(readingStats).resolve(key);
		}

		@Override
		public String resolveNodeString(Long key) throws IOException {
			return poolManager.<String>getOrCreateNodeStringPool(readingStats).resolve(key);
		}
		
		@Override
		public UUID resolveUUID(Long key) throws IOException {
			// UUIDs are kept as text in the general string pool and parsed here; text that is not
			// a valid UUID makes UUID.fromString throw IllegalArgumentException.
			String uuidString = poolManager.<String>getOrCreateStringPool(readingStats).resolve(key);
			if (uuidString == null) {
				// no UUID stored for this session
				return ClientServerConstants.UNDEFINED_UUID;
			}
			return UUID.fromString (uuidString);
		}
		
		@SuppressWarnings("unchecked")
		public  <T> T resolveClass(Class<T> type, Long key) throws IOException {
			assert type.equals(MetaClass.class);
			// Class lookups go to the class pool; the assertion only runs with assertions enabled,
			// and the cast to T is unchecked, so a wrong type shows up at the caller.
			return (T) SessionFileReader.this.poolManager.getOrCreateClassPool(readingStats).resolve(key);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends Resolvable<OffsetType>, OffsetType> T resolveMethod(Class<T> type, OffsetType offset) throws IOException {
			assert type.equals(MetaMethod.class);
			// Method lookups check the closed state first and then go through methodResolver,
			// which was built with this same resolver in the constructor.
			ensureNotClosed();
			return (T) methodResolver.resolve((MethodRef)offset);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveAgent(Class<T> type, Long key) throws IOException {
			assert type.equals(ServerAgentRecord.class);
			return (T) SessionFileReader.this.poolManager.getOrCreateAgentPool(readingStats).resolve(key);
		}
		
		@Override
		public HashableLongArray resolveLongArray(long key) throws IOException {
			// The array resolvers used here were built at the end of the constructor and were
			// given this resolver, so they are only usable once construction has finished.
			return longArrayResolver.resolve(key);
		}
		
		@Override
		public ServerAgentRecord[] resolveAgentArray(long key) throws IOException {
			return agentRecordArrayResolver.resolve(key);
		}
		
		@Override
		public ThreadRecord[] resolveThreadArray(long key) throws IOException {
			return threadRecordArrayResolver.resolve(key);
		}
		
		@Override
		public HashableIntegerArray resolveIntegerArray(long key) throws IOException {
			return integerArrayResolver.resolve(key);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveMetric(Class<T> type, Integer key) throws IOException {
			assert type.equals(MetricReference.class);
			return (T) SessionFileReader.this.poolManager.getOrCreateMetricPool(readingStats).resolve(key);
		}
	
		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveMetricGroup(Class<T> type, Integer key) throws IOException {
			assert type.equals(MetricGroupReference.class);
			return (T) SessionFileReader.this.poolManager.getOrCreateMetricGroupPool(readingStats).resolve(key);
		}
	
		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveMeasure(Class<T> type, Long key) throws IOException {
			assert MeasureReferenceInterface.class.isAssignableFrom(type): type.getName();
			return (T) SessionFileReader.this.poolManager.getOrCreateMeasurePool(readingStats).resolve(key);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveApiStringMap(Class<T> type) throws IOException {
			assert type.equals(ApiStringMap.class);
			return (T) SessionFileReader.this.poolManager.getOrCreateApiStringIndex(readingStats).getApiStringMap();
		}

		@Override
		public Long resolveMeasureOffset(Integer key) throws IOException {
			return SessionFileReader.this.poolManager.getOrCreateMeasureOffsetPool(readingStats).resolve(key);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveSessionInfo(Class<T> type) {
			assert type.equals(PurePathSessionInfo.class);
			// Returns the session info resolved by readHeader from entry 1 of the meta session
			// pool and then updated from the session header.
			return (T) SessionFileReader.this.sessionInfo;
		}

		@Override
		public StoredSessionReference getSessionReference() {
			return SessionFileReader.this.sessionReference;
		}

		@Override
		public RootExecPathInfo resolveRootExecPath(PathMetaIndexInfo1 metaIndexInfo, SessionReadingOptions options)
			throws IOException {
			// Delegates to the outer resolve, which checks the path start magic, reads the root
			// entry and decorates the root path from the meta index.
			return SessionFileReader.this.resolve(metaIndexInfo, options);
		}
	
		@Override
		public String resolveConfidentialString(Long key) throws IOException {
			// Confidential strings come from the same string pool as plain ones and are returned
			// unchanged; the other confidential variants below likewise delegate to their plain
			// counterparts.
			return resolveString(key);
		}

		@Override
		public String resolveConfidentialStringInline(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException {
			return resolveStringInline(bufferDispenser);
		}
		@Override
		public String resolveConfidentialSQLString(Long key) throws IOException {
			return resolveString(key);
		}

		// reads a length-prefixed string directly from the buffer
		@Override
		public String resolveStringInline(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException {
			// The length is a 4-byte int read before the content; a negative value makes the byte
			// array allocation throw NegativeArraySizeException before any content is read.
			int len = bufferDispenser.nextBuffer(4).getInt();
			byte[] bytes = new byte[len];
			// Takes exactly len bytes from the dispenser's next buffer, so the dispenser ends
			// right after the string and the next read starts with what follows it.
			bufferDispenser.nextBuffer(len).get(bytes);
			return StringPoolFileEntry1.deserialize(bytes);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveApplicationConfig(Class<T> type) throws IOException {
			assert type.equals(ApplicationConfig.class);
			// Goes through getApplicationConfig, which checks the closed state and serves the
			// config from the data cache given to or built by the constructor.
			return (T) getApplicationConfig();
		}
		
		@Override
		public File getBaseDirectory() {
			return sessionDir;
		}
		
		@Override
		public RulesetProvider resolveInstrumentationRulesetStorage() {
			// Returns the provider passed to the constructor or built by an earlier call;
			// otherwise builds one from the sensors stored in the session directory and keeps it
			// in the outer field for later calls.
			if(rulesetProvider != null) {
				return rulesetProvider;
			}
			// The directory comes from the session info read from the meta session file, not from
			// the sessionDir field set in the constructor.
			File sessionDir = resolveSessionInfo(PurePathSessionInfo.class).getDirectory();
			InstrumentationGlobalRulesetStorage storage = new InstrumentationGlobalRulesetStorage(sessionDir, null, new ArrayList<>(0));
			storage.setInstrumentationRulesets(InstrumentationGlobalRulesetStorage.readStoredSensors(sessionDir));
			SessionFileReader.this.rulesetProvider = storage;
			return rulesetProvider;
		}
		
		@Override
		public List<ResolvedSlice> resolveSlices(Long key) throws IOException {
			return poolManager.<List<ResolvedSlice>>getOrCreateSamplingPool(readingStats).resolve(key);
		}
		
		@Override
	    public MethodRecord resolveMethodRecord(Integer key) throws IOException {
			return poolManager.<MethodRecord>getOrCreateMethodRecordPool(readingStats).resolve(key);
	    }

		public MethodApiMapEntry resolveMethodApiMapEntry(Integer key) throws IOException {
			return poolManager.<MethodApiMapEntry>getOrCreateMethodApiMapEntryPool(readingStats).resolve(key);
	    }

		@Override
		public MethodApiMap resolveMethodApiMap (Integer key) throws IOException {
			// The maps come from the data cache, which is asked with this reader; a null answer
			// means no maps are available and gives null for any key.
			Map<Integer, MethodApiMap> methodApiMaps = dataCache.getMethodApiMaps(SessionFileReader.this);
			if(methodApiMaps == null) {
				return null;
			}
			return methodApiMaps.get(key);
	    }
		@Override
		public APIDescriptor resolveApiDescriptor(Integer pos)
				throws IOException {
			return poolManager.getOrCreateApiDescriptorPool(readingStats).resolve(pos);
		}
		
		
		/** 
		 * returns Visit from VisitStore or null if not found or not continuous recording/cache available
		 */
		private VisitInterface findCachedVisit(int pos){
			// Only sessions of continuous recording origin use the visit store's cached visits;
			// any other origin, a missing store or missing session info goes straight to the
			// session files.
			if ((visitStore == null) || (sessionInfo == null)
					|| (sessionInfo.getSessionOrigin() != PurePathSessionInfo.SessionOrigin.continuous_recording)) {
				return null;
			}
			
			// The cache is asked with this session's reference and the visit's file position; a
			// miss returns null so the caller reads the stored visit.
			VisitInterface secondsLevelVisit = visitStore.getCachedVisitBySessionPos(sessionReference, pos);
			if (secondsLevelVisit == null) {
				return null;
			}

			return secondsLevelVisit;
		}

		

		
		@Override
		public VisitInterface resolveVisit(Integer pos) throws IOException {
			// A visit cached in the visit store wins over the stored copy, so the file is not read
			// at all in that case.
			VisitInterface cachedVisit = findCachedVisit(pos);
			if (cachedVisit != null) {
				return cachedVisit;
			}
			FixedSizePoolFileReader visitsMetaIndexPool = poolManager.getOrCreateVisitsMetaIndex(readingStats);
			VisitMetaIndex index;
			// Without a visits meta index pool a fresh VisitMetaIndex is used, so the visit is
			// still read from the visits pool, only without stored index data.
			if (visitsMetaIndexPool == null) {
				index = new VisitMetaIndex();
			} else {
				index = (VisitMetaIndex) visitsMetaIndexPool.resolve(pos);
			}
			VisitEntry entry = new VisitEntry(null, index);
			// Reads the visit at pos from the visits pool into an entry built around the index and
			// returns the visit held by that entry.
			return poolManager.getOrCreateVisitsPool(readingStats).resolve(pos, entry, true).getVisit();
		}
		
		@Override
		public VisitInterface resolveVisit(VisitMetaIndex index) throws IOException {
			assert index != null;


			// Here the position comes from the given index's visit file offset, so no meta index
			// lookup is needed before the cache and pool reads.
			int pos = index.getVisitFileOffset();
			VisitInterface cachedVisit = findCachedVisit(pos);
			if (cachedVisit != null) {
				return cachedVisit;
			}
			VisitEntry entry = new VisitEntry(null, index);
			return poolManager.getOrCreateVisitsPool(readingStats).resolve(Integer.valueOf(pos), entry, true).getVisit();
		}

		@Override
		public VisitPosition resolveVisitReference(Integer visitRef) throws IOException {
			// Rejects a null reference with a NullPointerException before the visit reference pool
			// is touched.
			if (visitRef == null) {
				throw new NullPointerException();
			}
			
			return poolManager.getOrCreateVisitReferencePool(readingStats).resolve(visitRef);
		}
		
		@Override
		public VisitStore getVisitStore(){
			return visitStore;
		}
		

		@Override
		public Application resolveUEMApplication(String applicationId, boolean matchAny) throws IOException {
			final ApplicationConfig applicationConfig = getApplicationConfig();
			assert applicationConfig != null : "application-config is null";
			return getUemApplicationFromSystemProfile(applicationConfig, applicationId, matchAny);
		}

		@Override
		public ApplicationUEMConfiguration resolveDefaultUEMConfig() throws IOException {
			final ApplicationConfig applicationConfig = getApplicationConfig();
			assert applicationConfig != null : "application-config is null";
			return applicationConfig.getUEMConfig().getDefaultApplicationUEMConfig();
		}
		
		@Override
		public int searchFilePathId(long visitPathFileOffset) {
			// Raw matcher that accepts every entry, so the iterable walks all path meta index
			// entries in file order.
			MatchEntryInterface matcher = new MatchEntryInterface<PathMetaIndexInfo1>() {
				@Override
				public boolean match(PathMetaIndexInfo1 value) throws SerializationException {
					return true;
				}
			};
			Iterator iterator = new FixedFileEntryIntOffsetIterable(
					SessionFileReader.this, pathMetaIndexPoolProvider, matcher, 1024, PoolFileReader.Direction.FORWARD).iterator();
			// The counter is 1-based and follows the iteration order: if the third entry's root
			// path offset equals visitPathFileOffset, 3 is returned; 0 means no entry matched.
			int filePathId = 1;
			while (iterator.hasNext()) {
				if (((PathMetaIndexInfo1) iterator.next()).rootPathOffset == visitPathFileOffset)
					return filePathId;
				filePathId++;
			}
			return 0;
		}
		
		
		@Override
		public ClientLocationInterface resolveVisitClientLocation(int pos)
				throws IOException {
			return poolManager.getOrCreateLocationPool(readingStats).resolve(Integer.valueOf(pos));
		}

		@Override
		public List<BusinessTransactionData> resolveBusinessTransactionData(long pos) throws IOException {
			// A business transaction reference that points to a wrong position is logged through
			// the errorLogCounter throttle and gives an empty list, so one broken reference does
			// not fail the caller's read.
			try {
				return poolManager.getOrCreateBusinessTransactionDataPool(readingStats).resolve(Long.valueOf(pos));
			} catch (IncorrectSessionPositionException e) {
				LogUtil.logThrottledErrorMessage(logger, Level.WARNING, errorLogCounter,
						"ignoring invalid bt-data reference: " + e.getMessage() + " at position " + e.getFilePosition() + " in file " + e.getSessionFileName() + " of session "
								+ e.getSessionReference(), e);
				return Collections.emptyList();
			}
		}
		
		@Override
		public void resolveNode(ExecPathNodeInfo toFill, Long position, DeserializationOptions options) throws IOException {
			// Fills toFill in place from the node pool at the given position rather than returning
			// a new node object.
			poolManager
					.getOrCreateNodePool(readingStats).resolve(position, options, toFill, false);
		}

		@Override
		public TransactionConfigInstance resolveTransactionConfig(long pos) throws IOException {
			return poolManager.getOrCreateTransactionConfigPool(readingStats).resolve(Long.valueOf(pos));
		}

		@Override
		public ConnectionPoolData resolveConnectionPoolData(int pos) throws IOException {
			return poolManager.getOrCreateDBConnectionPool(readingStats).resolve(Integer.valueOf(pos));
		}
		
		@Override
		public String resolveSessionReference(Short sessionRef) throws IOException {
			return poolManager.getOrCreateSessionReferencePool(readingStats).resolve(sessionRef);
		}

		@Override
		public SessionHeader1 getSessionHeader() {
			return sessionHeader;
		}

		@Override
		public void resolveExecPathFromCurrentFile(RootExecPathInfo rootInfo, SessionReadingOptions sessionReadingOptions) throws IOException {
			// Reads from the readable buffer manager without moving it, so the caller must have
			// placed the main file buffer at the exec path's start.
			execPathPool.deserialize(rootInfo, (BufferDispenserInterface) readableBufferManager, primitiveResolver, sessionReadingOptions);
		}

		@Override
		public void resolveExtendedPathMetaIndex(PathMetaIndexInfo1 parameterToFill, long fileOffset) throws IOException {
			// The extended path meta data pool is optional; when it is missing, parameterToFill is
			// left as the caller passed it.
			PoolFileReader pool = poolManager.getOrCreateExtendedPathMetaDataPool(readingStats);
			if (pool != null) {
				pool.resolve(Long.valueOf(fileOffset), parameterToFill);
			}
		}
		
		@Override
		public PathIdentifier resolvePathIdentifier(int pathIdentifierPos) throws IOException {
			return poolManager.getOrCreatePathIdentifierPool(readingStats).resolve(Integer.valueOf(pathIdentifierPos));
		}

		@Nullable
		@Override
		public VisitMetaIndex resolveVisitMetaIndex(int pos) throws IOException {
			// Without the visit reference pool file, pos is taken as the visit meta index position
			// of this session itself.
			if (!cacheEnabled) {
				return getVisitMetaIndex(pos);
			}
				
			// With that file, pos is first mapped to a VisitPosition, which may point into another
			// session; the outer method then handles both cases.
			VisitPosition visitPosition = primitiveResolver.resolveVisitReference(pos);
			assert visitPosition != null : "VisitPosition == null for pos = " + pos;
			return SessionFileReader.this.resolveVisitMetaIndex(visitPosition);
		}

		@Override
		public String resolveVisitString(long pos) throws IOException {
			// Visit strings, attachment strings and attachment detail strings each have their own
			// pool; the confidential variants below return the same strings as these.
			return poolManager.getOrCreateVisitStringPool(readingStats).resolve(Long.valueOf(pos));
		}

		@Override
		public String resolveAttachmentString(Long pos) throws IOException {
			return poolManager.getOrCreateAttachmentStringPool(readingStats).resolve(pos);
		}

		@Override
		public String resolveConfidentialAttachmentString(Long pos) throws IOException {
			return resolveAttachmentString(pos);
		}

		@Override
		public String resolveAttachmentDetailString(Long pos) throws IOException {
			return poolManager.getOrCreateAttachmentDetailStringPool(readingStats).resolve(pos);
		}

		@Override
		public String resolveConfidentialAttachmentDetailString(Long pos) throws IOException {
			return resolveAttachmentDetailString(pos);
		}

		@Override
		public String resolveConfidentialSQLAttachmentString(Long pos) throws IOException {
			return resolveAttachmentString(pos);
		}

		@Override
		public String resolveConfidentialVisitString(long pos) throws IOException {
			return resolveVisitString(pos);
		}

		@Override
		public DimensionDataInterface resolveDcRumDimensionData(long pos) throws IOException {
			// A session without a DcRum pool gives null for any position rather than an exception.
			PoolFileReader pool = poolManager.getOrCreateDcRumPool(readingStats);
			if(pool != null) {
				return (DimensionDataInterface) pool.resolve(Long.valueOf(pos));
			}
			return null;
		}

		@Override
		public void resolveNodeAttachmentDetails(long offset, AbstractNodeAttachment attachment) throws IOException {
			PoolFileReader pool = poolManager.getOrCreateNodeAttachmentDetailsPool(readingStats);
			if(pool != null) {
				pool.resolve(Long.valueOf(offset), attachment);
			}
		}

		@Override
		public InvolvedTiers resolveInvolvedTiers(long involvedTiersRef) throws IOException {
			// The tier pools are fetched in the constructor and may be null; then null is returned
			// for any reference.
			return involvedTiersPool == null ? null : involvedTiersPool.resolve(Long.valueOf(involvedTiersRef));
		}

		@Override
		public TierKey resolveTierKey(int tierKeyRef) throws IOException {
			return tierKeyPool == null ? null : tierKeyPool.resolve(Integer.valueOf(tierKeyRef));
		}
	}

	/**
	 * Random-access reader over session.dtsf; openSessionBufferManager replaces it when the read
	 * direction changes and registers each new one in disposables.
	 */
	private AbstractRandomAccessByteBufferManager byteBufferManager;
	/**
	 * Wraps byteBufferManager for the decoders; it is rebuilt whenever byteBufferManager is
	 * replaced, so it always wraps the current one.
	 */
	private ReadableBufferManager readableBufferManager;
	/**
	 * Filled by readHeader from the first meta session entry and then updated from the session
	 * header; the data cache, pool manager and many lookups read it.
	 */
	private PurePathSessionInfo sessionInfo;
	/**
	 * Reference of this session, taken from the session info; used to tell this session's paths
	 * and visits apart from those stored in other sessions.
	 */
	private StoredSessionReference sessionReference;
	private final File sessionDir;
	/**
	 * Volatile so that state changes made by one thread are seen by others without holding the
	 * lock.
	 *
	 * Volatile so that isClosed and getState see state changes made by other threads.
	 */
	private volatile BaseSessionFileReaderInterface.ReaderState readerState = BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED;
	/**
	 * Everything to release at close or after a failed initialize: the meta session pool, the
	 * session buffer manager and whatever else is added; the list is also handed to the pool
	 * manager.
	 */
	private final ArrayList<Disposable> disposables = new ArrayList<Disposable>();

	/**
	 * Pool readers that setReadDirection switches and whose byte counts printReadStatistics
	 * reports; the set is also handed to the pool manager.
	 */
	private final Set<PoolFileReader<?, ?>> openPoolReaders = new HashSet<PoolFileReader<?, ?>>();
	/**
	 * Set by the meta session pool's header callback; its session, path and node versions choose
	 * decoders and entry layouts throughout the reader.
	 */
	private SessionHeader1 sessionHeader;

	/**
	 * File header of the meta session file, set in the same callback; its version decides whether
	 * initialized is set.
	 */
	private FileHeader fileHeader;
	/**
	 * Provider passed to the constructor, or built on first use by
	 * resolveInstrumentationRulesetStorage and kept here afterwards.
	 */
	private RulesetProvider rulesetProvider;
	/**
	 * Monitor held by filterAvailableMeasures while it reads and filters the available measures.
	 */
	private final Object lock = new Object();
	/**
	 * May be null; then visits are read from the session files only and continuous recording
	 * sessions get no cached visits.
	 */
	private final VisitStore visitStore;
	/**
	 * True only when the meta session file's version is at least the one checked in the header
	 * callback; resolve copies stored path state flags onto root paths only then.
	 */
	private boolean initialized = false;
	private boolean closed = false;

	private SessionMeasureProvider measureProvider = null;
	

	protected final FixedSizePoolFileReaderProvider<DcRumIndex, Integer> dcRumMetaIndexPoolProvider;
	protected final PoolFileReaderProvider<DimensionDataInterface, Long> dcRumDimensionDataPoolProvider;
	protected final FixedSizePoolFileReaderProvider<PathMetaIndexInfo1, Integer> pathMetaIndexPoolProvider;
	protected final FixedSizePoolFileReaderProvider<AssignedStatisticalRecord, Integer> timeSeriesRecordPoolProvider;
	protected final FixedSizePoolFileReaderProvider<TimeSeriesIndexEntry, Integer> timeSeriesIndexPoolProvider;
	protected final FixedSizePoolFileReaderProvider<AssignedThresholdBean, Integer> thresholdPoolProvider;
	protected final FixedSizePoolFileReaderProvider<MetricReferenceInterface, Integer> metricPoolProvider;
	protected final FixedSizePoolFileReaderProvider<VisitEntry, Integer> visitsPoolProvider;
	private final FixedSizePoolFileReaderProvider<VisitMetaIndex, Integer> visitMetaIndexPoolProvider;
	protected final FixedSizePoolFileReaderProvider<List<UMITimeSeriesInstance>, Long> timeSeriesDataPoolProvider;
	protected final FixedSizePoolFileReaderProvider<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> percentilesSequencesPoolProvider;
	protected final FixedSizePoolFileReaderProvider<CasUemDimensionDataInterface, Integer> casDataPoolProvider;
	
	/**
	 * Hands out the pool readers for the session directory's files; built after initialize because
	 * it takes the compression flag and session info read there.
	 */
	protected final PoolFileReaderManager poolManager;
	private PercentilesCenter percentilesCenter;
	private IncidentRecordProvider incidentRecordProvider;
	/**
	 * Guards lazy creation of incidentRecordProvider in getIncidentRecordProvider.
	 */
	private final Object integrationLock = new Object();
	private SessionFileContinuousIntegrationProvider ciFrontendProvider;
	private final Object ciFrontendLock = new Object();
	/**
	 * Fetched once in the constructor and may be null; the test record methods then return empty
	 * iterables, and getContinuousIntegrationBuffer fetches the pools again itself.
	 */
	private final PoolFileReader<TestOverviewRecord, Long> testOverviewPool;
	private final PoolFileReader<TestMeasureRecord, Long> testMeasurePool;
	/**
	 * Fetched once in the constructor; when null, getIncidentBuffer returns an empty list and the
	 * incident provider reports no records.
	 */
	private final PoolFileReader<IncidentRecord, Integer> incidentPool;
	
	/**
	 * Resolves method references for resolveMethod; built in the constructor with the primitive
	 * resolver.
	 */
	protected final ConstantResolverInterface<MetaMethod, MethodRef> methodResolver;
	protected final ConstantResolverInterface<HashableLongArray, Long> longArrayResolver;
	protected final ConstantResolverInterface<HashableIntegerArray, Long> integerArrayResolver;
	protected final ConstantResolverInterface<ServerAgentRecord[], Long> agentRecordArrayResolver;
	protected final ConstantResolverInterface<ThreadRecord[], Long> threadRecordArrayResolver;
	protected final PoolFileReader<InvolvedTiers, Long> involvedTiersPool;
	protected final PoolFileReader<TierKey, Integer> tierKeyPool;

  // pool holding the session meta infos
	protected PoolFileReader<PurePathSessionInfo, Long> metaSessionPool;

  /**
   * Simple data cache of this session; created from the session reference when none is passed in.
   */
	private final PurePathSessionSimpleDataCache dataCache;
	/**
	 * Set by markForClosure and at the start of doClose; from then on ensureNotClosed throws, even
	 * before the state reaches CLOSED, and readVisits reports its progress as canceled.
	 */
	private volatile boolean canceled;
	
	/**
	 * Stack of the thread that last ran doClose; ensureNotClosed logs it once when a closed reader
	 * is used again.
	 */
	private volatile StackTraceElement[] closeStackTrace=null;
	/**
	 * Makes the closed-reader warning in ensureNotClosed appear only once per reader.
	 */
	private boolean closeAsserted=false;
	/**
	 * Holds the id of the constructing thread; ensureNotClosed, close and
	 * closeIfCurrentThreadIsSameAsConstructionThread compare the current thread's id against it.
	 */
	private volatile long closeStartTime=-1;
	/**
	 * Captured only when assertions are enabled for this class or the close debug flag is on;
	 * logStalledRead prints it.
	 */
	private volatile StackTraceElement[] constructingStack=null;
	/**
	 * Wall clock time of construction, printed by logStalledRead next to the constructing stack.
	 */
	private volatile long constructingTimestamp;
	/**
	 * The close assertion stays on unless the property is exactly "true" (case-insensitive). Any
	 * other value parses as false and keeps it enabled.
	 *
	 * Enabled unless the property parses as true; any other value, or none, keeps the stall
	 * assertion active.
	 */
	private final boolean waitForCloseAssertion= !Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.filestore.disableSessionReaderWaitForCloseAssertion","false"));

	/**
	 * Current read direction of the pools and the main buffer; changed only through
	 * setReadDirection so that open readers follow it.
	 */
	private PoolFileReader.Direction readDirection=PoolFileReader.Direction.FORWARD;
	
	/**
	 * Throttle counter for the cas-data read error log in readCasUemDimensionData.
	 */
	final AtomicLong accessCounter=new AtomicLong(0);
	
	/**
	 * Passed to every pool created by this reader and to the buffer manager; may be null.
	 */
	private final SessionReadingStats readingStats;
	private final PurePathSessionSimpleDataCacheInvalidateListener cacheInvalidateListener;
	/**
	 * True when the visit reference pool file exists; then visit references found in paths are
	 * mapped through that pool instead of being used as positions directly.
	 */
	private final boolean cacheEnabled;
	/**
	 * Opens readers of other sessions for visits stored there; may be null, and then such visits
	 * and their meta indexes resolve to null.
	 */
	private final FileSessionReaderProvider sessionReaderProvider;

	/**
	 * Reused for each cross-session visit read in resolveRootVisit, so no identifier is allocated
	 * per visit.
	 */
	private final LookupVisitIdentifier lookupVisitIdentifier = new LookupVisitIdentifier();

	/**
	 * Maps combined agent and tag keys to path ids; built on the first hash lookup and cleared at
	 * close.
	 */
	private Long2IntMap hashToOffset;

	/**
	 * Set once hash lookups are given up, after too many entries or a non-positive stored key;
	 * later agent and tag lookups then scan.
	 */
	private boolean disposed=false;

	/**
	 * Receives the path id found by hashToOffset.get; the same holder is reused by every lookup.
	 */
	private final IntegerWrapper lastIndex=new IntegerWrapper(-1);
	/**
	 * Throttle counter for the warning about a missing referenced visit session.
	 */
	private final AtomicLong requestCounter=new AtomicLong(0);
	/**
	 * Throttle counter for the warning about invalid business transaction references.
	 */
	private final AtomicLong errorLogCounter=new AtomicLong(0);
	static final int ITERATION_CHUNK_SIZE = 1024;



    /** 세션파일 압축여부 */
    private boolean fileCompression = false;

    static Logger logger6 = Logger.getLogger(SessionFileReader.class.getName());
	/**
	 * Measure provider created on the first getMeasureProvider call and reused afterwards.
	 */
	private SessionMeasureProvider mp = null;

	static final int DEFAULT_CACHE_ENTRIES = 128;
	static final long MAX_MAPPED_BYTES = 67108864L;
	static final int MAX_READ_ATTEMPTS = 3;
	static final int BLOCK_SIZE = 1024;
	static final int INDEX_CACHE_ENTRIES = 128;
	/**
	 * Guards lazy creation of ciFrontendProvider in getCIFrontendProvider.
	 */
	private final Object ciProviderLock = new Object();

	/**
	 * Reads without a visit store, ruleset provider, data cache, reading stats, listener or reader
	 * provider; the data cache is then built from the session's own reference.
	 */
	public SessionFileReader(File file) throws SerializationException {
		this(file, null, null, null, null, null, null);
	}

	public SessionFileReader(File file, VisitStore store) throws SerializationException {
		this(file, store, null, null, null, null, null);
	}

	public SessionFileReader(File file, VisitStore store, RulesetProvider provider,
			PurePathSessionSimpleDataCache cache, SessionReadingStats stats,
			PurePathSessionSimpleDataCacheInvalidateListener listener) throws SerializationException {
		this(file, store, provider, cache, stats, listener, null);
	}

	/**
	 * agentRelatedMeasureId becomes readingStats and is passed to every pool and pool provider
	 * created below; a null sessionReaderProvider2 leaves visits of other sessions unreadable.
	 */
	public SessionFileReader(File sessionDirectory, VisitStore visitStore, RulesetProvider rulesetProvider2, PurePathSessionSimpleDataCache dataCache, SessionReadingStats agentRelatedMeasureId, PurePathSessionSimpleDataCacheInvalidateListener cacheInvalidateListener, @Nullable FileSessionReaderProvider sessionReaderProvider2) throws SerializationException {
    this.visitStore = visitStore;
    this.sessionDir = sessionDirectory;
    this.cacheInvalidateListener = cacheInvalidateListener;
    this.sessionReaderProvider = sessionReaderProvider2;
    this.readingStats = agentRelatedMeasureId;
    this.rulesetProvider = rulesetProvider2;

    // Records the constructing thread's id; later accesses assert, with assertions enabled, that
    // they run on this same thread.
    this.closeStartTime = Thread.currentThread().getId();
    this.constructingTimestamp = System.currentTimeMillis();
    // The constructing stack is captured only when assertions are enabled for this class or the
    // close debug flag is on, for logStalledRead.
    if ((getClass().desiredAssertionStatus()) || (DEBUG_SESSION_READER_CLOSE.getValue())) {
      this.constructingStack = Thread.currentThread().getStackTrace();
    }

    try {      
      // A missing path or a plain file fails before anything is opened; the IOException is wrapped
      // into a SerializationException by the catch below.
      if (!sessionDirectory.isDirectory()) {
        throw new IOException("Directory " + sessionDirectory + " does not exist!");
      }
      // Must run before the data cache and pool manager are built: it sets sessionInfo and
      // fileCompression, which both use.
      this.initialize();
      // Checked only after initialize; decides whether visit references in paths go through the
      // visit reference pool.
      this.cacheEnabled = hasDefaultFileName();
      
      // Without a cache from the caller, a private one keyed by this session's reference is made
      // with the given invalidate listener.
      if (dataCache == null) {
        assert sessionInfo != null; // set during initialize()
        this.dataCache = new PurePathSessionSimpleDataCache(sessionInfo.getSessionReference(), this.cacheInvalidateListener);
      } else this.dataCache = dataCache;

        // Receives this reader's disposables and openPoolReaders collections, the compression flag
        // and the session info read by initialize.
        this.poolManager = new PoolFileReaderManager(sessionDirectory, primitiveResolver, disposables, openPoolReaders, fileCompression, sessionInfo);
        
        // Each provider checks the closed state before handing out its pool, so iterables built on
        // these providers fail once the reader is closed or marked for closure.
        this.pathMetaIndexPoolProvider = new FixedSizePoolFileReaderProvider<PathMetaIndexInfo1, Integer>() {
          @Override
          public FixedSizePoolFileReader<PathMetaIndexInfo1, Integer> getReader() throws SerializationException {
          ensureNotClosed();
          return poolManager.getOrCreatePathMetaIndexPool(agentRelatedMeasureId);
          }        
        };

      this.dcRumMetaIndexPoolProvider = new FixedSizePoolFileReaderProvider<DcRumIndex, Integer>() {
        @Override
        public FixedSizePoolFileReader<DcRumIndex, Integer> getReader() throws SerializationException {
          ensureNotClosed();
          return poolManager.getOrCreateDcRumIndexPool(agentRelatedMeasureId);
        }
      };

        this.dcRumDimensionDataPoolProvider = new PoolFileReaderProvider<DimensionDataInterface, Long>() {
          public PoolFileReader<DimensionDataInterface, Long> getReader() throws SerializationException {
            ensureNotClosed();
            return poolManager.getOrCreateDcRumPool(agentRelatedMeasureId);
          }
        };
        
        this.timeSeriesRecordPoolProvider = new FixedSizePoolFileReaderProvider<AssignedStatisticalRecord, Integer>() {
          @Override
          public FixedSizePoolFileReader<AssignedStatisticalRecord, Integer> getReader() throws SerializationException {
          ensureNotClosed();
          return poolManager.getOrCreateTimeSeriesRecordPool(agentRelatedMeasureId);
          }        
        };
        
        this.timeSeriesIndexPoolProvider = new FixedSizePoolFileReaderProvider<TimeSeriesIndexEntry, Integer>() {
          @Override
          public FixedSizePoolFileReader<TimeSeriesIndexEntry, Integer> getReader() throws SerializationException {
          ensureNotClosed();
          return poolManager.getOrCreateTimeSeriesIndexPool(agentRelatedMeasureId);
          }        
        };
  

        this.timeSeriesDataPoolProvider = new FixedSizePoolFileReaderProvider<List<UMITimeSeriesInstance>, Long>() {
          @Override
          public FixedSizePoolFileReader<List<UMITimeSeriesInstance>, Long> getReader() throws SerializationException {
          ensureNotClosed();
          return poolManager.getOrCreateTimeSeriesDataPool(agentRelatedMeasureId);
          }        
        };

        
        this.percentilesSequencesPoolProvider = new FixedSizePoolFileReaderProvider<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long>() {
          @Override
          public FixedSizePoolFileReader<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> getReader() throws SerializationException {
          ensureNotClosed();
          return poolManager.getOrCreatePercentilesSequencesPool(agentRelatedMeasureId);
          }        
        };

        
        
        this.thresholdPoolProvider = new FixedSizePoolFileReaderProvider<AssignedThresholdBean, Integer>() {
          @Override
          public FixedSizePoolFileReader<AssignedThresholdBean, Integer> getReader() throws SerializationException {
          ensureNotClosed();
          return poolManager.getOrCreateThresholdPool(agentRelatedMeasureId);
          }        
        };
        
        this.metricPoolProvider = new FixedSizePoolFileReaderProvider<MetricReferenceInterface, Integer>() {
          @Override
          public FixedSizePoolFileReader<MetricReferenceInterface, Integer> getReader() throws SerializationException {
            ensureNotClosed();
            return poolManager.getOrCreateMetricPool(agentRelatedMeasureId);
          }
        };
        
        // Provider for the visits pool itself, as opposed to the visits meta index provider below
        // that the visit iterables use.
        this.visitsPoolProvider = new FixedSizePoolFileReaderProvider<VisitEntry, Integer>() {
          @Override
          public FixedSizePoolFileReader<VisitEntry, Integer> getReader() throws SerializationException {
            ensureNotClosed();
            return poolManager.getOrCreateVisitsPool(agentRelatedMeasureId);
          }
        };

        this.visitMetaIndexPoolProvider = new FixedSizePoolFileReaderProvider<VisitMetaIndex, Integer>() {
          @Override
          public FixedSizePoolFileReader<VisitMetaIndex, Integer> getReader() throws SerializationException {
            ensureNotClosed();
            return poolManager.getOrCreateVisitsMetaIndex(agentRelatedMeasureId);
          }
        };

        casDataPoolProvider = new FixedSizePoolFileReaderProvider<CasUemDimensionDataInterface, Integer>() {
          @Override public FixedSizePoolFileReader<CasUemDimensionDataInterface, Integer> getReader() throws SerializationException {
            ensureNotClosed();
            return poolManager.getOrCreateCasDataPool(agentRelatedMeasureId);
          }
        };

        // These pools are fetched eagerly and kept in final fields; any of them may be null, which
        // the methods using them check before reading.
        this.testOverviewPool = poolManager.getOrCreateTestOverviewRecordPool(agentRelatedMeasureId);
        this.testMeasurePool = poolManager.getOrCreateTestMeasureRecordPool(agentRelatedMeasureId);
        this.incidentPool = poolManager.getOrCreateIncidentPool(agentRelatedMeasureId);
        this.involvedTiersPool = poolManager.getOrCreateInvolvedTiersPool(agentRelatedMeasureId);
        this.tierKeyPool = poolManager.getOrCreateTierKeyPool(agentRelatedMeasureId);

        // The method and array resolvers are built last and are given the primitive resolver for
        // their lookups.
        this.methodResolver = new MetaMethodResolver(primitiveResolver);
        this.agentRecordArrayResolver = new AgentArrayResolver(primitiveResolver);
        this.threadRecordArrayResolver = new ThreadArrayResolver(primitiveResolver);
      this.longArrayResolver = new LongArrayResolver(primitiveResolver);
      this.integerArrayResolver = new IntegerArrayResolver(primitiveResolver);
    } catch (SerializationException e) {
      throw e;
    } catch (Exception e) {
      throw new SerializationException("Unable to create SessionFileReader for session at location: " + sessionDirectory, e);
    }
    
    if (debugSessionReader.getValue())
      logger.info("Created new session reader for session " + this.sessionDir + " (" + System.identityHashCode(this) + ")");
  }

  /**
   * Returns the time series index of this session directory as hash code to offset ranges; an
   * empty map tells the caller to scan all statistical records instead.
   */
  private Map<Integer, List<TimeSeriesIndexOffsetPair>> loadTimeSeriesIndexOffsets() {
    // Switched off by flag: the caller then scans every statistical record within the timeframe.
    if (!useTimeSeriesIndex.getValue())
      return Collections.emptyMap();
    
    // A session without a time series index pool has nothing to load; this pool request passes
    // null instead of readingStats.
    if (poolManager.getOrCreateTimeSeriesIndexPool(null) == null)
      return Collections.emptyMap();

    // Locks the static cache, so readers of any session load their indices one at a time and never
    // see a half-built map.
    synchronized (timeSeriesIndexCache) {
      Map<Integer, List<TimeSeriesIndexOffsetPair>> cachedIndexOffsets = timeSeriesIndexCache.get(sessionDir);
      // An empty cached map counts as a miss, and the index is read again from the pool.
      if (cachedIndexOffsets != null && !cachedIndexOffsets.isEmpty())
        return cachedIndexOffsets;

      Map<Integer, List<TimeSeriesIndexOffsetPair>> indexOffsets = new HashMap<Integer, List<TimeSeriesIndexOffsetPair>>();
      Iterable<TimeSeriesIndexEntry> iterable = new FixedFileEntryIntOffsetIterable<TimeSeriesIndexEntry>(this, timeSeriesIndexPoolProvider, null, 512, PoolFileReader.Direction.FORWARD);
      String sessionId = this.sessionInfo.getSessionReference().getUniqueSessionId();
      // Each entry's measure identifier gets this session's id before hashCode is taken, so keys
      // are hashed with that system id.
      for (TimeSeriesIndexEntry tsie : iterable) {
        UniqueMeasureIdentifierInterface umi = tsie.getUmi();
        umi.setSystemId(sessionId);
        List<TimeSeriesIndexOffsetPair> offsets = indexOffsets.get(umi.hashCode());
        if (offsets == null)
          offsets = new ArrayList<TimeSeriesIndexOffsetPair>(1);
        // Offset and count are narrowed to int here, as the pair stores them.
        offsets.add(new TimeSeriesIndexOffsetPair(tsie.getOffset().intValue(), tsie.getCount().intValue()));
        indexOffsets.put(umi.hashCode(), offsets);
      }

      // Stored under sessionDir; with the size limit of the static map, this may evict the index
      // cached for another directory.
      timeSeriesIndexCache.put(sessionDir, indexOffsets);      
      return indexOffsets;
    }
  }

  /**
   * Checks whether the default visit reference pool file exists in the session directory.
   */
  private boolean hasDefaultFileName() {
		String name = VisitReferencePoolEntryFactory.getInstance().defaultFileName();
		return new File(sessionDir, name).exists();
	}

  private void initialize() throws IOException {
    // Runs only from UNINITIALIZED, so a second call does nothing and the state is never reset
    // here.
    if (readerState == BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED) {
      try {
      // Opens session.dtsf first; its buffer manager is added to disposables, so a failure in any
      // later step releases it.
      openSessionBufferManager(sessionDir);
        this.pathEntryFactory = PathEntryFactory.getInstance();
      // The meta session file must exist; without it construction fails with a
      // SessionFileException of reason SessionDoesNotExist.
      metaSessionPool = createSessionMetaPoolFileReader(sessionDir,
            SessionFileEntryFactory.getInstance(), readingStats);
      if (metaSessionPool == null) {
          throw new SessionFileException("can't find session-file 'metaSession.dtsf'", SessionFileException.Reason.SessionDoesNotExist);
        }
      // Reads the session info and chooses the versioned decoders from sessionHeader, which the
      // meta session pool's header callback fills.
      this.readHeader();
      
      // Built after readHeader because it takes fileCompression, which readHeader copies from the
      // session info.
      this.readableBufferManager = new ReadableBufferManager(new BufferDispenserManagerWrapper(this.byteBufferManager), fileCompression);

        // The state becomes INITIALIZED only when every step above succeeded; a failure leaves it
        // UNINITIALIZED.
        readerState = BaseSessionFileReaderInterface.ReaderState.INITIALIZED;
      } catch (IOException | RuntimeException e) {
        // Any IOException or RuntimeException disposes what was opened so far and then rethrows
        // the original exception to the constructor.
        releaseAfterFailedInit();
        throw e;
      }
    }
  }

  /**
   * Disposes everything opened by a failed initialize().
   */
  private void releaseAfterFailedInit() {
    // Each dispose is tried even if an earlier one throws, so one failing resource does not keep
    // the others open.
    for (Disposable disposable : disposables) {
      try {
        disposable.dispose();
      } catch (Exception ignored) {
        // keep releasing the remaining resources
      }
    }
    disposables.clear();
    openPoolReaders.clear();
  }

  /**
   * Reopens the session buffers and rebuilds the readable buffer manager, if the reader is initialized.
   *
   * @throws IOException 
   */
  private void reinitializeBufferManager() throws IOException {
    // Before initialize there is no buffer manager to reopen, so nothing happens.
    if (readerState == BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED) return;
    
    // Reopening closes and replaces the old buffer manager, so the readable manager has to be
    // rebuilt around the new one right after.
    this.openSessionBufferManager(this.sessionDir);
    this.readableBufferManager = new ReadableBufferManager(new BufferDispenserManagerWrapper(this.byteBufferManager), fileCompression);
  }
  
  /**
   * Rereads the API string map when the session has an API string index; read errors are logged as
   * warnings instead of being thrown.
   */
  public void forceApiRefresh() {
    try {
      ensureNotClosed();
      if (poolManager.getOrCreateApiStringIndex(readingStats) == null) return;
      this.poolManager.getOrCreateApiStringIndex(readingStats).refreshApiStringMap();
    } catch (IOException ex) {
      logger.log(Level.WARNING, "exception while refreshing ApiMap",ex);
    }
  }

    /**
     * Returns null when the meta session file is missing; initialize turns that null into a
     * SessionFileException.
     */
    protected final PoolFileReader<PurePathSessionInfo, Long> createSessionMetaPoolFileReader(final File baseDir,
	    PoolFileEntryFactory<PurePathSessionInfo, Long> poolFileEntryFactory,
	    SessionReadingStats sessionReadingStats) {
	// The file name comes from the entry factory's default file name.
	File sessionInfoFile = new File(baseDir, poolFileEntryFactory.defaultFileName());
	if (!sessionInfoFile.exists()) {
	    return null;
	}

	// Pool reader over the meta session file with caching turned off, its own header size and a
	// header parser that fills this reader's fileHeader and sessionHeader.
	PoolFileReader<PurePathSessionInfo, Long> result = new PoolFileReader<PurePathSessionInfo, Long>(
		poolFileEntryFactory, sessionInfoFile, primitiveResolver, Long.class, fileCompression, null, readDirection,
		sessionReadingStats) {

	    private final int headerSize = FileHeader.getSize() + 40;

	    @Override
	    protected ManagedCache<Long, PurePathSessionInfo> createCache(int entrySize, CacheSizeManager gridSize) {
		// No entry cache for this pool; each resolve reads from the file.
		return NoOpManagedCache.create();
	    }

	    @Override
	    protected void readHeader(ByteBuffer buffer) throws IOException {
		// The file header and the session header are both read from this one buffer, the file
		// header through a wrapper and the session header through a ReadableBuffer.
		ReadableBuffer readable = new ReadableBuffer(buffer, false);
		// Reads the file header, checked against the meta session file signature.
		SessionFileReader.this.fileHeader = FileHeader.readHeader(new ByteBufferWrapper(buffer),
			FileHeader.FileSignature.FileSesssion_MetaSession);
		SessionFileReader.this.sessionHeader = SessionHeaderEntry1.deserializeHeader(readable);
		// The pool's own version fields come from the session header, not from the file header.
		this.majorVersion = SessionFileReader.this.sessionHeader.sessionMajorVersion;
		this.minorVersion = SessionFileReader.this.sessionHeader.sessionMinorVersion;

		// resolve applies stored path state flags only when this flag is set, that is for files at
		// or above this version.
		if (SessionFileReader.this.fileHeader.getVersion().isVersionGreaterOrEqual(new Version(4, 0, 0, 2521))) {
		    SessionFileReader.this.initialized = true;
		}
	    }

	    @Override
	    public int getHeaderSize() {
		return headerSize;
	    }
	};

	// Registered for disposal and for read direction updates like any other pool reader.
	disposables.add(result);
	openPoolReaders.add(result);
	return result;
    }

    private void openSessionBufferManager(File baseDir) throws IOException {
	File sessionFile = new File(baseDir, "session.dtsf");
	// Reopening closes the old manager first and removes it from disposables, so it is not
	// disposed a second time at close.
	if (byteBufferManager != null) {
	    byteBufferManager.close();
	    disposables.remove(byteBufferManager);
	}
	// Uses the current DEFAULT_READ_BUFFER_SIZE, read mode and the current readDirection; this
	// reader's stats count its bytes.
	byteBufferManager = BufferManagerFactory.createRandomAccessBufferManager(sessionFile, DEFAULT_READ_BUFFER_SIZE,
		1, MemoryMappedBufferManager.BufferMode.read, readDirection, this.readingStats);
	disposables.add(byteBufferManager);
    }

    /**
     * {@link #sessionInfo}의 초기값을 읽음
     * 
     * @throws InvalidFileFormatException
     *             파일 포멧을 인식할 수 없음
     * @throws IOException
     *             파일에서 읽기 예외 발생
     * @throws UnsupportedVersionException
     *             지원되지 않는 서버 버전을 감지함
     */
    protected final void readHeader() throws InvalidFileFormatException, IOException, UnsupportedVersionException {

	// The session info is entry 1 of the meta session pool.
	sessionInfo = metaSessionPool.resolve(1L);
	// This compression flag is used for the readable buffer manager and the pool manager, both
	// created after this point.
	fileCompression = sessionInfo.getFileReferenceCompression();

	sessionReference = sessionInfo.getSessionReference();
	// Root and exec path decoders follow the header's path version; node and link decoders follow
	// its node version.
	rootExecPathPool = pathEntryFactory.getFileEntryFor(RootExecPathInfo.class, sessionHeader.pathMajorVersion,
		sessionHeader.pathMinorVersion);
	execPathPool = pathEntryFactory.getFileEntryFor(ExecPathInfo.class, sessionHeader.pathMajorVersion,
		sessionHeader.pathMinorVersion);
	execPathNodePool = pathEntryFactory.getFileEntryFor(ExecPathNodeInfo.class, sessionHeader.nodeMajorVersion,
		sessionHeader.nodeMinorVersion);
	pathLinkPool = PathEntryFactory.getInstance().getFileEntryFor(PathLinkInfo.class,
		sessionHeader.nodeMajorVersion, sessionHeader.nodeMinorVersion);
	// Copies header data into the session info; it runs last because the session info must already
	// be resolved.
	sessionHeader.updateSessionInfo(sessionInfo, fileHeader);
    }

    /**
     * 인덱스 위치가 읽을 수 있는 영역인지 검토
     * 
     * @param index
     *            인덱스 위치
     * @return 인덱스 위치가 읽기 가능영역이 아니면 return true
     * @throws IOException
     *             ExecPathMetaIndex를 위한 리더 혹은 메타 인덱스 바이트버퍼 생성에 실패
     */
    protected boolean isEOF(int index) throws IOException {
	// Synchronized on the provider object, the same monitor that pathCount and
	// loadPathMetaIndexInfo use when they touch the path meta index pool.
	synchronized (pathMetaIndexPoolProvider) {
	    FixedSizePoolFileReader readerForPathMetaIndex = poolManager
		    .getOrCreatePathMetaIndexPool(readingStats);
	    if (readerForPathMetaIndex.isEmpty()) { // no path !
		return true;
	    }
	    return readerForPathMetaIndex.isEOF(index);
	}
    }

    public int pathCount() throws IOException {
	synchronized (pathMetaIndexPoolProvider) {
	    FixedSizePoolFileReader readerForPathMetaIndex = poolManager
		    .getOrCreatePathMetaIndexPool(readingStats);
	    if (readerForPathMetaIndex.isEmpty()) { // no path !
		return 0;
	    }
	    // This entry count serves as the session's path count when the stored count is negative.
	    return readerForPathMetaIndex.calcEntryCount();
	}
    }

    @Override
    public int visitCount() throws IOException {
	synchronized (visitMetaIndexPoolProvider) {
	    // Unlike the path meta index, the visits meta index pool may be missing; a missing or
	    // empty pool both count as zero visits.
	    FixedSizePoolFileReader readerForPathMetaIndex = poolManager.getOrCreateVisitsMetaIndex(readingStats);
	    if (readerForPathMetaIndex == null || readerForPathMetaIndex.isEmpty()) { // no visit !
		return 0;
	    }
	    return readerForPathMetaIndex.calcEntryCount();
	}
    }

    /**
     * Ensures the SessionFileReader is not yet closed, throwing a
     * SessionClosedException if it is.
     * 
     * @throws SerializationException
     *             reference was already closed
     */
    private void ensureNotClosed() throws SerializationException {
	// Checked only with assertions enabled; compares the current thread's id with the constructing
	// thread's id kept in closeStartTime.
	assert Thread.currentThread().getId() == closeStartTime : "It's not allowed to access a SessionFileReader from another Thread than the constructing Thread!";

	// also throw exception if close "is running" already
	if ((readerState == BaseSessionFileReaderInterface.ReaderState.CLOSED) || (canceled)) {
	    // Logs the closing stack and the current stack only the first time a closed reader is
	    // used, then sets closeAsserted.
	    if (closeStackTrace != null && !closeAsserted) {
		if (sessionInfo != null) {
		    logger.warning("Session " + sessionInfo.getKeyId() + " was already closed by: "
			    + ExceptionHelper.stackTraceToString(closeStackTrace));
		} else {
		    logger.warning(
			    "Session was already closed by: " + ExceptionHelper.stackTraceToString(closeStackTrace));
		}
		logger.warning(
			"Current stack: " + ExceptionHelper.stackTraceToString(Thread.currentThread().getStackTrace()));
		closeAsserted = true;
	    }
	    // Thrown both after close and once closing has started or markForClosure was called,
	    // because canceled is tested with the state.
	    throw new SessionClosedException("Session reader " + getSessionReference()
		    + " has already been closed or is currently about to close, state = " + readerState);
	}
    }

    /**
     * Returns null past the end of the index or when the selector does not accept the path's meta
     * index; only accepted paths are deserialized.
     */
    public RootExecPathInfo resolvePathById(int index, ExecPathSelectorMatcher selectorMatcher,
	    SessionReadingOptions sessionReadingOptions) throws IOException {
	ensureNotClosed();
	/* EOF checkup */
	if (isEOF(index)) {
	    return null;
	}

	/* resolve path meta index */
	PathMetaIndexInfo1 index1 = loadPathMetaIndexInfo(index);

	if (selectorMatcher.match(index1)) {
	    /* read path */
	    return resolve(index1, sessionReadingOptions);
	}

	/* no match */
	return null;
    }

    /**
     * Loads the meta index entry for a path id under the provider monitor and forces its id field
     * to that path id.
     */
    PathMetaIndexInfo1 loadPathMetaIndexInfo(int index)
	    throws IOException {
	PathMetaIndexInfo1 index1;
	// weakly assert that the stored id is either 0 (unknown) or equal to
	// index, then overwrite it with index to be sure.
	synchronized (pathMetaIndexPoolProvider) {
	    FixedSizePoolFileReader readerForPathMetaIndex = poolManager
		    .getOrCreatePathMetaIndexPool(readingStats);
	    index1 = (PathMetaIndexInfo1) readerForPathMetaIndex.resolve(Integer.valueOf(index));
	    assert index1.id == 0 || index1.id == index : "looked for pathId " + index + ", got " + index1.id;
	    // Stored ids may be 0; overwriting makes later code, such as resolve and searchFilePathId
	    // callers, see the id used for the lookup.
	    index1.id = index;
	}
	return index1;
    }

    /**
     * Same as the matcher variant, but reads whatever path is stored at the index.
     */
    public RootExecPathInfo resolvePathById(int index, SessionReadingOptions sessionReadingOptions)
	    throws IOException {
	ensureNotClosed();
	/* EOF checkup */
	if (isEOF(index)) {
	    return null;
	}
	PathMetaIndexInfo1 index1 = loadPathMetaIndexInfo(index);
	/* read path */
	return resolve(index1, sessionReadingOptions);
    }

    /**
     * Reads the path identified by the given agent and tag id set.
     * 
     * @param agentId
     *            agentId
     * @param tagId
     *            tagId
     * @return path with the given agentId and tagId
     * @throws IOException
     *             an error during reading the path data occurred
     */
    private RootExecPathInfo resolvePathByAgentAndTag(int agentId, int tagId,
	    SessionReadingOptions sessionReadingOptions) throws IOException {
	ensureNotClosed();
	// Passing true lets recording and store sessions use the hash index instead of a scan.
	PathMetaIndexInfo1 metaInfo = findPathMetaIndexByAgentAndTag(agentId, tagId, true);
	// exclude RIA paths
	if (metaInfo != null && !metaInfo.isRiaPath()) {
	    return resolve(metaInfo, sessionReadingOptions);
	}
	return null;
    }

    private PathMetaIndexInfo1 findPathMetaIndexByAgentAndTag(final int agentId, final int tagId, boolean tryLookup)
	    throws IOException {
	// Only recording and store sessions try the hash index; tryLookup false, used by every
	// fallback, forces the scan and keeps the fallbacks from recursing into the lookup.
	if (tryLookup && (sessionInfo.getSessionOrigin() == PurePathSessionInfo.SessionOrigin.recording
		|| sessionInfo.getSessionOrigin() == PurePathSessionInfo.SessionOrigin.store)) {
	    return lookupPathMetaIndexByAgentAndTag(agentId, tagId);
	}

	// Scan matcher: both the agent id and the tag id must be equal.
	MatchEntryInterface<PathMetaIndexInfo1> matcher = new MatchEntryInterface<PathMetaIndexInfo1>() {

	    @Override
	    public boolean match(PathMetaIndexInfo1 item) throws SerializationException {
		return item.getAgentId() == agentId && item.tagId == tagId;
	    }
	};
	// make iterator
	FixedFileEntryIntOffsetIterable pathMetaIndexIterable = new FixedFileEntryIntOffsetIterable(
		this, pathMetaIndexPoolProvider, matcher, 1024, PoolFileReader.Direction.FORWARD);
	// need to wrap it because we do filtering ourselves
	ProgressIterable iterable = new PathMetaIndexIterable(pathMetaIndexIterable);
	// Matching already happens inside the iterable, so the first element returned is the first
	// match in file order, and the scan stops there.
	Iterator iter = iterable.iterator();
	if (iter.hasNext()) {
	    return (PathMetaIndexInfo1) iter.next();
	}
	return null;
    }

    private PathMetaIndexInfo1 lookupPathMetaIndexByAgentAndTag(int agentId, int tagId) throws IOException {
	// Also scans when index search is switched off by flag or was given up earlier on this reader.
	if (!indexSearchCacheEnabledFlag.getValue() || (agentId == 0 && tagId == 0) || disposed) {
	    // for ( agentId,tagId == 0 ) the hash would be zero and could not
	    // be distinguished from "empty value" markers -> use iteration in
	    // this case
	    return findPathMetaIndexByAgentAndTag(agentId, tagId, false);
	}
	// The map is built once per reader, on the first lookup that gets this far.
	if (hashToOffset == null) {
	    FixedSizePoolFileReader pathMetaIndexPool = poolManager
		    .getOrCreatePathMetaIndexPool(readingStats);
	    int entries = pathMetaIndexPool.calcEntryCount();

	    // turn off index search above the configured maximum entry count
	    if (entries > maxEntrySizeForIndexSearch.getValue()) {
		disposed = true;
		return findPathMetaIndexByAgentAndTag(agentId, tagId, false);
	    }

	    // Initial capacity is one slot per hundred entries, at least 1 and at most 50000:
	    // 1,234,567 entries give 12,345, 50 entries give 1, and 6,000,000 entries would give
	    // 50,000 with a raised limit.
	    int initialEntriesCapacity = Math.min(50000, Math.max(1, entries / 100));

	    // fill hashToOffset long2int map (key=tagId/agentId, value=path id)
	    hashToOffset = new Long2IntMap(initialEntriesCapacity, 100);

	    // make iterator over all pathmetaindex info to fill the
	    // hashToOffset long2int map
	    FixedFileEntryIntOffsetIterable pathMetaIndexIterable = new FixedFileEntryIntOffsetIterable(
		    this, pathMetaIndexPoolProvider, null, 1024, PoolFileReader.Direction.FORWARD);
	    Iterator iter = new PathMetaIndexIterable(pathMetaIndexIterable).iterator();
	    while (iter.hasNext()) {
		PathMetaIndexInfo1 next = (PathMetaIndexInfo1) iter.next();
		// tagId fills the upper 32 bits and agentId the lower 32, so a negative tagId, or both ids
		// zero, make the key zero or negative.
		long hash = combineAgentAndTagKey(next.getAgentId(), next.getTagId());
		// A key of zero or below cannot be stored as a map key, since zero marks an empty slot.
		// One such entry makes the map unusable for this reader, so the full scan answers this
		// and later lookups instead.
		if (hash <= 0) {
		    // the hash must be positive -> fall back to a full iteration
		    hashToOffset = null;
		    disposed = true;
		    return findPathMetaIndexByAgentAndTag(agentId, tagId, false);
		}
		// The value stored is the path id, which a hit later passes to loadPathMetaIndexInfo.
		hashToOffset.put(hash, next.getId());
	    }
	}
	// -> check if we have a value in the map
	long hash = combineAgentAndTagKey(agentId, tagId);
	// A non-positive query key cannot be in the map, so it is answered by a scan.
	if (hash <= 0) {
	    // see comment above
	    return findPathMetaIndexByAgentAndTag(agentId, tagId, false);
	}
	// On a hit lastIndex holds the path id; a miss returns null without scanning.
	if (hashToOffset.get(hash, lastIndex)) {
	    return loadPathMetaIndexInfo(lastIndex.getValue());
	}
	return null;
    }

    private long combineAgentAndTagKey(int agentId, int tagId) {
	// agentId is masked to its unsigned 32 bits so its sign does not spill into the tag half:
	// tagId 1 with agentId -1 gives 0x1FFFFFFFF = 8,589,934,591, and tagId 0 with agentId 5 gives
	// 5.
	return (((long) tagId) << 32) | (0x00000000FFFFFFFFL & ((long) agentId));
    }

    private ExecPathNodeMetaIndex readNodeMetaIndex() throws IOException {
	// Three layouts by session version: before 1.13, exactly 1.13, and everything else, which
	// includes every major version other than 1.
	if ((sessionHeader.sessionMinorVersion < 13) && (sessionHeader.sessionMajorVersion == 1)) {
	    // extract root indexes
	    ReadableBufferInterface rootBuffer = readableBufferManager.nextBuffer(2);
	    byte flags = rootBuffer.get();
	    byte numEntries = rootBuffer.get();

	    // extract api bits
	    ReadableBufferInterface bitBuffer = readableBufferManager.nextBuffer(8 + 1 + (8 * (numEntries)));
	    long[] longs = new long[numEntries];
	    for (int i = 0; i < longs.length; i++) {
		longs[i] = bitBuffer.getLong();
	    }
	    // numEntries longs form the bit set; as a signed byte it allows at most 127 words.
	    OpenBitSet apiBitSet = new OpenBitSet(longs, numEntries);

	    byte eventType = bitBuffer.get();

	    long poolPosition = bitBuffer.getLong();
	    // This layout has no single-entry form, so -1 is passed for it.
	    return new ExecPathNodeMetaIndex(primitiveResolver, flags, (short) eventType, -1 /* v1 */, apiBitSet,
		    poolPosition);
	} else if ((sessionHeader.sessionMinorVersion == 13) && (sessionHeader.sessionMajorVersion == 1)) {
	    // extract root indexes
	    ReadableBufferInterface rootBuffer = readableBufferManager.nextBuffer(1);
	    // In 1.13 the event type comes first, so link nodes stop after one byte and get a stripped
	    // meta index.
	    byte eventType = rootBuffer.get();

	    if (ExecPathNode.isLinkNode(eventType)) {
		// build stripped meta index
		return new ExecPathNodeMetaIndex(null, (byte) FlagUtils.setFlag(0, 0),
			(short) eventType, -1 /* v1 */, null, -1);
	    }

	    // not a link so continue extracting

	    rootBuffer = readableBufferManager.nextBuffer(2);
	    byte flags = rootBuffer.get();
	    byte numEntries = rootBuffer.get();

	    // extract api bits
	    ReadableBufferInterface bitBuffer = readableBufferManager.nextBuffer((8 * (numEntries)) + 8);
	    long[] longs = new long[numEntries];
	    for (int i = 0; i < longs.length; i++) {
		longs[i] = bitBuffer.getLong();
	    }
	    OpenBitSet apiBitSet = new OpenBitSet(longs, numEntries);

	    long poolPosition = bitBuffer.getLong();
	    return new ExecPathNodeMetaIndex(primitiveResolver, flags, (short) eventType, -1 /* v1 */, apiBitSet,
		    poolPosition);

	} else {
	    // extract root indexes
	    ReadableBufferInterface rootBuffer = readableBufferManager.nextBuffer(2);
	    // Newer layout: event type, then flags, both before the link check, so stripped link
	    // entries keep their stored flags.
	    byte eventType = rootBuffer.get();
	    byte flags = rootBuffer.get();

	    if (ExecPathNode.isLinkNode(eventType)) {
		// build stripped meta index
		return new ExecPathNodeMetaIndex(null, flags, (short) eventType, -1, null, -1);
	    }
	    rootBuffer = readableBufferManager.nextBuffer(1);
	    // -1 means no single API entry; it is replaced only when the compact form is read.
	    short singleEntry = -1;
	    byte numEntries = rootBuffer.get();
	    ReadableBufferInterface dataBuffer;
	    OpenBitSet apiBitSet = null;
	    // An entry count of -1 selects the compact form: one short API index followed by the
	    // position, 2 + 8 = 10 bytes.
	    if (numEntries == -1) {
		// single entry
		dataBuffer = readableBufferManager.nextBuffer(8 + 2);
		singleEntry = dataBuffer.getShort();
		apiBitSet = new OpenBitSet();
		// A negative stored index leaves the bit set empty.
		if (singleEntry >= 0) {
		    apiBitSet.set(singleEntry);
		}
	    } else {
		// need data buffer
		assert (numEntries >= 0);

		// extract api bits
		dataBuffer = readableBufferManager.nextBuffer((8 * (numEntries)) + 8);
		long[] longs = new long[numEntries];
		for (int i = 0; i < longs.length; i++) {
		    longs[i] = dataBuffer.getLong();
		}
		apiBitSet = new OpenBitSet(longs, numEntries);
	    }
	    // the node's pool position follows in both layouts
	    long poolPosition = dataBuffer.getLong();
	    // singleEntry stays -1 unless the compact form was read, and the position follows the bit
	    // data in both forms.
	    return new ExecPathNodeMetaIndex(primitiveResolver, flags, (short) eventType, singleEntry, apiBitSet,
		    poolPosition);
	}
    }

    /**
     * Reads one path entry of the main file at position and returns it with its start offset and
     * byte size; a node entry may come back with null content when the matcher rejects it.
     */
    PathEntry readPathEntry(long position, int path, ExecPathNodeSelectorMatcher matcher,
	    DeserializationOptions deserializationOptions) throws IOException {
	ensureNotClosed();

	// move byteBufferManager to the position
	// - makes sure that there's 8 bytes available at least
	ByteBuffer currentBuffer = byteBufferManager.moveTo(position, 8);

	// After moveTo the manager's position must equal the requested offset; any difference fails
	// the read with both values in the message.
	long tmpPos = byteBufferManager.position();
	// check for inconsistent offset
	if (tmpPos != position) {
	    throw new SerializationException("wanted pos: " + position + " > " + tmpPos);
	}

	byte type = -1;
	// after 1.9 the type id is a byte
	if (((sessionHeader.sessionMajorVersion <= 1) && (sessionHeader.sessionMinorVersion <= 9))) {
	    // Sessions up to 1.9 store a 4-byte magic followed by 4 skipped bytes, 8 in all, which is
	    // why moveTo asks for 8 available bytes; the magic maps to the same byte codes the switch
	    // uses.
	    type = toPathEntryMagic(currentBuffer.getInt(), position);
	    currentBuffer.getInt(); // skip int.
	} else {
	    type = currentBuffer.get();
	}

	PathEntry result = null;
	long endPosition = 0;
	// Four entry types: -43 exec path, -86 node, -103 path link and -35 end of subpath; any other
	// byte fails as an invalid file format.
	switch (type) {
	case -43:
	    ExecPathInfo execPathInfo = execPathPool.deserialize((BufferDispenserInterface) readableBufferManager,
		    primitiveResolver, deserializationOptions);
	    // The end position is taken after decoding, so the size covers the whole entry.
	    endPosition = byteBufferManager.position();
	    result = new PathEntry(execPathInfo);
	    break;
	case -86:
	    ExecPathNodeInfo nodeInfo = null;

	    // From 1.9 on, with a node pool present, the meta index is read first and the node object
	    // is built only when the matcher accepts it.
	    if ((sessionHeader.sessionMinorVersion >= 9)
		    && (poolManager.getOrCreateNodePool(readingStats) != null)) {
		// read path meta index info and match
		ExecPathNodeMetaIndex metaIndex = readNodeMetaIndex();

		if ((matcher == null) || (matcher.match(metaIndex))) {
		    // if matching, consume input
		    nodeInfo = new ExecPathNodeInfo();
		    // Link event types get a link node object, all others a plain node.
		    if (ExecPathNode.isLinkNode(metaIndex.getLastEventType())) {
			nodeInfo.node = new ExecPathLinkNode();
		    } else {
			nodeInfo.node = new ExecPathNode();
		    }

		    // we have the matching info at hand - only extract
		    // missing information
		    ExecPathNode execPathNode = (ExecPathNode) nodeInfo.node;
		    // Flags, API bits and event type come from the meta index; getApiStringMap supplies
		    // the map the API bits are set against.
		    execPathNode.setFlags(metaIndex.getFlags());
		    execPathNode.setApiBitsFromFileSession(metaIndex.getSingleApiBit(), metaIndex.getApiBitSet(),
			    getApiStringMap());
		    execPathNode.setLastEventType(metaIndex.getLastEventType());
		    // A negative node position means the node body follows inline in the main file and is
		    // decoded there; otherwise the node is filled from the node pool at that position.
		    if (metaIndex.getNodePosition() < 0) {
			// incomplete meta index -> resolve
			execPathNodePool.deserialize(nodeInfo, (BufferDispenserInterface) readableBufferManager,
				primitiveResolver, deserializationOptions);
		    } else {
			// complete meta index -> position set -> separate
			// resolve
			primitiveResolver.resolveNode(nodeInfo, metaIndex.getNodePosition(), deserializationOptions);
		    }
		}
	    } else {
		// Older sessions: the full node is decoded first and a meta index is built from it just
		// for the matcher, so a rejected node has still been read.
		nodeInfo = execPathNodePool.deserialize((BufferDispenserInterface) readableBufferManager,
			primitiveResolver, deserializationOptions);
		ExecPathNodeMetaIndex metaIndex = new ExecPathNodeMetaIndex(primitiveResolver,
			nodeInfo.node.getFlags(), (short) (byte) nodeInfo.node.getLastEventType(), -1 /* v1 */,
			nodeInfo.node.getApiBitSet(), -1);
		// A null matcher accepts every node.
		if ((matcher != null) && (!matcher.match(metaIndex))) {
		    nodeInfo = null;
		}
	    }

	    endPosition = byteBufferManager.position();

	    // nodeInfo may be null here when the matcher rejected the node; the entry is still
	    // returned with its size.
	    result = new PathEntry(nodeInfo);
	    break;
	case -103:
	    PathLinkInfo pathLinkInfo = pathLinkPool.deserialize((BufferDispenserInterface) readableBufferManager,
		    primitiveResolver, deserializationOptions);
	    endPosition = byteBufferManager.position();
	    result = new PathEntry(pathLinkInfo);
	    break;
	case -35:
	    result = new PathEntry(PathEntryType.END_SUBPATH);
	    endPosition = byteBufferManager.position();

	    break;
	default:
	    throw new InvalidFileFormatException("Illegal path entry type " + type + " at position " + position
		    + " in session " + getSessionReference());
	}
	result.setStartOffset(tmpPos);
	// The size is the end position minus the start offset, narrowed to int.
	result.setSize((int) (endPosition - tmpPos));
	return result;
    }

    /**
     * Maps the four int type magics of sessions up to 1.9 to the byte codes used in readPathEntry;
     * any other value fails with the position in the message.
     */
    private byte toPathEntryMagic(int magic, long pos) throws InvalidFileFormatException {
        switch(magic) {
            case 1160671315: return -35;
            case 1278111827: return -103;
            case 1315914853: return -86;
            case 1395552339: return -43;
            default: throw new InvalidFileFormatException("Illegal path entry magic at position " + pos);
        }
    }

    public FileBasedPathEntryIterable readPathEntries(
            RootExecPathInfo rootExecPath, ExecPathNodeSelectorMatcher matcher, SessionReadingOptions readingOptions
    ) {
        return new FileBasedPathEntryIterable(this, rootExecPath, matcher, readingOptions);
    }

    /**
     * Passes 1 as the path number; plain IOExceptions become SerializationExceptions, while
     * SerializationExceptions pass through unchanged.
     */
    public PathEntry readFirstPathEntry(long position, ExecPathNodeSelectorMatcher matcher, SessionReadingOptions readingOptions) throws SerializationException {
        try {
            return readPathEntry(position, 1, matcher, readingOptions);
        } catch (SerializationException se) {
            throw se;
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    public RootExecPathInfo resolve(PathMetaIndexInfo1 metaIndex, SessionReadingOptions readingOptions) throws IOException {
        ensureNotClosed();

        final long position = metaIndex.rootPathOffset;
        // Must run first: it fails with InvalidFileFormatException unless the expected magic is at
        // position, and it moves the main file buffer to the path's start.
        checkPathStartMagic(position);

        RootExecPathInfo rootExecPathInfo = new RootExecPathInfo();
        rootExecPathInfo.metaIndex = metaIndex;
        // Reads the root entry through the readable buffer manager, which wraps the main file
        // buffer positioned by the magic check.
        rootExecPathPool.deserialize(
            rootExecPathInfo,
            readableBufferManager,
            primitiveResolver,
            readingOptions
        );
        // The entry count comes from the meta index; a negative count means it was not stored
        // there.
        rootExecPathInfo.entryCount = metaIndex.entryCount;
        rootExecPathInfo.startPosition = position;

        // Then the path index pool supplies it; without that pool the count stays negative and a
        // warning is logged.
        if(rootExecPathInfo.entryCount < 0) {
            FixedSizePoolFileReader<PathIndexInfo1, Integer> pathIndexPool = this.poolManager.getOrCreatePathIndexPool(readingStats);
            if(pathIndexPool != null) {
                PathIndexInfo1 indexes = pathIndexPool.resolve(metaIndex.id);
                rootExecPathInfo.entryCount = indexes.entryCount;
            } else {
                logger6.warning("Unknown entry count for path at location " + metaIndex.rootPathOffset + " in session " + sessionReference);
            }
        }

        // Everything below decorates the root path with data held only in the meta index; a null
        // root path skips all of it.
        RootExecPath rootPath = RootExecPath.cast(rootExecPathInfo.getExecPath().getRootPath());
        if(rootPath != null) {
            rootPath.setStoredInSession(true);
            rootPath.setStorageLocation(this.getSessionReference(), metaIndex.id);
            rootPath.setTagId(metaIndex.tagId);
            rootPath.setUplink(metaIndex.getUplinkPathIdentifier());
            final long visitId = metaIndex.getVisitId();
            rootPath.setVisitId(visitId);

            // Visits are attached only when the options ask for them and the meta index has a
            // visit id of 0 or more; a visit that cannot be found leaves the path without one.
            if(SessionReadingOptions.isReadingVisits(readingOptions) && visitId >= 0) {
                VisitInterface vi = resolveRootVisit(rootExecPathInfo);
                if(vi != null) {
                    rootPath.setVisit(vi);
                }
            }
            // Stored state flags are applied only for files new enough, as decided in the meta
            // session header callback.
            if (initialized) {
                rootPath.setPurePathState(metaIndex.flags);
            }
            // A corrupted path without a stored reason gets UNKNOWN, so a corrupted root path
            // returned here always carries a reason.
            if(rootPath.isPurePathCorrupted() && rootPath.getPurePathCorruptionReason() == null) {
                rootPath.setPurePathCorruptionReason(PurePathCorruptionReason.UNKNOWN);
            }
            // Zero categorization flags mark categorization as disabled; any other value is kept
            // in a categorization attachment.
            if(metaIndex.categorizationFlags == 0) {
                rootPath.addTransactionAttachment(CategorizationDisabledAttachment.instance);
            } else {
                rootPath.addTransactionAttachment(new DefaultPathCategorizationAttachment(metaIndex.categorizationFlags));
            }
        }
        return rootExecPathInfo;
    }

    @Nullable
    private VisitInterface resolveRootVisit(RootExecPathInfo rootExecPathInfo) throws IOException {
        Preconditions.checkNotNull(rootExecPathInfo);

        long visitId = rootExecPathInfo.metaIndex.visitId;
        if(visitStore != null) {
            VisitInterface vi = visitStore.findVisit(visitId);
            if(vi != null) {
                return vi;
            }
        }

        // A reference of 0 or below means no stored visit.
        if(rootExecPathInfo.metaIndex.visitRef <= 0) {
            return null;
        } else {
            int posOfVisit = rootExecPathInfo.metaIndex.visitRef;

            // Without the reference pool the reference is this file's visit position; the visit is
            // read and that position is remembered in the visit.
            if(!cacheEnabled) {
                VisitInterface visit = primitiveResolver.resolveVisit(posOfVisit);
                storeVisitPosition(visit, new ReadVisitPosition(primitiveResolver.getSessionReference(), posOfVisit));
                return visit;
            } else {
                // With the reference pool the reference is first mapped to a VisitPosition.
                VisitPosition position = primitiveResolver.resolveVisitReference(posOfVisit);
                assert position != null : "VisitPosition == null for pos = " + posOfVisit;

                // Visits not yet written to any session cannot be read and give null.
                if(!position.isAlreadyStored()) {
                    return null;
                }

                final Integer positionInFile = position.getPositionInFile();
                final StoredSessionReference storedSessionReference = position.getStoredSessionReference();

                // Stored in this session: read directly and remember the position.
                if(storedSessionReference.equals(this.getSessionReference())) {
                    final VisitInterface visit = primitiveResolver.resolveVisit(positionInFile);
                    storeVisitPosition(visit, position);
                    return visit;
                } else {
                    // Stored in another session: this needs the reader provider; without it, or
                    // when that session cannot be found, null is returned.
                    if(sessionReaderProvider == null) {
                        return null;
                    }
                    try {
                        VisitSessionFileReader visitSessionFileReader = sessionReaderProvider.getOrCreateVisitSessionReader(storedSessionReference);
                        // The reused lookup identifier carries only the file position into the
                        // other session's readVisit.
                        lookupVisitIdentifier.setFilePos(positionInFile);

                        VisitInterface visit = visitSessionFileReader.readVisit(lookupVisitIdentifier);
                        storeVisitPosition(visit, position);
                        return visit;
                    } catch(SessionNotFoundException e) {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Records the storage position in the visit's processing context; an existing position is
     * kept, so the first one recorded stays.
     */
    private void storeVisitPosition(VisitInterface visit, VisitPosition position) {
        SessionStorageVisitContext sessionStorageVisitContext = visit.getOrCreateProcessingContext(SessionStorageVisitContext.class, SessionStorageVisitContext.DEFAULT_CREATOR);
        if(sessionStorageVisitContext.getStoragePosition() == null) {
            sessionStorageVisitContext.setStoragePosition(position);
        }
    }

    @Override
    @Nullable
    public VisitMetaIndex resolveVisitMetaIndex(VisitPosition visitPosition) throws IOException {
        // Returns null for visits not yet stored; for other sessions it asks that session's
        // reader, and a missing session is logged through the requestCounter throttle.
        Preconditions.checkNotNull(visitPosition);
        if(!visitPosition.isAlreadyStored()) {
            return null;
        }

        final Integer positionInFile = visitPosition.getPositionInFile();
        final StoredSessionReference storedSessionReference = visitPosition.getStoredSessionReference();

        if(storedSessionReference.equals(this.getSessionReference())) {
            return getVisitMetaIndex(positionInFile);
        } else {
            // With assertions enabled a missing reader provider fails here; with them off, null is
            // returned.
            assert sessionReaderProvider != null;
            if(sessionReaderProvider == null) {
                return null;
            }
            try {
                return sessionReaderProvider.getOrCreateVisitSessionReader(storedSessionReference).resolveVisitMetaIndex(visitPosition);
            } catch(SessionNotFoundException e) {
                LogUtil.logThrottledErrorMessage(logger6, Level.WARNING, requestCounter, "could not find referenced visit-session: " + storedSessionReference);
                return null;
            }
        }
    }

    /**
     * Reads a visit meta index of this session; the visits meta index pool must exist and the
     * position must be 0 or more.
     */
    private VisitMetaIndex getVisitMetaIndex(int positionInFile) throws IOException {
        this.ensureNotClosed();
        assert positionInFile >= 0;

        FixedSizePoolFileReader<VisitMetaIndex, Integer> pool = this.poolManager.getOrCreateVisitsMetaIndex(readingStats);
        return pool.resolve(positionInFile);
    }

    /**
     * Its version test is the exact complement of the one in readPathEntry, so both agree which
     * sessions use the old 8-byte layout.
     */
    private void checkPathStartMagic(long position) throws IOException, InvalidFileFormatException {
        // sessions newer than 1.9 start a path with a short magic, older ones with a long
        if (sessionHeader.sessionMajorVersion > 1 || sessionHeader.sessionMinorVersion > 9) {
            short magic = byteBufferManager.moveTo(position, 2).getShort();
            if(magic != -26981) {
                throw new InvalidFileFormatException("illegal path start magic at pos " + position);
            }
        } else {
            long magic = byteBufferManager.moveTo(position, 8).getLong();
            if(magic != 164190420614599752L) {
                throw new InvalidFileFormatException("illegal path start magic at pos " + position);
            }
        }
    }

    @Override
    public SessionPullInterface readSession(
        DefaultExecPathSelector execPathSelector,
        ProgressInfoInterface progressInfo,
        EnumSet<SessionPullInterface.SessionReaderOptions> sessionReaderOptions,
        SessionReadingOptions readingOptions,
        PathAnalysisSkipHandler pathAnalysisSkipHandler,
        SessionAnalysisContext sessionAnalysisContext
    ) throws SerializationException {
        return readSession(
            execPathSelector,
            progressInfo,
            sessionReaderOptions,
            readingOptions,
            SessionReadDirection.Forward,
            pathAnalysisSkipHandler,
            sessionAnalysisContext
        );
    }

    @Override
    public SessionPullInterface readSession(
        DefaultExecPathSelector execPathSelector,
        ProgressInfoInterface progressInfo,
        EnumSet<SessionPullInterface.SessionReaderOptions> sessionReaderOptions,
        SessionReadingOptions readingOptions,
        SessionReadDirection readDirection,
        PathAnalysisSkipHandler pathAnalysisSkipHandler,
        SessionAnalysisContext sessionAnalysisContext
    ) throws SerializationException {
        // A single path selection is served by readPath, which ignores the direction, skip handler
        // and context.
        if (execPathSelector.isSingleSelection()) {
            return this.readPath(execPathSelector, progressInfo, sessionReaderOptions, readingOptions);
        }

        // The direction is set before the pull is created, since changing it reopens the main
        // buffer and switches every open pool.
        this.setReadDirection(convertDirection(readDirection));

        return new FileBasedSessionPull(
            this,
            execPathSelector,
            progressInfo,
            sessionReaderOptions,
            readingOptions,
            readDirection,
            pathAnalysisSkipHandler,
                sessionAnalysisContext
        );
    }

    /**
     * Does nothing when the direction is unchanged; otherwise each open pool reader, the pool
     * manager and the main buffer are switched, and IOExceptions become SerializationExceptions.
     */
    private void setReadDirection(PoolFileReader.Direction direction) throws SerializationException {
        boolean directionChanged = this.readDirection != direction;
        this.readDirection = direction;
        if (directionChanged) {
            try {
                for (PoolFileReader<?, ?> poolFileReader : openPoolReaders) {
                    poolFileReader.updateReadDirection(direction);
                }
                this.poolManager.updateReadDirection(direction);
                reinitializeBufferManager();
            } catch (IOException e) {
                throw new SerializationException("Unable to update read direction for reader of session " + this.getSessionReference(), e);
            }
        }
    }

    @Override
    public SessionPullInterface readSessionForExport(
        DefaultExecPathSelector execPathSelector,
        ProgressInfoInterface progressInfo,
        EnumSet<SessionPullInterface.SessionReaderOptions> sessionReaderOptions,
        SessionReadingOptions readingOptions
    ) throws SerializationException {
        // Export reads forward with a fresh analysis context and a skip handler built from the
        // selector's analysis rate and specific-path mode.
        return this.readSession(
            execPathSelector,
            progressInfo,
            sessionReaderOptions,
            readingOptions,
            SessionReadDirection.Forward,
            new PathAnalysisSkipHandler(execPathSelector.getPathAnalysisRate(),
                    execPathSelector.getMode().isSpecificPathSelection()),
            new SessionAnalysisContext()
        );
    }

    @Override
    public SessionPullInterface readPath(
        DefaultExecPathSelector execPathSelector,
        ProgressInfoInterface progressInfo,
        EnumSet<SessionPullInterface.SessionReaderOptions> sessionReaderOptions,
        SessionReadingOptions readingOptions
    ) {
        // Only single selections are accepted; any other mode fails with IllegalArgumentException
        // naming both modes.
        if (!execPathSelector.isSingleSelection()) {
            throw new IllegalArgumentException("Needed: " + ExecPathSelector.Mode.singleSelection + " got: " + execPathSelector.getMode());
        }
        return new FileBasedPathPull(this, execPathSelector, progressInfo, sessionReaderOptions, readingOptions);
    }

    public RootExecPathInfo findExecPathInfo(PathIdentifier pathIdentifier, SessionReadingOptions readingOptions) throws SerializationException {
        this.ensureNotClosed();
        try {
            // A positive file path id is read directly; a path dropped before storage yields null;
            // otherwise the agent and tag ids are searched, and RIA paths found that way are not
            // returned.
            if(pathIdentifier.getFilePathId() > 0) {
                return resolvePathById(pathIdentifier.getFilePathId(), readingOptions);
            } else if(pathIdentifier.isPathDisposedBeforeStorage()) {
                return null;
            } else {
                return resolvePathByAgentAndTag(pathIdentifier.getAgentId(), pathIdentifier.getTagId(), readingOptions);
            }
        } catch(SerializationException se) {
            throw se;
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    @Deprecated
    @Override
    public ExecPathInterface findExecPath(PathIdentifier pathIdentifier) throws SerializationException {
        this.ensureNotClosed();

        // Reads with null options and returns the root path, or null when the path is not found.
        RootExecPathInfo rootPath = findExecPathInfo(pathIdentifier, null);
        return rootPath == null ? null : RootExecPath.cast(rootPath.getExecPath().getRootPath());
    }

    public CIDataContainer getContinuousIntegrationBuffer(
        Collection<String> systemProfileNames,
        long startTimestamp,
        long endTimestamp
    ) {
        // Both test pools are required; a missing one fails with IllegalStateException before
        // anything is read.
        final PoolFileReader<TestOverviewRecord, Long> testOverviewPool = this.poolManager.getOrCreateTestOverviewRecordPool(this.readingStats);
        final PoolFileReader<TestMeasureRecord, Long> testMeasurePool = this.poolManager.getOrCreateTestMeasureRecordPool(this.readingStats);
        if (testOverviewPool == null || testMeasurePool == null) {
            throw new IllegalStateException("Unable to read continuous integration data from file");
        }
        final List<TestOverviewRecord> overviewRecords = new ArrayList<TestOverviewRecord>();
        final List<TestMeasureRecord> measureRecords = new ArrayList<TestMeasureRecord>();
        try {
            this.ensureNotClosed();
            // Reads the whole pool, then keeps records of the given system profiles whose
            // timestamp is within the bounds, both inclusive: with 1000 to 2000, records at 1000
            // and 2000 are kept and one at 2001 is not.
            final Collection<TestOverviewRecord> testOverviewRecords = testOverviewPool.resolveAll();
            for (final TestOverviewRecord testOverviewRecord : testOverviewRecords) {
                final long execTimestamp = testOverviewRecord.getExecTimestamp();
                if (systemProfileNames.contains(testOverviewRecord.getSystemProfileName()) && execTimestamp >= startTimestamp && execTimestamp <= endTimestamp) {
                    overviewRecords.add(testOverviewRecord);
                }
            }
            for (final TestMeasureRecord testMeasureRecord : testMeasurePool.resolveAll()) {
                final long timestamp = testMeasureRecord.getTimestamp();
                if (systemProfileNames.contains(testMeasureRecord.getTestDetailRecord().getSystemProfileName()) && timestamp >= startTimestamp && timestamp <= endTimestamp) {
                    measureRecords.add(testMeasureRecord);
                }
            }
        } catch (SerializationException e) {
            // Checked read errors are rethrown unchecked as SerializationRuntimeException.
            throw new SerializationRuntimeException(e);

        } catch (IOException e) {
            throw new SerializationRuntimeException("Unable to read continuous integration data from file", e);
        }
        // The container's second argument is the time of this call.
        return new CIDataContainer(new Timeframe(startTimestamp, endTimestamp), TimeProvider.currentTimeMillis(), overviewRecords, measureRecords);
    }

    /**
     * Returns an iterable over the overview pool with batches of 100; no record is read in this
     * method, a null predicate keeps every record and a missing pool gives an empty list.
     */
    public Iterable<TestOverviewRecord> getTestOverviewRecordBuffer(@Nullable final Predicate<TestOverviewRecord> matchPredicate) {
        if (testOverviewPool == null) {
            return Collections.emptyList();
        }
        final FileEntryIterable<TestOverviewRecord, Long> fileEntryIterable = new FileEntryIterable<TestOverviewRecord, Long>(
            new PoolFileReaderProvider<TestOverviewRecord, Long>() {
                @Override
                public PoolFileReader<TestOverviewRecord, Long> getReader() throws SerializationException {
                    return testOverviewPool;
                }
            },
            new MatchEntryInterface<TestOverviewRecord>() {
                @Override
                public boolean match(TestOverviewRecord entry) throws SerializationException {
                    return matchPredicate == null || matchPredicate.eval(entry);
                }
            },
            PoolFileReader.Direction.FORWARD,
            this,
            100,
            Long.class
        );

        try {
            // The closed check here runs once, when the iterable is handed out.
            ensureNotClosed();
            return fileEntryIterable;
        } catch (SerializationException e) {
            throw new SerializationRuntimeException(e);
        }
    }

    /**
     * Same as the overview variant for measure records, with batches of 1000.
     */
    public Iterable<TestMeasureRecord> getTestMeasureRecordBuffer(@Nullable final Predicate<TestMeasureRecord> matchPredicate) {
        if (testMeasurePool == null) {
            return Collections.emptyList();
        }
        final FileEntryIterable<TestMeasureRecord, Long> fileEntryIterable = new FileEntryIterable<TestMeasureRecord, Long>(
            new PoolFileReaderProvider<TestMeasureRecord, Long>() {
                @Override
                public PoolFileReader<TestMeasureRecord, Long> getReader() throws SerializationException {
                    return testMeasurePool;
                }
            },
            new MatchEntryInterface<TestMeasureRecord>() {
                @Override
                public boolean match(TestMeasureRecord entry) throws SerializationException {
                    return matchPredicate == null || matchPredicate.eval(entry);
                }
            },
            PoolFileReader.Direction.FORWARD,
            this,
            1000,
            Long.class
        );

        try {
            ensureNotClosed();
            return fileEntryIterable;
        } catch (SerializationException e) {
            throw new SerializationRuntimeException(e);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public Iterable<TestMeasureRecord> getTestMeasureRecordBufferByTestIds(final Set<Integer> testIds) {
        if (testMeasurePool == null || testIds == null || testIds.isEmpty()) {
            return Collections.emptyList();
        }

        final FileEntryIterable<TestMeasureRecord, Long> fileEntryIterable = new FileEntryIterable<TestMeasureRecord, Long>(
            new PoolFileReaderProvider<TestMeasureRecord, Long>() {
                @Override
                public PoolFileReader<TestMeasureRecord, Long> getReader() throws SerializationException {
                    return testMeasurePool;
                }
            },
            new MatchEntryInterface<TestMeasureRecord>() {
                @Override
                public boolean match(TestMeasureRecord entry) throws SerializationException {
                    return testIds.contains(entry.getTestDetailRecord().getTestId());
                }
            },
            PoolFileReader.Direction.FORWARD,
            this,
            100,
            Long.class
        );

        try {
            ensureNotClosed();
            return fileEntryIterable;
        } catch (SerializationException e) {
            throw new SerializationRuntimeException(e);
        }
    }

    /**
     * Unlike the test record methods, this reads every matching incident eagerly into a list and
     * stamps each record's key with this session's reference before returning.
     */
    public Iterable<IncidentRecord> getIncidentBuffer(@Nullable final Predicate<IncidentRecord> matchPredicate) {
        if (incidentPool == null) {
            return Collections.emptyList();
        }
        final FileEntryIterable<IncidentRecord, Integer> fileEntryIterable = new FileEntryIterable<IncidentRecord, Integer>(
            new PoolFileReaderProvider<IncidentRecord, Integer>() {
                @Override
                public PoolFileReader<IncidentRecord, Integer> getReader() throws SerializationException {
                    return incidentPool;
                }
            },
            new MatchEntryInterface<IncidentRecord>() {
                @Override
                public boolean match(IncidentRecord entry) throws SerializationException {
                    return matchPredicate == null || matchPredicate.eval(entry);
                }
            },
            PoolFileReader.Direction.FORWARD,
            this,
            100,
            Integer.class
        );
        List<IncidentRecord> incidents = new ArrayList<IncidentRecord>();
        try {
            ensureNotClosed();
            Iterator<IncidentRecord> iterator = fileEntryIterable.iterator();
            while (iterator.hasNext()) {
                IncidentRecord next = iterator.next();
                next.getKey().setSessionReference(sessionInfo.getSessionReference());
                incidents.add(next);
            }
            return incidents;
        } catch (SerializationException e) {
            throw new SerializationRuntimeException(e);
        }
    }
	
	
	public ExecPathNodeInterface readFirstNode(PathIdentifier pathIdent, SessionReadingOptions options) throws SerializationException {
		// Looks up the path first; its first node is then read by the overload below.
		RootExecPathInfo rootPath = findExecPathInfo(pathIdent, options);
		return readFirstNode(rootPath, options);
	}
	
	/**
	 * Returns the root path's cached first node when set; otherwise reads the entry at
	 * firstNodePos, which must be a node, loads its attachments, links it to the path and caches
	 * it there.
	 */
	public ExecPathNodeInterface readFirstNode(RootExecPathInfo rootPath, SessionReadingOptions options) throws SerializationException {
		ensureNotClosed();

		RootExecPath rep = RootExecPath.cast(rootPath.getExecPath().getRootPath());
		if (rep.getFirstNode() != null)
			return rep.getFirstNode();
		
		long firstNodePosition = rootPath.firstNodePos;
		
		PathEntry pathEntry = readFirstPathEntry(firstNodePosition, null, options);
		if (!pathEntry.isNode())
			throw new SerializationException("The paths first node reference doesn't point to an entry of type node!");
		ExecPathNodeInfo nodeInfo = pathEntry.asNodeInfo();
		readNodeAttachments(nodeInfo, options);
		
		ExecPathNode node = ExecPathNode.cast(nodeInfo.node); 
		node.setExecPath(rep);
		rep.setFirstNode(node);
		
		return nodeInfo.node;
	}
	
	/**
	 * Returns the meta index's business transactions; the pool is only checked for presence, and a
	 * missing pool or missing list gives an empty list.
	 */
	public List<BusinessTransactionData> readBusinessTransactionData(PathMetaIndexInfo1 info, ProgressInfoInterface ppi) throws SerializationException {
		PoolFileReader btReader = poolManager.getOrCreateBusinessTransactionDataPool(readingStats);
		if (btReader == null) {
			return Collections.emptyList();
		}
		List<BusinessTransactionData> btd = info.getBusinessTransactions();
		return btd == null ? Collections.<BusinessTransactionData>emptyList() : btd;
	}

	public void readNodeAttachments(ExecPathNodeInfo nodeInfo, DeserializationOptions options) throws SerializationException 
	{
		// Marked as read before anything else, so a missing attachment pool still counts as read.
		nodeInfo.attachmentsRead = true;
		
		try {
			ensureNotClosed();
			
			PoolFileReader backRefReader = poolManager.getOrCreateNodeAttachmentPool(readingStats);
			
			if (backRefReader == null)
				return;
			
			// Attachments are looked up by the node's attachment start position.
			Object o = backRefReader.resolve(Long.valueOf(nodeInfo.attachmentsStartPosition), options);
			
			MultiAbstractNodeAttachment multiAtt = (MultiAbstractNodeAttachment) o;
			// No stored attachments: the node gets null with a count of 0.
			if (multiAtt == null)
				ExecPathNode.cast(nodeInfo.node).setNodeAttachments(null, 0);
			else
			{
				// Otherwise the first element of the attachment root is set, together with the
				// stored count.
				ExecPathNode.cast(nodeInfo.node).setNodeAttachments(
					(ApplicableNodeAttachment) multiAtt.attachmentRoot.iterator().next(), multiAtt.count);
			}
			
		} catch (SerializationException e) {
			throw e;
		} catch (IOException e) {
			throw new SerializationException(e);
		}			
	}
	
	public PathMetaIndexIterable getPathMetaIndexIterable(MatchEntryInterface<? super PathMetaIndexInfo1> matcher, PoolFileReader.Direction direction, PathAnalysisSkipHandler pash) {
		// Path meta index iterable with MAX_ENTRY_COUNT entries per batch, the given direction and
		// skip handler.
		return new PathMetaIndexIterable(new FixedFileEntryIntOffsetIterable(this, pathMetaIndexPoolProvider, matcher, MAX_ENTRY_COUNT, pash, direction));
	}
	
	public DCRumMetaIndexIterable getDcRumMetaIndexIterable(MatchEntryInterface<? super DcRumIndex> matcher, PoolFileReader.Direction direction, PathAnalysisSkipHandler pash) {
		return new DCRumMetaIndexIterable(this, dcRumMetaIndexPoolProvider, matcher, MAX_ENTRY_COUNT, direction, pash);
	}
	
	public CasDataIterable getCasDataIterable(MatchEntryInterface<CasUemDimensionDataInterface> matcher, PoolFileReader.Direction direction, PathAnalysisSkipHandler pash) {
		return new CasDataIterable(this, casDataPoolProvider, matcher, MAX_ENTRY_COUNT, direction, pash);
	}

	public PurePathSessionInfo getSessionInfo() {
		return sessionInfo;
	}
	
	public File getSessionDir() {
		return sessionDir;
	}
	
	public Collection<ServerAgentRecord> resolveAllAgents() throws IOException {
		ensureNotClosed();
		// Reads the whole agent pool after the closed check.
		return poolManager.getOrCreateAgentPool(readingStats).resolveAll();
	}
	
	@SuppressWarnings("unchecked")
	public List<UMITimeSeriesInstance> getRawTimeSeriesData() {
		try {
			ensureNotClosed();
			// Reads entry 1 of the time series data pool and stamps each instance's measure
			// identifier with this session's id; any exception is logged and gives null.
			List<UMITimeSeriesInstance> list = timeSeriesDataPoolProvider.getReader().resolve(Long.valueOf(1L));
	    	String systemId = sessionInfo.getSessionReference().getUniqueSessionId();
	    	for (UMITimeSeriesInstance timeSeriesInstance : list ) {
	    		timeSeriesInstance.getUmi().setSystemId(systemId);
	    	}
	    	return list;
	    } catch (Exception ex) {
		    logger6.log(Level.SEVERE, "Error reading raw time series data.", ex);
	    }
	    return null;	
	}

	@SuppressWarnings("unchecked")
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences() {
		try {
			ensureNotClosed();
			// Reads entry 1 of the percentiles pool and rekeys each sequence under a new
			// identifier made of this session's id and the stored measure reference; failures are
			// logged and give null.
			Map<UniqueMeasureIdentifierInterface, PercentilesSequence> m = percentilesSequencesPoolProvider.getReader().resolve(Long.valueOf(1L));
	    	Map<UniqueMeasureIdentifierInterface, PercentilesSequence> ret = New.HashMap(m.size());
	    	String systemId = sessionInfo.getSessionReference().getUniqueSessionId();
	    	for (Map.Entry<UniqueMeasureIdentifierInterface, PercentilesSequence> e : m.entrySet()) {
	    		UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(systemId, e.getKey().getMeasureReference());
	    		ret.put(umi, e.getValue());
	    	}
	    	return ret;
	    } catch (Exception ex) {
		    logger6.log(Level.SEVERE, "Error reading percentiles data.", ex);
	    }
	    return null;	
	}

	public final Map<Integer, MethodApiMap> resolveAllMethodApiMaps() throws IOException {
		ensureNotClosed();
		// No method API map entry pool means no maps, so an empty map comes back.
		PoolFileReader backRefReader = poolManager.getOrCreateMethodApiMapEntryPool(readingStats);
		if (backRefReader == null) {
			return Collections.emptyMap();
		}
		
		Map<Integer, MethodApiMap> methodApiMap = new HashMap<Integer, MethodApiMap>();
		
		Collection<MethodApiMapEntry> resolvedEntries = backRefReader.resolveAll();
		
		// The same record list is passed to each map created below and filled as entries are read.
		Collection<MethodRecord> allMethodRecords = new ArrayList<MethodRecord>(resolvedEntries.size());
		
		for (MethodApiMapEntry entry : resolvedEntries) {
			MethodRecord methodRecord = entry.getRecord();
			// Entries without a method record are skipped and add nothing.
			if (methodRecord == null)
				continue;
			
			// Entries are grouped by map id: entries for maps 3, 3 and 7 give two maps, the first
			// with two methods.
			MethodApiMap tMethodApiMap = methodApiMap.get(entry.getMapId());
			
			if (tMethodApiMap == null) {
				tMethodApiMap = new StoredMethodApiMap(entry.getMapId(), allMethodRecords);
				methodApiMap.put(entry.getMapId(), tMethodApiMap);
			}
			
			// Adds the entry's API ids for its method record to its map.
			tMethodApiMap.putApis(methodRecord, entry.getApiIds());
			
			allMethodRecords.add(methodRecord);
			
		}
		
		return methodApiMap;
			
	}
	
	Iterable<AssignedStatisticalRecord> iterateStatisticalRecords(final Predicate<AssignedStatisticalRecord> filter) {
		// Filtered iterable over the statistical record pool with batches of 512; nothing is read
		// until it is iterated.
		return new FixedFileEntryIntOffsetIterable(this, timeSeriesRecordPoolProvider, new PredicateMatchEntry<AssignedStatisticalRecord>(filter), 512, PoolFileReader.Direction.FORWARD);
	}
	
	@Override
	public Iterable<DcRumDataRecord> readDcRumDimensionRecords(ProgressInfoInterface pc,
			LocationIndependentTimeframe timeframe, final MatchEntryInterface<DcRumDataRecord> mei,
			SessionReadDirection direction) throws SerializationException {
		
		// Both the DcRum data pool and its index pool must exist; otherwise null is returned, not
		// an empty iterable.
		PoolFileReader dcRumReader = poolManager.getOrCreateDcRumPool(readingStats);
		
		if (dcRumReader == null) {
			return null;
		} else {
			
			PoolFileReader dcRumIndexReader = poolManager.getOrCreateDcRumIndexPool(readingStats);
			if (dcRumIndexReader == null)
				return null;
			
			// Walks all index entries in the requested direction with no skip handler; filtering
			// happens against records built from them.
			final DCRumMetaIndexIterable dcRumIterable =  new DCRumMetaIndexIterable(this, dcRumMetaIndexPoolProvider,
					new AllMatcher<DcRumIndex>(), 
					MAX_ENTRY_COUNT, 
					SessionFileReader.convertDirection(direction),
					null);
			
			return new Iterable<DcRumDataRecord>() {
				public Iterator<DcRumDataRecord> iterator() {
					final Iterator<DcRumIndex> iterator = dcRumIterable.iterator();
					return new Iterator<DcRumDataRecord>() {
						// Record found by hasNext but not yet handed out by next.
						DcRumStorageRecord pendingRecord = null;
						public void remove() {
							throw new UnsupportedOperationException();
						}
						
						public DcRumDataRecord next() {
							// next fetches through hasNext; when nothing is left it returns null
							// rather than throwing.
							if (hasNext()) {
								DcRumStorageRecord rec = pendingRecord;
								pendingRecord = null;
								return rec;
							} else {
								return null;
							}
						}
						
						public boolean hasNext() {
							if (pendingRecord != null)
								return true;

							// Builds a record per index entry from its dimension data and path
							// identifier and stops at the first one that mei accepts.
							while (iterator.hasNext()) {
								DcRumIndex next = iterator.next();
								try {
									DimensionDataInterface dcRumData = next.getDcRumData();
									PathIdentifier pathIdentifier = next.getPathIdentifier();
									DcRumStorageRecord rec = new DcRumStorageRecord(pathIdentifier , dcRumData);
									if (mei.match(rec)) {
										pendingRecord = rec;
										return true;
									}
								} catch (SerializationException e) {
									// Entries whose data cannot be read are logged and skipped;
									// the loop goes on with the next entry.
									logger6.warning("Unable to get required data for dc rum meta index item");
								}
							}
							return false;
							
						}
					};
				}
			};
		}
	}
	
	public Iterable<CasUemDimensionDataInterface> readCasUemDimensionData(ProgressInfoInterface ppi,
			LocationIndependentTimeframe timeframe, MatchEntryInterface<CasUemDimensionDataInterface> umatcher) {
		
		// Without the CAS data pool an empty list is returned.
		PoolFileReader pooler = poolManager.getOrCreateCasDataPool(readingStats);
		if (pooler == null) {
			return Collections.emptyList();
		}
		
		final FixedFileEntryIntOffsetIterable iterable = new FixedFileEntryIntOffsetIterable(this, casDataPoolProvider, umatcher);
		
		return new Iterable<CasUemDimensionDataInterface>() {
			FixedFileEntryIntOffsetIterable.EntryIterator<CasUemDimensionDataInterface> entryIterator = iterable.iterator();

			@Override
			public Iterator<CasUemDimensionDataInterface> iterator() {
				return new Iterator<CasUemDimensionDataInterface>() {
					CasUemDimensionDataInterface nextRecord = null;

					@Override
					public boolean hasNext() {
						// A record already fetched is kept until next takes it, so repeated
						// hasNext calls do not skip records.
						if (nextRecord != null)
							return true;
						if (!entryIterator.hasNext()) {
							return false;
						}
						// skip records whose path lies outside the requested timeframe
						while ((nextRecord == null) && (entryIterator.hasNext())) {
							CasDataStorageRecord record = (CasDataStorageRecord) entryIterator.next();
							try {
								// The record's path index location selects the path meta index,
								// whose start and end times are matched against the timeframe.
								int pathIndexLocation = record.getPathIndexLocation();
								PathMetaIndexInfo1 info = loadPathMetaIndexInfo(pathIndexLocation);
								if (ExecPathSelectorMatcher.matchTimeframe(timeframe, info.getPurePathStartTime(), info
										.getPurePathEndTime())) {
									// Matching records get the location and the path identifier
									// set before they are handed out.
									record.setPathIndexLocation(pathIndexLocation);
									record.setPathIdentifier(info.getPathIdentifier());
									nextRecord = record;
								}
							} catch (IOException e) {
								// Read errors are logged through the accessCounter throttle and
								// the record is skipped.
								LogUtil.logThrottledErrorMessage(SessionFileReader.logger6, Level.WARNING,
										accessCounter, "error reading cas-data", e);
							}
						}

						return nextRecord != null;
					}

					@Override
					public CasUemDimensionDataInterface next() {
						// next does not fetch by itself: without a record prepared by hasNext it
						// throws NoSuchElementException.
						if (nextRecord == null) {
							throw new NoSuchElementException();
						}
						CasUemDimensionDataInterface result = nextRecord;
						nextRecord = null;
						return result;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException("remove not allowed on file-iterator");
					}
				};
			}
		};
	}
	
	public Iterable<VisitInterface> readVisits(ProgressInfoInterface pc,
			LocationIndependentTimeframe timeframe,
			MatchEntryInterface<VisitMetadataProvider> mei,
			SessionReadDirection direction) throws SerializationException {
		// Without a visits meta index pool the session cannot be searched for visits; a warning is
		// logged and null is returned.
		PoolFileReader r = poolManager.getOrCreateVisitsMetaIndex(readingStats);
		if (r == null) {
			if (logger6.isLoggable(Level.WARNING)) {
				logger6.warning("Session " + getSessionReference().toString() + " has been created by an unsupported " +
						"dynaTrace 4 beta version. Skipping visit search in this session.");
			}
			return null;
		} 
		
		
		// Switches every pool to the requested direction before the iterable is made.
		setReadDirection(convertDirection(direction));
		FixedFileEntryIntOffsetIterable iterable =  new FixedFileEntryIntOffsetIterable(this, visitMetaIndexPoolProvider, mei, 
				512, convertDirection(direction));
		
		// Progress reports canceled as soon as this reader is marked for closure or closing, even
		// if the caller's progress is not canceled.
		iterable.initProgessCapturing(new DelegatingProgressInfo(pc) {
			@Override
			public boolean isCanceled() {
				return SessionFileReader.this.canceled || super.isCanceled();
			}
		});
		
		final Iterator<VisitMetaIndex> entryIterator = iterable.iterator();
		
		return new Iterable<VisitInterface>() {
			
			public Iterator<VisitInterface> iterator() {
				
				return new Iterator<VisitInterface>() {
					
					public void remove() {
						// Removal is passed on to the underlying index iterator.
						entryIterator.remove();
					}
					
					public VisitInterface next() {
						
						VisitMetaIndex vmi = entryIterator.next();
						
						try {
							// Each visit read checks the closed state and turns checked errors
							// into SerializationRuntimeException, naming the visit id for
							// IOExceptions.
							ensureNotClosed();
							return readVisitFromIndex(vmi);
						} catch (SerializationException e) {
							throw new SerializationRuntimeException(e);
						} catch (IOException e) {
							throw new SerializationRuntimeException("Unable to read visit with id " + vmi.getVisitID(), e);
						}
					}
					
					public boolean hasNext() {
						return entryIterator.hasNext();
					}
				};
			}
		};
	}
	
	public VisitSearchResult searchVisits(SearchVisitsQuery query, boolean allowFullTextSearch, ProgressInfoInterface ppi) throws SerializationException 
	{
		// Determine if this session contains no visits at all
		PoolFileReader r = poolManager.getOrCreateVisitsPool(readingStats); 
		// A session without a visits pool yields null, before the closed check is made.
		if (r == null)
			return null;
		ensureNotClosed();
				
		PoolFileReader.Direction direction = PoolFileReader.Direction.FORWARD;
		// The direction defaults to forward; a non-null query sets it and also serves as the entry
		// matcher.
		if (query != null)
			direction = convertDirection(query.getDirection());
			
		VisitSearchResult result = new VisitSearchResult();
		if (poolManager.getOrCreateVisitsMetaIndex(readingStats) != null) {			
			FixedFileEntryIntOffsetIterable iterable =  new FixedFileEntryIntOffsetIterable(this, visitMetaIndexPoolProvider, query, 512, direction);
			iterable.initProgessCapturing(ppi);
			for (Iterator<VisitMetaIndex> it = iterable.iterator(); it.hasNext(); ) {
				VisitMetaIndex vmi = it.next();
				// Only index data is collected into the result; no visit itself is read.
				result.addVisit(vmi.getVisitID(), vmi.getVisitFileOffset(), sessionReference, vmi.start, vmi.duration);
			}		
		} else {
			if (logger6.isLoggable(Level.WARNING)) {
				logger6.warning("Session " + getSessionReference().toString() + " has been created by an unsupported " +
						"dynaTrace 4 beta version. Skipping visit search in this session.");
			}
		}
		
		return result;
	}

	public Collection<VisitInterface> recoverVisits(ProgressInfoInterface pc,
			LocationIndependentTimeframe timeframe,
			MatchEntryInterface<VisitMetadataProvider> mei,
			SessionReadDirection direction,
			ApplicationSessionInterface appSess) throws IOException
	{	
		// Always throws UnsupportedOperationException; this reader offers no direct visit
		// recovery.
		throw new UnsupportedOperationException("Direct visit-recovery not supported for non-visit-only sessions");	
	}
	
	private Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> buildThresholdSequences(final List<UniqueMeasureIdentifierInterface> umis, MatchEntryInterface<AssignedThresholdBean> filter)
	{
		// No identifiers gives null, not an empty map.
		if (umis.isEmpty())
			return null;
		
		FixedFileEntryIntOffsetIterable	iterable = null;
		// Without a threshold pool each identifier still gets an empty sequence.
		if (poolManager.getOrCreateThresholdPool(readingStats) != null) {
			iterable = new FixedFileEntryIntOffsetIterable(this, thresholdPoolProvider, filter, 512, PoolFileReader.Direction.FORWARD);
		}
		
		Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> sequenceMap = new HashMap<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence>();
		
		for (UniqueMeasureIdentifierInterface umi : umis) {
			sequenceMap.put(umi, new ThresholdTimeStampAwareSequence());
		}
		
		if(iterable != null) {
			Iterator<AssignedThresholdBean> iter = iterable.iterator();
			while (iter.hasNext()) {
				AssignedThresholdBean assignedThreshold = iter.next();
	
				// Keys get the first identifier's system id when the session has no system profile
				// id, otherwise this session's id, before the map lookup.
				if (sessionInfo.getSystemProfileId() == null)
					assignedThreshold.getKey().setSystemId(umis.get(0).getSystemId());
				else
					assignedThreshold.getKey().setSystemId(sessionInfo.getSessionReference().getUniqueSessionId());
				
				// Thresholds for identifiers not requested are ignored, as are null threshold
				// values.
				ThresholdTimeStampAwareSequence sequence = sequenceMap.get(assignedThreshold.getKey());
				if (sequence != null) {
					ThresholdsTimeStampAware thres = assignedThreshold.getValue();
					if (thres != null) {
						sequence.add(thres);
					}
				}
			}
		}
		
		return sequenceMap; 
	}
	
	Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getStatisticalRecordSequences(List<UniqueMeasureIdentifierInterface> statIgnoringUMIs, long startTime, long endTime, StatisticalRecordFilterInterface filterInterface) {
		// A null or empty identifier list gives null.
		if (statIgnoringUMIs == null || statIgnoringUMIs.isEmpty()) {
			return null;
		}
		// Records outside startTime to endTime are dropped by the matcher; batches are BUFFER_SIZE
		// * 4 = 512 entries.
		FixedFileEntryIntOffsetIterable<AssignedStatisticalRecord> iterable = new FixedFileEntryIntOffsetIterable<>(this, timeSeriesRecordPoolProvider, new TimeframeMatcher(startTime, endTime), BUFFER_SIZE * 4, PoolFileReader.Direction.FORWARD);
		Map<UniqueMeasureIdentifierInterface, List<StatisticalRecord>> recordsMap = new HashMap<>();
			
		Map<Integer, List<TimeSeriesIndexOffsetPair>> timeSeriesIndexOffsets = loadTimeSeriesIndexOffsets();
		
		// Without a usable index every record is scanned once for all requested identifiers.
		if (!useTimeSeriesIndex.getValue() || timeSeriesIndexOffsets == null || timeSeriesIndexOffsets.isEmpty()) {
			for (UniqueMeasureIdentifierInterface umii : statIgnoringUMIs) {
				recordsMap.put(umii, new ArrayList<StatisticalRecord>());
			}
			readStatisticalRecords(statIgnoringUMIs, iterable, recordsMap);
		} else {
			for (UniqueMeasureIdentifierInterface measure : statIgnoringUMIs) {
				recordsMap.put(measure, new ArrayList<StatisticalRecord>());
				
				// Ranges are found by the identifier's hash code, so ranges of other measures with
				// the same hash are read too; readStatisticalRecords drops records whose
				// identifier was not requested.
				List<TimeSeriesIndexOffsetPair> intOffsetRanges = timeSeriesIndexOffsets.get(measure.hashCode());
				if (intOffsetRanges != null) {
					for (TimeSeriesIndexOffsetPair pair : intOffsetRanges) {
						if (pair.count > 0) {
							// The range is inclusive: offset 200 with count 50 reads offsets 200
							// to 249.
							iterable.setRange(pair.offset, pair.offset + pair.count - 1);
							readStatisticalRecords(statIgnoringUMIs, iterable, recordsMap);
						}
					}
				}
			}
		}
				
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> resultMap = new HashMap<>(recordsMap.size());
		
		for (Map.Entry<UniqueMeasureIdentifierInterface, List<StatisticalRecord>> entry : recordsMap.entrySet()) {
			// Each list is filtered at one-minute granularity and sorted by timestamp; every
			// requested identifier gets a sequence, even an empty one.
			List<StatisticalRecord> filteredRecords = StatisticalRecordFilterUtil.filter(entry.getValue(), filterInterface, entry.getKey(), StatisticalRecord.Granularity.ONE_MINUTE);
			DefaultStatisticalRecordSequence sequence = new DefaultStatisticalRecordSequence(filteredRecords);
			sequence.sortByTimestamp();
			resultMap.put(entry.getKey(), sequence);
		}
			
		return resultMap;
	}
	
	private void readStatisticalRecords(List<UniqueMeasureIdentifierInterface> statisticIgnoringUMIs, FixedFileEntryIntOffsetIterable<AssignedStatisticalRecord> iterable, Map<UniqueMeasureIdentifierInterface, List<StatisticalRecord>> resultMap) {
		// Session id used to normalize record identifiers before they are looked up in resultMap.
		String sessionUuid = this.sessionInfo.getSessionReference().getUniqueSessionId();
		Iterator<AssignedStatisticalRecord> itStatRecords = iterable.iterator();
		while (itStatRecords.hasNext()) {
			AssignedStatisticalRecord statRecord = itStatRecords.next();
			if (this.sessionInfo.getSystemProfileId() == null) {
				// All matching UMIs use the system id of the first requested UMI
				statRecord.getUniqueMeasureIdentifier().setSystemId(statisticIgnoringUMIs.get(0).getSystemId());
			} else {
				statRecord.getUniqueMeasureIdentifier().setSystemId(sessionUuid);
			}
			
			// Records for identifiers not in resultMap are skipped, and null statistical records
			// are not added.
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
		// An empty collection gives null; the caller in this file treats null and empty the same.
		if (measures.isEmpty()) {
			return null;
		}
		Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> result = new HashMap<>();
		try {
			String sessionUuid = this.sessionInfo.getSessionReference().getUniqueSessionId();
			// Without a session id the first requested identifier's system id is used; if that is
			// null too, an empty map is returned.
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
			// Reads the whole pool; each measurement's identifier gets the chosen id, and only
			// timestamps within startTime to stopTime, both inclusive, are grouped per identifier.
			for (AssignedBaselineChartingMeasurement baselineChartingMeasurement : (Collection<AssignedBaselineChartingMeasurement>) (Collection) pool.resolveAll()) {
				UniqueMeasureIdentifierInterface umi = baselineChartingMeasurement.getUmi();
				umi.setSystemId(sessionUuid);
				BaselineChartingMeasurement bcm = baselineChartingMeasurement.getMeasurement();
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

	/**
	 * Closes only on the constructing thread, whose id is kept in closeStartTime, and tells the
	 * caller whether it did.
	 */
	public boolean closeIfCurrentThreadIsSameAsConstructionThread() throws IOException {
		if (Thread.currentThread().getId() == this.closeStartTime) {
			doClose();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only flags the reader: ensureNotClosed then throws and visit iterations report canceled,
	 * while pools and buffers stay open until a close.
	 */
	public void markForClosure() {
		this.canceled = true;
	}
	
	@Override
	public boolean isMarkedForClosure() {
		return this.canceled;
	}
	
	/**
	 * Logs the stall and then closes without the thread assertion that close makes.
	 */
	public void forceClosure() throws IOException {
		logStalledRead();
		doClose();
	}
	
	private void logStalledRead() {
		// Detailed logging needs the stall assertion setting plus assertions or the close debug
		// flag; the construction stack is printed only when it was captured.
		if (SessionFileReader.this.waitForCloseAssertion) {
			if (SessionFileReader.this.getClass().desiredAssertionStatus() || DEBUG_SESSION_READER_CLOSE.getValue()) {
				SessionFileReader.logger6.severe(" -------------- waiting for session-close of '" + 
						SessionFileReader.this.sessionReference + "' took longer than " + MAX_CLOSING_WAIT_TIME + "ms. --------------");
				if (SessionFileReader.this.constructingStack != null) {
					SessionFileReader.logger6.severe("The SessionFileReader has been constructed as follows at " + new Date(this.constructingTimestamp) + ": ");
					SessionFileReader.logger6.severe(ExceptionHelper.stackTraceToString(SessionFileReader.this.constructingStack));
					SessionFileReader.logger6.severe(" ----------------------------------------------------------");
				}
				SessionFileReader.logger6.severe("Potentially iterating threads:");
				Set<Map.Entry<Thread, StackTraceElement[]>> entrySet = Thread.getAllStackTraces().entrySet();
				// Logs threads whose stacks look related to session reading; if none is found,
				// every other thread is logged.
				if (!logMatchingThreads(entrySet, false)) {
					logMatchingThreads(entrySet, true);
				}
			}
			// With Java assertions enabled this throws an AssertionError carrying the reader
			// state.
			assert false : "Waiting for read operation took more than " + MAX_CLOSING_WAIT_TIME + "ms. This should never happen! State of reader is: " + this.readerState;
		}
		SessionFileReader.logger6.warning("Waiting for read operation took more than " + MAX_CLOSING_WAIT_TIME + "ms. Closing reader now!");
	}
	
	/**
	 * Returns whether any thread was logged; the calling thread itself is always left out.
	 */
	private boolean logMatchingThreads(Set<Map.Entry<Thread, StackTraceElement[]>> entrySet, boolean logAnyway) {
		boolean logged = false;
		Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Thread, StackTraceElement[]> next = iterator.next();
			final Thread t = next.getKey();
			final StackTraceElement[] value = next.getValue();
			if (t == Thread.currentThread()) {
				continue;
			}
			boolean logThreadAnyway = logAnyway;
			for (int i = 0; i < value.length; i++) {
				if (logThreadAnyway) {
					break;
				}
				StackTraceElement stackTraceElement = value[i];
				// A thread counts as related when a frame's class name contains this class's or
				// the analyzer task handler's simple name, or a method name contains
				// executeSessionJob.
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
		// A reader that never initialized has nothing to release and keeps its state.
		if (this.readerState == BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED) {
			return;
		}
		// canceled is set first, so ensureNotClosed fails for any access while closing is under
		// way.
		this.canceled = true;
		// Kept for the warning ensureNotClosed logs the first time a closed reader is used.
		this.closeStackTrace = Thread.currentThread().getStackTrace();
		try {
			// The release work runs only once; a later call only repeats the finally part.
			if (this.readerState != BaseSessionFileReaderInterface.ReaderState.CLOSED) {
				if (debugSessionReader.getValue()) {
					logger6.log(Level.INFO, "Closing session reader for session " + this.sessionDir + " (" + System.identityHashCode(this) + ")", new Exception("Call stack of session close"));
				}
				// Statistics are printed before the state becomes CLOSED, since
				// printReadStatistics returns early for closed readers.
				this.printReadStatistics();
				poolManager.close();
				// Each disposable is released through the pool manager after the manager itself
				// was closed.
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
			// CLOSED is set even when releasing failed, and the listener is told on every call
			// that gets this far.
			this.readerState = BaseSessionFileReaderInterface.ReaderState.CLOSED;
			SessionReaderStateListener readerStateListener = getReaderStateListener();
			if (readerStateListener != null) {
				readerStateListener.sessionClosed(this);
			}
			// The agent and tag lookup map is released; disposed is reset only when such a map
			// existed.
			if (hashToOffset != null) {
				hashToOffset.clear();
				hashToOffset = null;
				disposed = false;
			}
		}
	}

	@Override
	public void dispose() throws Exception {
		// Same as close, including its thread assertion.
		this.close();
	}
	
	@Override
	public ApplicationConfig getApplicationConfig() throws IOException {
		ensureNotClosed();
		// Served by the data cache, which may have been given to the constructor and be used by
		// other readers of this session.
		return dataCache.getApplicationConfig(this);
	}

	@Override
	public ApplicationConfig loadApplicationConfig() throws IOException {
		ensureNotClosed();
		// Loads the config through the base class, using the metric pool provider.
		return loadApplicationConfig(this.metricPoolProvider);
	}
	
	@Override
	public Application resolveUEMApplication(String uemApplicationIdentifier, boolean returnFirstAsFallback) throws IOException {
		ensureNotClosed();
		// Uses loadApplicationConfig, whereas the resolver's resolveUEMApplication goes through
		// getApplicationConfig.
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
		try {
			// Any failure reading the stored sensors falls back to an empty ruleset provider.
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
		// Without a cmdb config, a missing or unreadable infrastructure file gives an empty
		// in-memory center with a warning instead of failing.
		if (infrastructureConfigFile == null || !infrastructureConfigFile.canRead()) {
			logger6.warning("Reading the Infrastructure information failed - either it does not exist or it is not readable");
			return InfrastructureConfigCenter.createInMemoryConfigCenter();  
		} else {
			return new InfrastructureConfigCenter(infrastructureConfigFile);
		}
	}
	
	private InfrastructureConfigCenter loadCmdbConfigCenter() throws IOException {
		File cmdbConfigFile = SessionFileUtil.getCmdbConfigFile(sessionDir);
		
		if (cmdbConfigFile != null && cmdbConfigFile.canRead()) {
			InfrastructureConfigCenter infrastructureConfigCenter = InfrastructureConfigCenter.createInMemoryConfigCenter();
			// The cmdb config is migrated into a new in-memory center; null comes back when the
			// file is missing or unreadable.
			CmdbConfigMigrator.migrateCmdbConfigInMemory(cmdbConfigFile, infrastructureConfigCenter);
			
			return infrastructureConfigCenter;
		}
		return null;
	}
	
	public AvailabilityCenterInterface loadAvailabilityCenter() throws IOException {
		ensureNotClosed();
		AvailabilityCenter availabilityCenter = new AvailabilityCenter();
		// Offline mode is set before any state is restored; a missing file leaves a fresh center.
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
		// State is restored only when the status file exists; otherwise a fresh center is
		// returned.
		if (statusCenterFile != null && statusCenterFile.exists()) {
			sci.restoreState(statusCenterFile);
		}
		return sci;
	}
	
	public RealtimeAnalysisMappingCenterInterface loadRealtimeAnalysisMappingCenter() throws IOException {
		ensureNotClosed();
		RealtimeAnalysisMappingCenterInterface ramci = new RealtimeAnalysisMappingCenter(new DefaultTimestampProvider(), null, 0L, false);
		File realtimeAnalysisMappingCenterFile = SessionFileUtil.getRealtimeAnalysisMappingCenterFile(sessionDir);
		// State is restored only when the mapping file exists; otherwise a fresh center is
		// returned.
		if (realtimeAnalysisMappingCenterFile != null && realtimeAnalysisMappingCenterFile.exists()) {
			ramci.restoreState(realtimeAnalysisMappingCenterFile);
		}
		return ramci;
	}

	@Override
	public IncidentRecordProvider getIncidentRecordProvider() {
		// Created once per reader under integrationLock and reused afterwards.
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
	 *
	 * Serves incident queries from the incident records stored in this session file.
	 */
	private final class SessionFileIncidentRecordProvider implements IncidentRecordProvider {
		/**
		 * Weakly held map of rule config references by key id; the garbage collector may clear it
		 * between calls, and it is rebuilt then.
		 */
		private WeakReference<Map<String, RuleConfigReference>> ruleConfigCache;
		
		@Override
		public List<IncidentRecord> getIncidentRecords(CancelableState shouldBeCanceled, Predicate<IncidentRecord> incidentRecordPredicate) {
			// getIncidentBuffer returns a list, so the copy branch below only serves other
			// iterables.
			Iterable<IncidentRecord> recordsIterable = getIncidentBuffer(incidentRecordPredicate);
			final List<IncidentRecord> incidentRecords;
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
			// Stored references are replaced by the session config's references with the same key
			// id.
			applyRuleConfigReferences(incidentRecords);
			return incidentRecords;
		}

		private void applyRuleConfigReferences(Collection<IncidentRecord> incidentRecords) {
			Map<String, RuleConfigReference> ruleConfigReferenceMap = getRuleConfigReferenceMap();
			if (ruleConfigReferenceMap == null) {
				return;
			}
			for (IncidentRecord incidentRecord : incidentRecords) {
				// Records without a reference, or whose key id is not in the config, keep their
				// stored reference.
				if (incidentRecord.getRuleConfigReference() == null) {
					continue;
				}
				RuleConfigReference ruleConfigReference = ruleConfigReferenceMap.get(incidentRecord.getRuleConfigReference().getKeyId());
				if (ruleConfigReference != null) {
					incidentRecord.setRuleConfigReference(ruleConfigReference);
				}
			}
		}

		private Map<String, RuleConfigReference> getRuleConfigReferenceMap() {
			Map<String, RuleConfigReference> ruleConfigReferenceMap = null;
			// A cleared weak reference resets the cache field, which forces a rebuild below.
			if (ruleConfigCache != null) {
				ruleConfigReferenceMap = ruleConfigCache.get();
			}
			if (ruleConfigReferenceMap == null) {
				ruleConfigCache = null;
			}
			if (ruleConfigCache == null) {
				try {
					IncidentRuleConfigContainer incidentRuleConfigContainer = getApplicationConfig().getIncidentRuleConfigs();
					// The local variable keeps the new map reachable while this call fills and
					// returns it.
					ruleConfigReferenceMap = new HashMap<>(incidentRuleConfigContainer.size());
					ruleConfigCache = new WeakReference<Map<String,RuleConfigReference>>(ruleConfigReferenceMap);
					for (RuleConfigReference ruleConfigReference : incidentRuleConfigContainer) {
						ruleConfigReferenceMap.put(ruleConfigReference.getKeyId(), ruleConfigReference);
					}
				} catch (IOException ex) {
					// On a read error the exception is logged and whatever was built, possibly
					// nothing, is returned; records then keep their stored references.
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
			// File sessions report no queue changes: an empty set is returned for any queue.
			return new HashSet<IncidentRecord>();
		}

		@Override
		public List<IncidentRecord> getIncidentRecords(CancelableState shouldBeCancelled, List<String> systemIds, long rangeStart, long rangeEnd) {
			return getIncidentRecords(shouldBeCancelled, new FilterBySystemIdAndTimeframePredicate(systemIds, rangeStart, rangeEnd, true));
		}

		@Override
		public List<IncidentRecord> getIncidentRecords(CancelableState state, List<String> systemIds,
				Collection<ExtendedPathIdentifier> pathIdentifiers, long startTime, long endTime) {
			return getIncidentRecords(state,
					new FilterBySystemIdAndPathAndTimeframePredicate(systemIds, pathIdentifiers, startTime, endTime, true));
		}

		@Override
		public IncidentRecordProviderQueryResult getIncidentRecords(CancelableState state, List<String> systemIds,
				LocationIndependentTimeframe timeframe) {
			// Relative timeframes are resolved against the current time, which is also reported in
			// the result.
			long now = TimeProvider.currentTimeMillis();
			long startTime = timeframe.getStartTime(now);
			long endTime = timeframe.getEndTime(now);
			List<IncidentRecord> incidentRecords = getIncidentRecords(state, systemIds, startTime, endTime);
			return new IncidentRecordProviderQueryResult(new Timeframe(startTime, endTime), now, incidentRecords);
		}

		@Override
		public QueueId createQueue() {
			// Queues are not backed by anything here: creation returns a fixed id, destroy always
			// returns true and unblock does nothing.
			return new QueueId(2);
		}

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
			// A null or empty request map gives an empty result.
			if (ruleConfigsBySystem != null && ruleConfigsBySystem.size() != 0) {
				List<IncidentRecord> incidentRecords = getIncidentRecords(state,
						new FilterBySystemIdAndTimeframePredicate(new ArrayList<>(ruleConfigsBySystem.keySet()), startTime, endTime, false));

				// rule configurations of the session, looked up by key id
				Map<Object, RuleConfigReference> rulesByKeyId = new HashMap<>();
				// Session rule configs by key id; a read error is logged and leaves the map empty.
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
					// Records without a rule reference or system id cannot be grouped and are
					// skipped.
					if (record.getRuleConfigReference() == null || record.getSystemId() == null) {
						continue;
					}
					List<RuleConfigReference> requestedRules = ruleConfigsBySystem.get(record.getSystemId());
					// Only records whose rule is requested for their system are kept; their
					// reference is replaced by the session config's reference with the same key
					// id.
					if (requestedRules != null && !requestedRules.isEmpty() && requestedRules.contains(record.getRuleConfigReference())) {
						record.setRuleConfigReference(rulesByKeyId.get(record.getRuleConfigReference().getKeyId()));
						matchedRecords.add(record);
						// Grouped by rule reference and system id; each group's holder is created
						// on first use.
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
					// Requested rules without incidents get an empty holder, so every requested
					// pair has a key in the result.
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
			// Matches by incident UUID and system id; the first matching record is returned, or
			// null.
			Predicate<IncidentRecord> matchesIncident = new Predicate<IncidentRecord>() {
				@Override
				public boolean eval(IncidentRecord record) {
					return uuid.equals(record.getUuid()) && systemId.equals(record.getSystemId());
				}
			};
			List<IncidentRecord> incidentRecords = getIncidentRecords(NotCancelable.getInstance(), matchesIncident);
			if (incidentRecords != null && !incidentRecords.isEmpty()) {
				return incidentRecords.get(0);
			}
			return null;
		}
	}

	@Override
	public ThresholdBeanSequenceProviderInterface getThresholdBeanSequenceProvider() {
		// Reads thresholds for the given identifiers with a matcher that accepts every stored
		// entry.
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

		// getBaselineViolation returns null for any measure; only charting measurements are
		// provided.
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
					// Measurements within the timeframe's start and end, grouped by measure; a
					// null or empty result gives an empty map.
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
							// Regroups by test result type, then by measure: two measurements of
							// one measure with types A and B land in two inner maps.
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
					// Read errors are logged and give an empty map.
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "unable to retrieve baseline charting measurements by test method", e);
					}
				}

				return Collections.emptyMap();
			}
		};
	}

	/**
	 * Scans the pool backward in batches of 512 and returns the first match's record, which is the
	 * last matching one in file order; null when none matches.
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
		// Created on the first call and kept in mp for later calls.
		return (mp != null) ? mp : (mp = new SessionMeasureProvider());
	}

	/**
	 * Any IOException while reading the API string map gives an empty list.
	 */
	public Collection<String> loadApiCollection() throws SerializationException {
		ensureNotClosed();
		try {
			Collection<String> list = new ArrayList<>();
			ApiStringMap map = primitiveResolver.resolveApiStringMap(ApiStringMap.class);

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
		// This reader is its own percentiles provider.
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

		// A path from another session fails, compared ignoring case; this check comes before the
		// closed check.
		if(pathId.getSessionId() != null && !pathId.getSessionId().equalsIgnoreCase(this.sessionReference.getUniqueSessionId())) {
			throw new IllegalArgumentException("Unable to read path (agentId: " + CommonFormatter.getAgentId(pathId.getAgentId()) + ", tagId: " + pathId.getTagId()
					+ " from session " + pathId.getSessionId() + " from current session " + this.sessionReference);
		}

		ensureNotClosed();
		if(pathId.isPathDisposedBeforeStorage()) {
			return null;
		}
		
		// Without a file path id the agent and tag search is used, which here also returns RIA
		// paths.
		if(pathId.getFilePathId() <= 0) {
			return findPathMetaIndexByAgentAndTag(pathId.getAgentId(), pathId.getTagId(), true);
		}

		PathMetaIndexInfo1 matchedInfo = loadPathMetaIndexInfo(pathId.getFilePathId());
		// The entry at the file path id must carry the same agent and tag ids; otherwise null.
		if(matchedInfo.getTagId() == pathId.getTagId() && pathId.getAgentId() == matchedInfo.getAgentId()) {
			return matchedInfo;	
		}

		return null;
	}

	@Override
	public VisitInterface readVisit(VisitIdentifier visitIdentifier) throws IOException {
		ensureNotClosed();

		// Visits of other sessions are rejected; a null reference is taken as this session.
		if(visitIdentifier.getSessionReference() != null && !visitIdentifier.getSessionReference().equals(this.sessionReference)) {
			throw new IOException("Unable to read visit from session " + visitIdentifier.getSessionReference() + " from current session " + this.sessionReference);
		}

		// A position of 0 or below cannot be read and fails with an IOException.
		if(visitIdentifier.getFilePos() <= 0) {
			throw new IOException("reading visit with not specified file position not supported, session: " + this.sessionReference);
		}

		return primitiveResolver.resolveVisit(visitIdentifier.getFilePos());
	}

    /**
     * Reads the visit an index entry points to; a null index gives null and offsets of 0 or below
     * fail.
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

	public List<UniqueMeasureIdentifierInterface> readAvailableMeasures() {
		// Builds the measure list from the files directly, not through the data cache.
		return ((SessionMeasureProvider)getMeasureProvider()).loadAvailableMeasures();
	}

	/**
	 * Builds the session's measure list from the configured subscription and the measure pool, and
	 * answers measure queries from the list the data cache returns for this reader.
	 */
	private class SessionMeasureProvider implements MeasureProvider {

		@Override
		public List<UniqueMeasureIdentifierInterface> getAvailableMeasures() {
			// Served by the data cache for this reader.
			return dataCache.getAvailableMeasures(SessionFileReader.this);
		}

		@Override
		public List<UniqueMeasureIdentifierInterface> getMeasures(Predicate<UniqueMeasureIdentifierInterface> measuresFilter) {
			return getAvailableMeasures();
		}

		public List<UniqueMeasureIdentifierInterface> loadAvailableMeasures() {
			// LinkedHashSet drops duplicates and keeps insertion order: configured measures first,
			// then those from the file.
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
				// Config read errors are logged; the file's measures are still added, but without
				// rate support copied.
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e1.toString(), e1);
				}
			}

			try {
				Collection<MeasureReferenceInterface> entries = (Collection<MeasureReferenceInterface>) (Collection) poolManager.getOrCreateMeasurePool(readingStats).resolveAll();

				for(MeasureReferenceInterface fileMeasureRef : entries) {
					if(cfgSubscription != null) {
						// Dynamic measures are matched to their configured parent: a reference is
						// built with the parent key id as both key and parent key, plus the metric
						// group and metric key ids.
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
					// Every file measure is added, whether or not a configured match was found.
					availableMeasures.add(new UniqueMeasureIdentifier(SessionFileReader.this.sessionInfo.getSessionReference().getUniqueSessionId(), fileMeasureRef));
				}

			} catch (IOException e) {
				logger.log(Level.WARNING, "Unable to resolve measure's from file session", e);
			}

			return new ArrayList<>(availableMeasures);
		}

		/**
		 * Copies rate support from the configured metric to the file measure's metric; nothing
		 * changes when either side lacks a measure or metric, and a missing configured metric is
		 * logged.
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

		@Override
		public UniqueMeasureIdentifierInterface getMeasure(
				LightweightUniqueMeasureIdentifier measureIdentifier) {
			// Linear search over the available measures; the first one the identifier represents
			// wins.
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
			// Rate measures are answered with matches of their dividend and divisor children;
			// other measures with their own dynamic children.
			if(measure != null && isRateMeasure(measure)){
				final String systemId = measure.getSystemId();
				scanResult = findRateMatches(getRateMeasure(measure), systemId);
			} else {
				scanResult = findDynamicChildren(measure);
			}
			return (List<UniqueMeasureIdentifierInterface>) scanResult;
		}

		@Override
		public Set<UniqueMeasureIdentifierInterface> getViolationUmisForTransactionUmis(Collection<UniqueMeasureIdentifierInterface> transactionUmis,
				LocationIndependentTimeframe timeframe) {
			Set<UniqueMeasureIdentifierInterface> resultSet = new HashSet<UniqueMeasureIdentifierInterface>();
			Iterator<UniqueMeasureIdentifierInterface> iter = transactionUmis.iterator();
			while (iter.hasNext()) {
				UniqueMeasureIdentifierInterface umi = iter.next();
				// Only transaction measures contribute; each adds the available violation measures
				// its matcher accepts.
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
					// Transaction measures whose data object is missing are skipped.
					if (transactionMeasureRef.getMeasureType() == MeasureType.TransactionMeasure) {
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
			// Parents whose child list is null are left out of the map.
			for (UniqueMeasureIdentifierInterface parentUmi : dynParentUmis) {
				Collection<UniqueMeasureIdentifierInterface> dynChildren = getDynamicMeasuresForMeasure(parentUmi);
				if (dynChildren != null) {
					dynMeasures.put(parentUmi, dynChildren);
				}
			}
			return dynMeasures;
		}

		@Override
		public Set<UniqueMeasureIdentifierInterface> getApiMeasures(String systemProfile, APIMeasureType type) {
			List<UniqueMeasureIdentifierInterface> availableMeasures = getAvailableMeasures();

			Set<UniqueMeasureIdentifierInterface> matchingMeasures = new HashSet<UniqueMeasureIdentifierInterface>();
			// Kept: same system id, an API measure, not dynamic, and of the requested API type.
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

		private List<UniqueMeasureIdentifierInterface> filterAvailableMeasures(Predicate<UniqueMeasureIdentifierInterface> filter) {
			List<UniqueMeasureIdentifierInterface> result = new ArrayList<UniqueMeasureIdentifierInterface>();
			// Reads the list under the reader's lock; addIfMatching skips null entries and a null
			// filter accepts all.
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
			// Dividend and divisor references become identifiers under the given system id.
			UniqueMeasureIdentifier dividendUmi = new UniqueMeasureIdentifier(systemId, dividend);
			MeasureReference divisor = rateMeasure.getDivisor();
			assert divisor != null : "divisor must not be null for rate measure: " + rateMeasure;
			UniqueMeasureIdentifier divisorUmi = new UniqueMeasureIdentifier(systemId, divisor);

			List<UniqueMeasureIdentifierInterface> availableDividendMeasures = findDynamicChildren(dividendUmi);
			List<UniqueMeasureIdentifierInterface> availableDivisorMeasures = findDynamicChildren(divisorUmi);

			List<UniqueMeasureIdentifierInterface> resultMeasures = new ArrayList<UniqueMeasureIdentifierInterface>();
			for (UniqueMeasureIdentifierInterface availableDividendMeasure : availableDividendMeasures) {
				// For each dynamic child of the dividend, the match found among the divisor's
				// children is added when there is one.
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
				// A measure is a child of parentUmi when its created parent equals it and its
				// reference is dynamic.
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

	/**
	 * Gets the ApiStringMap from the session. This map is used to translate the ApiStringIds in the session with real
	 * Strings.
	 */
	public ApiStringMap getApiStringMap() {
		// IOExceptions are logged as warnings and give null instead of a map.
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
		// Runs only on open readers and only with the session reader debug flag on.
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
		DecimalFormat df = new DecimalFormat();
		df.setGroupingSize(3);
		df.setGroupingUsed(false);
		// Main file counters are reset after reading, so each call reports bytes read since the
		// previous one.
		SessionReadingStats mainFileStats = byteBufferManager.getReadingStats();
		if (mainFileStats != null) {
			long mainBytes = mainFileStats.getBytesRead();
			long mainReadingTimeMs = mainFileStats.getChannelReadTime();
			mainFileStats.reset();
			// Throughput is computed only above 100 ms: 52,428,800 bytes in 2,000 ms give 50 MB /
			// 2 s = 25.00 MB/s, and shorter reads show 0.00.
			if (mainReadingTimeMs > 100) {
				megaBytesRead = ((double) mainBytes / 1024d / 1024d) / ((double) mainReadingTimeMs / 1000d);
			}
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

		// Pools are listed sorted by file name; each used buffer manager gets its own line with
		// the pool's cache hits and misses.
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
		return new SourceGroupResolverInterface() {
			@Override
			public DisplaySourceInfo getMonitorDetails(String scheduleID, String breadCrumbsMonitorID, String target) {
				// The passed target is actually the host
				String monitorName = "NO_NAME_FOUND";
				try {
					ensureNotClosed();
					// Schedules are matched by key id against breadCrumbsMonitorID; a match
					// without config or monitor parameters yields null.
					Iterator<?> scheduleIter = getApplicationConfig().getTaskScheduleContainer().iterator();

					while (scheduleIter.hasNext()) {
						TaskScheduleReference ref = (TaskScheduleReference) scheduleIter.next();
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
							monitorName = id;

							// The host comes from the plugin's host property, else from the
							// schedule's target.
							String host = resolveHostName(mpsc, config);

							sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost, host);
							sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails, monitorName);
							return sourceInfo;
						}
					}

					// No matching schedule: master monitor configs are tried, with the given
					// target reported as host.
					MasterMonitorConfigReference masterConfig = getApplicationConfig().getMasterMonitorConfigs().get(breadCrumbsMonitorID);
					if (masterConfig != null) {
						DisplaySourceInfo sourceInfo = new DisplaySourceInfo();
						sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails, masterConfig.getKeyId());
						sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost, target);
						return sourceInfo;
					}
				} catch (IOException e) {
					// Read errors are logged and give null.
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, e.toString(), e);
						logger.fine(ExceptionHelper.stackTraceToString(e));
					}
				}
				return null;
			}

			@Override
			public AgentGroupReference getAgentGroupReference(String agentName, String agentIP, String serverName) {
				try {
					ApplicationConfig appSession = getApplicationConfig();
					Iterator<?> iterAgentGroupRef = appSession.getAgentGroups().iterator();

					while (iterAgentGroupRef.hasNext()) {
						AgentGroupReference agentGroupRef = (AgentGroupReference) iterAgentGroupRef.next();
						AgentGroupConfig agentGroup = agentGroupRef.getDataObjectReadOnly();
						if (agentGroup == null) {
							continue;
						}
						// The first group matching on instance name, with or without host, wins;
						// otherwise ALL_AGENT_GROUPS is returned, also after read errors.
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
						AgentGroupConfig agentGroup = agentGroupRef.getDataObjectReadOnly();
						if (agentGroup == null) {
							continue;
						}
						// Collects every group whose host matcher accepts agentIP; read errors
						// leave the set as far as filled.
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

	private String resolveHostName(MonitorPluginScheduleConfig mpsc, TaskSchedule<?, ?> config) {
		String host = null;
		Collection<?> pluginPropertyCfgs = (Collection<?>) mpsc.getPluginConfig().getPluginPropertyConfigs();
		for (Object cfg : pluginPropertyCfgs) {
			PluginPropertyInstanceConfig pluginPropertyCfg = (PluginPropertyInstanceConfig) cfg;

			// The first property with type id host is used; later ones are ignored.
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

	@Override
	public IncidentRuleProvider getIncidentRuleProvider() throws SerializationException {
		ensureNotClosed();
		// Answers with this reader's application config for any session reference; read errors are
		// logged and give null.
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

	@Override
	public void preAnalyze(final PreAnalysisRequest request, final PreAnalysisResult result, SessionBasedPurePathMetadataDataProvider metadataProvider, SessionFileReaderProvider readerProvider, MemoryCheckerInterface memoryChecker, SessionAnalysisContext ctx) throws SerializationException {
		ensureNotClosed();
		// Without a metadata provider this reader serves as its own.
		metadataProvider = metadataProvider == null ? this : metadataProvider;
		final DefaultExecPathSelector filter = request.getFilter();
		// The filter is cloned deeply for the matcher and skip handler; the original is still used
		// for the DcRum check and the adapted counts.
		final DefaultExecPathSelector filterClone = filter.deepClone();
		final PathAnalysisSkipHandler skipHandler = new PathAnalysisSkipHandler(filterClone.getPathAnalysisRate(), filterClone.getMode()
				.isSpecificPathSelection());
		final ExecPathSelectorMatcher execPathSelectorMatcher = new ExecPathSelectorMatcher(filterClone, metadataProvider);
		final ProgressIterable iterable = PurePathBasedAnalyzerIndexIterableFactory.createMatchingPathMetaIndexIterable(PoolFileReader.Direction.FORWARD,
				execPathSelectorMatcher, readerProvider, this, skipHandler, ctx, -1, -1);
		boolean abortScan = false;
		boolean doMultiplicationDueMemory = false;
		final boolean containsDCRUMPaths = filter.getDcRumMatcher() != null;
		int progress = 0;
		final Iterator iter = iterable.iterator();
		while (iter.hasNext()) {
			progress++;
			request.setTimeOfFirstMatch();
			// With a DcRum matcher the time limit is ignored and the scan runs to the end unless
			// memory runs out.
			if (request.timeLimitReached() && !containsDCRUMPaths) {
				abortScan = true;
				break;
			}
			// Memory is checked every 4096 entries (0x1000), and only when a checker is given.
			if (memoryChecker != null && progress % 0x1000 == 0) {
				if (!memoryChecker.isMemoryAvailable()) {
					doMultiplicationDueMemory = true;
					break;
				}
			}
			// Only advancing matters here; the path counts are read from the matcher afterwards.
			iter.next();
		}
		try {
			// DcRum scans report the matcher's counts with the adapted session path count as
			// total.
			if (containsDCRUMPaths) {
				result.addMatchingPathCount(execPathSelectorMatcher.getMatchingPathCount());
				result.addTotalPathCount(SessionUtils.calculateAdaptedPurePathCount(sessionInfo, filter, resolvePurePathCount()));
				result.addVisitedPathCount(execPathSelectorMatcher.getTotalPathCount());
				return;
			}
			if (abortScan || doMultiplicationDueMemory) {
				final int sessionScanPathCount = resolvePurePathCount();
				// The result is extrapolated only when paths were seen; with none seen it falls
				// through to the plain counts.
				if (execPathSelectorMatcher.getTotalPathCount() > 0) {
					// the scan was aborted: extrapolate from what has been seen so far,
					// based on the adapted session PurePath count
					final long adaptedSessionScanPathCount = SessionUtils.calculateAdaptedPurePathCount(sessionInfo, filter, sessionScanPathCount);
					// Example: 10,000 adapted paths and 2,000 seen give a factor of 5.0, so 300
					// matches become 1,500.
					final double multiplicationFactor = adaptedSessionScanPathCount / (double) execPathSelectorMatcher.getTotalPathCount();
					result.addMatchingPathCount((long) (execPathSelectorMatcher.getMatchingPathCount() * multiplicationFactor));
					result.addTotalPathCount(adaptedSessionScanPathCount);
					result.addVisitedPathCount(execPathSelectorMatcher.getTotalPathCount());
					if (debugPreAnalysis.getValue()) {
						if (abortScan) {
							logger6.info("Time limit reached during pre-analysis!");
						} else {
							logger6.info("Memory limit reached during pre-analysis!");
							assert doMultiplicationDueMemory;
						}
						logger6.info("  Multiplication factor = " + multiplicationFactor);
						logger6.info("  Total session PP count = " + sessionScanPathCount);
						logger6.info("  Adapted session PP count = " + adaptedSessionScanPathCount);
						logger6.info("  PP count from matcher (so far) = " + execPathSelectorMatcher.getTotalPathCount());
						logger6.info("  matching PP count from matcher (so far) = " + execPathSelectorMatcher.getMatchingPathCount());
					}
					return;
				}
			}
			// Full scan, or a cut scan with nothing seen: the matcher's counts are reported as
			// they are, with visited equal to total.
			result.addMatchingPathCount(execPathSelectorMatcher.getMatchingPathCount());
			result.addTotalPathCount(execPathSelectorMatcher.getTotalPathCount());
			result.addVisitedPathCount(execPathSelectorMatcher.getTotalPathCount());
			if (debugPreAnalysis.getValue()) {
				logger6.info("Pre-analysis read entire session");
				logger6.info("  PP count from matcher = " + execPathSelectorMatcher.getTotalPathCount());
				logger6.info("  matching PP count from matcher = " + execPathSelectorMatcher.getMatchingPathCount());
			}
		} finally {
			// Statistics print in finally, so with the debug flag on they appear on every exit
			// path.
			if (debugSessionReader.getValue()) {
				logger6.info("PreAnalysis Statistics:");
				printReadStatistics();
			}
		}
	}

	/**
	 * Uses the stored path count, or the path meta index entry count when it is negative;
	 * IOExceptions are wrapped.
	 */
	private int resolvePurePathCount() throws SerializationException {
		int purePathCount = sessionInfo.getPurePathCount();
		if (purePathCount < 0) {
			try {
				purePathCount = pathCount();
			} catch (SerializationException sEx) {
				throw sEx;
			} catch (final IOException e) {
				throw new SerializationException(e);
			}
		}
		return purePathCount;
	}

	/**
	 * Looks up the specified PathIdentifiers in the session paths and returns the corresponding VisitIds (if the path belongs to a visit) 
	 * @param pathIds the collection PathIdentifiers to look up
	 * @return a set with the visit ids of the visits that belong to one of the specified paths
	 * @throws IOException 
	 */
	@Override
	public Set<Long> getVisitIdsOfPathIdentifiers(final Collection<PathIdentifier> pathIds) throws IOException {
		// Null or empty input gives an empty set.
		if (pathIds == null || pathIds.isEmpty()) {
			return Collections.emptySet();
		}
		assert this.getSessionVersion().getMajor() == 1 && this.getSessionVersion().getMinor() <= 15 : "getVisitIdsOfPathIdentifiers should not be called for sessions >= 42, if this happens for a TestAutomation Dashlet, contact JaneDoe";
		final Set<Long> visitIds = new HashSet<>(pathIds.size());
		for (PathIdentifier id : pathIds) {
			final PathMetaIndexInfo1 pathMetaInfo = findExecPathMetaInfo(id);
			if (pathMetaInfo == null) {
				continue;
			}
			long visitId = 0;
			// End-user paths carry their own visit id; other paths take the one of their uplink
			// path, if that is found.
			if (pathMetaInfo.isEndUserPath()) {
				visitId = pathMetaInfo.getVisitId();
			} else if (pathMetaInfo.hasUplink()) {

				final PathMetaIndexInfo1 uplinkPathInfo = findExecPathMetaInfo(pathMetaInfo.getUplinkPathIdentifier());
				if (uplinkPathInfo != null) {
					visitId = uplinkPathInfo.getVisitId();
				}
			}

			// Only positive visit ids are collected; duplicates collapse in the set.
			if (visitId > 0) {
				visitIds.add(visitId);
			}

		}
		return visitIds;
	}

	@Override
	public void notifyAccess() {

	}

	@Override
	public Version getSessionVersion() {
		// Built from the session info's major and minor versions, with the other two parts 0.
		return new Version(sessionInfo.getSessionMajorVersion(), sessionInfo.getSessionMinorVersion(), 0, 0);
	}

	FileSessionPrimitiveResolverInterface getResolver() {
		return primitiveResolver;
	}

	@Override
	public Collection<BusinessTransactionData> readVisitRelatedPurePathBtData(final VisitMetadataProvider metadataProvider)
			throws IOException {
		ensureNotClosed();
		// Only the positions recorded for this session are read; a missing entry or empty set
		// gives an empty list.
		final VisitMetadataProvider.SingleSessionVisitStorageLocations singleSessionVisitStorageLocations = metadataProvider
				.getVisitRelatedBtDataStoragePosition().get(getSessionReference());
		if (singleSessionVisitStorageLocations == null) {
			return Collections.emptyList();
		}

		TLongHashSet locations = singleSessionVisitStorageLocations.getServerSidePathBtPositions();
		if (locations == null || locations.size() == 0) {
			return Collections.emptyList();
		}

		return readBusinessTransactionData(locations);
	}

	/**
	 * Equal entries from different positions collapse into one in the set; invalid references add
	 * nothing.
	 */
	public Collection<BusinessTransactionData> readBusinessTransactionData(final TLongHashSet locations) throws IOException {
		ensureNotClosed();
		final Set<BusinessTransactionData> data = new HashSet<>();
		for (final TLongIterator iter = locations.iterator(); iter.hasNext();) {
			final long position = iter.next();
			final List<BusinessTransactionData> list = getResolver().resolveBusinessTransactionData(position);
			if (list != null) data.addAll(list);
		}
		return data;
	}

	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionData(final ExecPathMetaInfo pathInfo) throws SerializationException {
		assert this.getSessionReference().equals(pathInfo.getSessionReference()) : "the path " + pathInfo + " is not from this session " + this.getSessionReference();
		assert !pathInfo.hasUplink() || pathInfo.getUplinkPathIdentifier() != null : "A PurePath that has an uplink has to have an uplink PathIdentifier";
		// Looks up the uplink path's business transactions in this session.
		return findBusinessTransactions(pathInfo.getUplinkPathIdentifier());
	}

	List<BusinessTransactionData> findBusinessTransactions(final PathIdentifier btPathId) throws SerializationException {
		ensureNotClosed();
		try {
			if (btPathId != null) {
				// Only uplinks stored in this session are looked up; others, a null id or an
				// unknown path give an empty list.
				if (this.getSessionReference().equals(btPathId.createStoredSessionReference())) {
					final PathMetaIndexInfo1 metaInfo = findExecPathMetaInfo(btPathId);
					if (metaInfo != null) {
						return metaInfo.getBusinessTransactions();
					}
				}
			}
		} catch (SerializationException sEx) {
			throw sEx;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
		return Collections.emptyList();
	}

	@Override
	public List<BusinessTransactionData> readUplinkBusinessTransactionDataFromVisits(final ExecPathMetaInfo pathInfo) throws SerializationException {
		assert this.getSessionReference().equals(pathInfo.getSessionReference()) : "the path " + pathInfo + " is not from this session " + this.getSessionReference();
		assert !pathInfo.hasUplink() || pathInfo.getUplinkPathIdentifier() != null : "A PurePath that has an uplink has to have an uplink PathIdentifier";
		return findVisitBusinessTransactions(pathInfo.getUplinkPathIdentifier());
	}

	List<BusinessTransactionData> findVisitBusinessTransactions(final PathIdentifier btPathId) throws SerializationException {
		ensureNotClosed();
		try {
			if (btPathId != null) {
				// Reads the uplink path's visit meta index and returns its business transaction
				// data; any missing step gives an empty list.
				final PathMetaIndexInfo1 metaInfo = findExecPathMetaInfo(btPathId);
				if (metaInfo != null) {
					final VisitMetaIndex visitMetaIndex = metaInfo.getVisitMetaIndex();
					if (visitMetaIndex != null) {
						return visitMetaIndex.getVisitBusinessTransactionData();
					}
				}
			}
		} catch (SerializationException sEx) {
			throw sEx;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
		return Collections.emptyList();
	}

	@Override
	public Collection<BusinessTransactionData> readDownlinkBusinessTransactionData(final ExecPathMetaInfo pathInfo) throws SerializationException {
		assert this.getSessionReference().equals(pathInfo.getSessionReference()) : "the path " + pathInfo + " is not from this session " + this.getSessionReference();
		return findDownlinkBusinessTransactions(pathInfo.getLinkedPaths());
	}

	Collection<BusinessTransactionData> findDownlinkBusinessTransactions(final List<PathIdentifier> downPathIds) throws SerializationException {
		ensureNotClosed();
		try {
			final List<BusinessTransactionData> bts = New.ArrayList();
			// Business transactions of each linked path found are concatenated; paths not found
			// are skipped.
			for (final PathIdentifier pathId : downPathIds) {
				final PathMetaIndexInfo1 pathMetaInfo = findExecPathMetaInfo(pathId);
				if (pathMetaInfo != null) {
					bts.addAll(pathMetaInfo.getBusinessTransactions());
				}
			}
			return bts;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
	}

	@Override
	public Collection<TierKey> readUplinkInvolvedTiers(final ExecPathMetaInfo pathInfo) throws SerializationException {
		return findInvolvedTiers(pathInfo.getUplinkPathIdentifier());
	}

	Collection<TierKey> findInvolvedTiers(final PathIdentifier uplinkPathId) throws SerializationException {
		ensureNotClosed();
		try {
			// Tier keys of the uplink path; a missing id, path or tier list gives an empty list.
			if (uplinkPathId != null) {
				final PathMetaIndexInfo1 pathMetaInfo = findExecPathMetaInfo(uplinkPathId);
				if (pathMetaInfo != null) {
					final InvolvedTiers tiers = pathMetaInfo.getInvolvedTiers();
					if (tiers != null) {
						return tiers.getTiers();
					}
				}
			}
		} catch (final SerializationException sEx) {
			throw sEx;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
		return Collections.emptyList();
	}

	@Override
	public Collection<TierKey> readDownlinkInvolvedTiers(final ExecPathMetaInfo pathInfo) throws SerializationException {
		return findInvolvedTiersOfPaths(pathInfo.getLinkedPaths());
	}

	Collection<TierKey> findInvolvedTiersOfPaths(final List<PathIdentifier> downPathIds) throws SerializationException {
		ensureNotClosed();
		try {
			final List<TierKey> tierKeys = New.ArrayList();
			// Tier keys of all linked paths found, concatenated in list order; duplicates are
			// kept.
			for (final PathIdentifier pathId : downPathIds) {
				final PathMetaIndexInfo1 pathMetaInfo = findExecPathMetaInfo(pathId);
				if (pathMetaInfo != null) {
					final InvolvedTiers tiers = pathMetaInfo.getInvolvedTiers();
					if (tiers != null) {
						tierKeys.addAll(tiers.getTiers());
					}
				}
			}
			return tierKeys;
		} catch (final SerializationException sE) {
			throw sE;
		} catch (final IOException ioEx) {
			throw new SerializationException(ioEx);
		}
	}

	public PoolFileReader.Direction getCurrentReadDirection() {
		return readDirection;
	}

	public final StackTraceElement[] getConstructingStack() {
		return constructingStack;
	}

	public final long getConstructingTimestamp() {
		return constructingTimestamp;
	}

	@Override
	public SessionFileContinuousIntegrationProvider getCIFrontendProvider() throws SerializationException {
		// Created once per reader under ciProviderLock and reused afterwards.
		synchronized (ciProviderLock) {
			if (ciFrontendProvider == null) {
				ciFrontendProvider = new SessionFileContinuousIntegrationProvider(this);
			}
			return ciFrontendProvider;
		}
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences(List<UniqueMeasureIdentifierInterface> mids, long from, long to, ChartResolution resolution) {
		// Sessions of version 1.20 or lower give an empty map.
		if (sessionHeader.sessionMajorVersion <= 1 && sessionHeader.sessionMinorVersion <= 20) {
			return Collections.emptyMap();
		}
		// A failed read of the stored sequences also gives an empty map.
		Map<UniqueMeasureIdentifierInterface, PercentilesSequence> theSequences = getPercentilesSequences();
		if (theSequences == null) {
			return Collections.emptyMap();
		} else {
			Map<UniqueMeasureIdentifierInterface, PercentilesSequence> res = new HashMap<UniqueMeasureIdentifierInterface, PercentilesSequence>();
			for (UniqueMeasureIdentifierInterface id : mids) {
				PercentilesSequence seq = theSequences.get(id);
				PercentilesSequence filteredSeq = new PercentilesSequence();
				// Keeps percentiles with from <= timestamp <= to: from 100 and to 200 keep 100,
				// 150 and 200 but not 250.
				if (seq != null && !seq.isEmpty()) {
					for (Percentiles p : seq.getAsList()) {
						if (p.getTimestamp() >= from && p.getTimestamp() <= to) {
							filteredSeq.add(p);
						}
					}
				}
				// Each requested id gets an entry, possibly an empty sequence.
				res.put(id, filteredSeq);
			}
			return res;
		}
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getLatestPercentiles(List<UniqueMeasureIdentifierInterface> ids) {
		if (sessionHeader.sessionMajorVersion <= 1 && sessionHeader.sessionMinorVersion <= 20) {
			return Collections.emptyMap();
		}
		// Returns the stored sequences as read, or null if reading failed.
		return getPercentilesSequences();
	}

	@Override
	public SessionMetaDataInterface.StoredSessionType getStoredSessionType() {
		return SessionMetaDataInterface.StoredSessionType.purepath;
	}
	
}

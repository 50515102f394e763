package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.common.debugflag.DebugFlag;
import com.dynatrace.diagnostics.common.debugflag.DebugFlagUtils;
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
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.AgentArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.IntegerArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.LongArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.ThreadArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaMethodResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MethodRef;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitReferencePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionFileException;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.BufferDispenserManagerWrapper;
import com.dynatrace.diagnostics.core.threshold.AssignedThresholdBean;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Use this class to retrieve data from session directories. It offers access to PurePaths, pools and buffers stored
 * in the given session directory.
 */
public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo>
    implements PercentilesProvider, SessionBasedPurePathMetadataDataProvider,
    PurePathSessionReaderInterface, VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable {

  static Logger logger = Logger.getLogger(SessionFileReader.class.getName());

  // logs the creation of session readers
  private static final DebugFlag debugSessionReader = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReader", false);
  // captures the constructing stack trace of each reader
  public static final DebugFlag DEBUG_SESSION_READER_CLOSE = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReaderClose", false);

  private static final DebugFlag useTimeSeriesIndex = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filestore.useTimeSeriesIndex", true);

  static final int BUFFER_SIZE = 128;
  /**
   * 4*1024*1024 = 4,194,304 bytes.
   */
  static final int MAX_BUFFER_BYTES = 4*1024*1024;
  static final int MAX_RETRIES = 3;
  static final int MAX_ENTRY_COUNT = 1024;


  private PathEntryFactory _pathEntryFactory;

  /**
   * Offset and count copied from one TimeSeriesIndexEntry, both held as int. Several pairs can
   * share one hash code key in the cache below.
   */
  private class TimeSeriesIndexOffsetPair {
    public int offset;
    public int count;

    public TimeSeriesIndexOffsetPair(int offset, int count) {
      this.offset = offset;
      this.count = count;
    }
    
  }

  // time series index offsets per session directory, grouped by measure hash code
  private static Map<File, Map<Integer, List<TimeSeriesIndexOffsetPair>>> timeSeriesIndexCache = new MaxSizeHashMap<File,Map<Integer, List<TimeSeriesIndexOffsetPair>>>(DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.maxNrTimeSeriesIndices", 1).getValue());

  /**
   * 1024*1024 = 1,048,576 bytes. Not final, so it can be changed at runtime.
   */
  static int DEFAULT_READ_BUFFER_SIZE = 1024*1024;

  static final int DEFAULT_BATCH_SIZE = 128;

  private final FileSessionPrimitiveResolverInterface primitiveResolver = new Resolvers();
  private AbstractRandomAccessByteBufferManager byteBufferManager;
  private ReadableBufferManager readableBufferManager;
  private PurePathSessionInfo sessionInfo;
  private final File sessionDir;
  private volatile BaseSessionFileReaderInterface.ReaderState readerState = BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED;

  private final ArrayList<Disposable> disposables = new ArrayList<Disposable>(); 
  private final Set<PoolFileReader<?, ?>> openPoolReaders = new HashSet<PoolFileReader<?, ?>>();
  private RulesetProvider rulesetProvider;
  private final VisitStore visitStore;

  private boolean closed = false;

  protected final FixedSizePoolFileReaderProvider<PathMetaIndexInfo1, Integer> pathMetaIndexPoolProvider;
  protected final FixedSizePoolFileReaderProvider<DcRumIndex, Integer> dcRumMetaIndexPoolProvider;
  protected final PoolFileReaderProvider<DimensionDataInterface, Long> dcRumDimensionDataPoolProvider;
  protected final FixedSizePoolFileReaderProvider<AssignedStatisticalRecord, Integer> timeSeriesRecordPoolProvider;
  protected final FixedSizePoolFileReaderProvider<TimeSeriesIndexEntry, Integer> timeSeriesIndexPoolProvider;
  protected final FixedSizePoolFileReaderProvider<AssignedThresholdBean, Integer> thresholdPoolProvider;
  protected final FixedSizePoolFileReaderProvider<MetricReferenceInterface, Integer> metricPoolProvider;
  protected final FixedSizePoolFileReaderProvider<VisitEntry, Integer> visitsPoolProvider;
  private final FixedSizePoolFileReaderProvider<VisitMetaIndex, Integer> visitMetaIndexPoolProvider;
  protected final FixedSizePoolFileReaderProvider<List<UMITimeSeriesInstance>, Long> timeSeriesDataPoolProvider;
  protected final FixedSizePoolFileReaderProvider<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> percentilesSequencesPoolProvider ;
  protected final FixedSizePoolFileReaderProvider<CasUemDimensionDataInterface, Integer> casDataPoolProvider;

  protected final PoolFileReaderManager poolManager;

  private final PoolFileReader<TestOverviewRecord, Long> testOverviewPool;
  private final PoolFileReader<TestMeasureRecord, Long> testMeasurePool;
  private final PoolFileReader<IncidentRecord, Integer> incidentPool;
  protected final ConstantResolverInterface<MetaMethod, MethodRef> methodResolver;
  protected final ConstantResolverInterface<HashableLongArray, Long> longArrayResolver;
  protected final ConstantResolverInterface<HashableIntegerArray, Long> integerArrayResolver;
  protected final ConstantResolverInterface<ServerAgentRecord[], Long> agentRecordArrayResolver;
  protected final ConstantResolverInterface<ThreadRecord[], Long> threadRecordArrayResolver;
  protected final PoolFileReader<InvolvedTiers, Long> involvedTiersPool;
  protected final PoolFileReader<TierKey, Integer> tierKeyPool;

  // pool holding the session meta infos
  protected PoolFileReader<PurePathSessionInfo,Long> metaSessionPool;

  /**
   * Simple data cache of this session; created from the session reference when none is passed in.
   */
  private final PurePathSessionSimpleDataCache dataCache;

  private volatile long closeStartTime = -1;

  private volatile StackTraceElement[] constructingStack = null;
  private volatile long constructingTimestamp;

  private final SessionReadingStats readingStats;

  private final PurePathSessionSimpleDataCacheInvalidateListener cacheInvalidateListener; 
  private final boolean cacheEnabled;
  private final FileSessionReaderProvider sessionReaderProvider;

	public SessionFileReader(File sessionDirectory, VisitStore visitStore, RulesetProvider rulesetProvider2, PurePathSessionSimpleDataCache dataCache, SessionReadingStats agentRelatedMeasureId, PurePathSessionSimpleDataCacheInvalidateListener cacheInvalidateListener, @Nullable FileSessionReaderProvider sessionReaderProvider2) throws SerializationException {
    this.visitStore = visitStore;
    this.sessionDir = sessionDirectory;
    this.cacheInvalidateListener = cacheInvalidateListener;
    this.sessionReaderProvider = sessionReaderProvider2;
    this.readingStats = agentRelatedMeasureId;
    this.rulesetProvider = rulesetProvider2;

    this.closeStartTime = Thread.currentThread().getId();
    this.constructingTimestamp = System.currentTimeMillis();
    // Capturing the stack costs a full stack walk per reader, so it only happens with assertions
    // enabled or the close debug flag set.
    if ((getClass().desiredAssertionStatus()) || (DEBUG_SESSION_READER_CLOSE.getValue())) {
      this.constructingStack = Thread.currentThread().getStackTrace();
    }

    try {      
      // A missing directory raises an IOException here, which line 317 wraps into a
      // SerializationException naming the directory.
      if (!sessionDirectory.isDirectory()) {
        throw new IOException("Directory " + sessionDirectory + " does not exist!");
      }
      this.initialize();
      // The cache is enabled only when the default visit reference pool file exists in the session
      // directory.
      this.cacheEnabled = hasDefaultFileName();
      
      // This has to come after initialize(), because a fresh cache is built from sessionInfo's
      // session reference.
      if (dataCache == null) {
        assert sessionInfo != null; // set during initialize()
        this.dataCache = new PurePathSessionSimpleDataCache(sessionInfo.getSessionReference(), this.cacheInvalidateListener);
      } else this.dataCache = dataCache;

        // The pool manager shares this reader's disposables list and open pool reader set.
        this.poolManager = new PoolFileReaderManager(sessionDirectory, primitiveResolver, disposables, openPoolReaders, closed, sessionInfo);
        
        // The providers below open their pools lazily, and each getReader() call checks first that
        // the reader is not closed.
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

        // Unlike the provider-backed pools, these five pools are requested at construction. Any
        // failure aborts the constructor.
        this.testOverviewPool = poolManager.getOrCreateTestOverviewRecordPool(agentRelatedMeasureId);
        this.testMeasurePool = poolManager.getOrCreateTestMeasureRecordPool(agentRelatedMeasureId);
        this.incidentPool = poolManager.getOrCreateIncidentPool(agentRelatedMeasureId);
        this.involvedTiersPool = poolManager.getOrCreateInvolvedTiersPool(agentRelatedMeasureId);
        this.tierKeyPool = poolManager.getOrCreateTierKeyPool(agentRelatedMeasureId);

        this.methodResolver = new MetaMethodResolver(primitiveResolver);
        this.agentRecordArrayResolver = new AgentArrayResolver(primitiveResolver);
        this.threadRecordArrayResolver = new ThreadArrayResolver(primitiveResolver);
      this.longArrayResolver = new LongArrayResolver(primitiveResolver);
      this.integerArrayResolver = new IntegerArrayResolver(primitiveResolver);
    } catch (SerializationException e) {
      // Passed on unchanged, so it is not wrapped a second time by the handler below.
      throw e;
    } catch (Exception e) {
      // Every other failure, including the IOException from line 193, becomes a
      // SerializationException carrying the directory.
      throw new SerializationException("Unable to create SessionFileReader for session at location: " + sessionDirectory, e);
    }
    
    if (debugSessionReader.getValue())
      logger.info("Created new session reader for session " + this.sessionDir + " (" + System.identityHashCode(this) + ")");
  }

  /**
   * Builds or returns the per-session map from measure hash code to index offsets. Returns an
   * empty map when the flag is off or the session has no time series index pool.
   */
  private Map<Integer, List<TimeSeriesIndexOffsetPair>> loadTimeSeriesIndexOffsets() {
    if (!useTimeSeriesIndex.getValue())
      return Collections.emptyMap();
    
    // This check runs outside the lock and passes no reading stats.
    if (poolManager.getOrCreateTimeSeriesIndexPool(null) == null)
      return Collections.emptyMap();

    synchronized (timeSeriesIndexCache) {
      Map<Integer, List<TimeSeriesIndexOffsetPair>> cachedIndexOffsets = timeSeriesIndexCache.get(sessionDir);
      // An empty cached map counts as a miss, so a session whose index holds no entries is
      // rescanned on every call.
      if (cachedIndexOffsets != null && !cachedIndexOffsets.isEmpty())
        return cachedIndexOffsets;

      Map<Integer, List<TimeSeriesIndexOffsetPair>> indexOffsets = new HashMap<Integer, List<TimeSeriesIndexOffsetPair>>();
      // Reads the index forward in batches of 512 through the provider, so every batch first
      // checks that the reader is not closed.
      Iterable<TimeSeriesIndexEntry> iterable = new FixedFileEntryIntOffsetIterable<TimeSeriesIndexEntry>(this, timeSeriesIndexPoolProvider, null, 512, PoolFileReader.Direction.FORWARD);
      String sessionId = this.sessionInfo.getSessionReference().getUniqueSessionId();
      for (TimeSeriesIndexEntry tsie : iterable) {
        UniqueMeasureIdentifierInterface umi = tsie.getUmi();
        // The system id is set to this session's unique id before hashCode() is taken, so the key
        // depends on that id.
        umi.setSystemId(sessionId);
        // Keys are hash codes, not identifiers. Distinct measures with equal hashes land in the
        // same list, and callers must tell them apart.
        List<TimeSeriesIndexOffsetPair> offsets = indexOffsets.get(umi.hashCode());
        if (offsets == null)
          offsets = new ArrayList<TimeSeriesIndexOffsetPair>(1);
        offsets.add(new TimeSeriesIndexOffsetPair(tsie.getOffset().intValue(), tsie.getCount().intValue()));
        indexOffsets.put(umi.hashCode(), offsets);
      }

      // Stores the map even when it is empty, but line 333 will not reuse an empty one.
      timeSeriesIndexCache.put(sessionDir, indexOffsets);      
      return indexOffsets;
    }
  }

  /**
   * Checks whether the default visit reference pool file exists in the session directory.
   */
  private boolean hasDefaultFileName() {
		// Only existence is checked. The file is not opened here.
		String name = VisitReferencePoolEntryFactory.getInstance().defaultFileName();
		return new File(sessionDir, name).exists();
	}

  private void initialize() throws IOException {
    // Runs only from UNINITIALIZED, so further calls do nothing once the state is INITIALIZED.
    if (readerState == BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED) {
      openSessionBufferManager(sessionDir);
        this._pathEntryFactory = PathEntryFactory.getInstance();
      metaSessionPool = createSessionMetaPoolFileReader(sessionDir,
            SessionFileEntryFactory.getInstance(), readingStats);
      // A null meta pool means the session has no metaSession.dtsf. This surfaces as
      // SessionFileException with reason SessionDoesNotExist.
      if (metaSessionPool == null) {
          throw new SessionFileException("can't find session-file 'metaSession.dtsf'", SessionFileException.Reason.SessionDoesNotExist);
        }
      this.readHeader();
      
      // Wraps the current byteBufferManager, so it has to be built after openSessionBufferManager.
      this.readableBufferManager = new ReadableBufferManager(new BufferDispenserManagerWrapper(this.byteBufferManager), closed);

        // The state is set last. If any earlier step throws, the reader stays UNINITIALIZED.
        readerState = BaseSessionFileReaderInterface.ReaderState.INITIALIZED;
    }
  }

  /**
   * Reopens the session buffers and rebuilds the readable buffer manager, if the reader is initialized.
   *
   * @throws IOException 
   */
  private void reinitializeBufferManager() throws IOException {
    // An uninitialized reader has no buffers to reopen. initialize() will open them when it runs.
    if (readerState == BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED) return;
    
    this.openSessionBufferManager(this.sessionDir);
    // The old readable buffer manager is replaced, not updated, so it has to be rebuilt after the
    // buffers are reopened.
    this.readableBufferManager = new ReadableBufferManager(new BufferDispenserManagerWrapper(this.byteBufferManager), closed);
  }
  
  /**
   * Reloads the API string map if the session has an API string index. An IOException is logged at
   * WARNING and not rethrown.
   */
  public void forceApiRefresh() {
    try {
      ensureNotClosed();
      // Sessions without an API string index return quietly. The index is looked up again on the
      // next line.
      if (poolManager.getOrCreateApiStringIndex(readingStats) == null) return;
      this.poolManager.getOrCreateApiStringIndex(readingStats).refreshApiStringMap();
    } catch (IOException ex) {
      logger.log(Level.WARNING, "exception while refreshing ApiMap",ex);
    }
  }

}

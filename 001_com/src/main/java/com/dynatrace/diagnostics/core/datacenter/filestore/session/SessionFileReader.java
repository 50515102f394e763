package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.common.debugflag.DebugFlag;
import com.dynatrace.diagnostics.common.debugflag.DebugFlagUtils;
import com.dynatrace.diagnostics.common.debugflag.IntegerDebugProperty;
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
import com.dynatrace.diagnostics.types.purepath.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.DimensionDataInterface;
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

/**
 * Reads one stored session from its directory. Lookups go through pool readers, constant resolvers
 * and the shared data cache, and most lookups are reported to readingStats.
 */
public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo>implements PercentilesProvider,
	SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface,
	VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable
{

	 // reusable identifier whose file position is set before each lookup
	 private static class LookupVisitIdentifier extends VisitIdentifier {
		public LookupVisitIdentifier() {
			// Only the file position matters for lookups, so every other constructor argument is a
			// placeholder that setFilePos never changes.
			super(0,null, 0, 0,0);
		}
		
		public void setFilePos(int filePos) {
			this.filePos = filePos;
		}
	 }
	
	 /**
	  * Uses the default LinkedHashMap constructor, so order is insertion order. A get does not
	  * refresh an entry, and the entry put first is the one evicted.
	  */
	 private static class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {
 
		private static final long serialVersionUID = 1L;
		private final int maxSize;
 
		public MaxSizeHashMap(int maxSize) {
			this.maxSize = maxSize;
		}
 
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// This runs after each put. Returning true drops the eldest entry, so the map never
			// holds more than maxSize entries. With maxSize 1, adding a second key evicts the
			// first.
			return size() > maxSize;
		}
	 }

	/**
	 * Being an inner class, each instance refers to the reader that created it. Lists of these
	 * kept in the static timeSeriesIndexCache therefore keep that reader reachable until the entry
	 * is evicted.
	 */
	private class TimeSeriesIndexOffsetPair {
		public int offset;
		public int count;

		public TimeSeriesIndexOffsetPair(int offset, int count) {
			this.offset = offset;
			this.count = count;
		}
	}

	static Logger logger = Logger.getLogger(SessionFileReader.class.getName());
	public static final DebugFlag DEBUG_SESSION_READER_CLOSE=DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReaderClose"
			, false);
	private static final  DebugFlag debugSessionReader = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionReader", false);
	private static final DebugFlag useTimeSeriesIndex = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filestore.useTimeSeriesIndex", true);
	private static final DebugFlag indexSearchCacheEnabledFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.sessionstorage.enabledIndexSearchCache", true);
	private static final IntegerDebugProperty maxEntrySizeForIndexSearch = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.sessionstorage.maxEntrySizeForIndexSearch", 5000000);
	
	public static final long MAX_CLOSING_WAIT_TIME = 60000;
	private static final DebugFlag debugPreAnalysis = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugPreAnalysis", false);
	/**
	 * Always prints two decimals and at least one integer digit. For example, 3.14159 becomes
	 * "3.14" and 0.5 becomes "0.50". DecimalFormat rounds half-even by default.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("########0.00");
	 
	static final int BUFFER_SIZE = 128;
	/**
	 * Computed in int arithmetic and then widened: 128 * 512 * 1024 = 67,108,864 bytes (64 MiB).
	 * This still fits in an int.
	 */
	static final long MAX_BUFFER_SIZE_BYTES = BUFFER_SIZE * 512 * 1024;
	/**
	 * 512 * 1024 * 8 = 4,194,304 bytes (4 MiB).
	 */
	static final int MAX_BUFFER_BYTES = 512 * 1024 * 8;
	
	static final int MAX_RETRIES = 3;
	static final int MAX_ENTRY_COUNT = 1024;
	
	private PathEntryFactory pathEntryFactory;
	private PoolFileEntryInterface<RootExecPathInfo, Long> rootExecPathPool;
	private PoolFileEntryInterface<ExecPathNodeInfo, Long> execPathNodePool;
	private PoolFileEntryInterface<ExecPathInfo, Long> execPathPool;
	private PoolFileEntryInterface<PathLinkInfo, Long> pathLinkPool;
	
	/**
	 * Static, so it is shared by every reader in the JVM and keyed by file. The size limit is read
	 * once at class load and defaults to 1, so a second file's index replaces the first.
	 */
	private static Map<File, Map<Integer, List<TimeSeriesIndexOffsetPair>>> timeSeriesIndexCache = 	new MaxSizeHashMap<File, Map<Integer, List<TimeSeriesIndexOffsetPair>>>(
																										DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.maxNrTimeSeriesIndices", 1).getValue());
	
	/**
	 * Mutable static. A change through setDefaultBufferSize applies to every reader in the JVM
	 * that reads the value afterwards, not only to one instance.
	 */
	static int DEFAULT_READ_BUFFER_SIZE=1024 * 1024;
	
	public static void setDefaultBufferSize(int defaultBufferSize)
	{
		DEFAULT_READ_BUFFER_SIZE=defaultBufferSize;
	}
	
	static final int DEFAULT_BATCH_SIZE=128;

	private final FileSessionPrimitiveResolverInterface primitiveResolver = new Resolvers();
	
	
	/**
	 * Routes every primitive lookup of a session to the matching pool in poolManager or to a
	 * constant resolver. Each pool call passes readingStats so the reads are counted for this
	 * reader.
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
			// UUIDs are kept as text in the ordinary string pool. A stored string that is not a
			// valid UUID makes UUID.fromString throw IllegalArgumentException.
			String uuidString = poolManager.<String>getOrCreateStringPool(readingStats).resolve(key);
			if (uuidString == null) {
				// no UUID stored for this session
				return ClientServerConstants.UNDEFINED_UUID;
			}
			return UUID.fromString (uuidString);
		}
		
		@SuppressWarnings("unchecked")
		public  <T> T resolveClass(Class<T> type, Long key) throws IOException {
			// Type checks like this run only with assertions enabled. Without them, a wrong type
			// surfaces later as a ClassCastException at the caller.
			assert type.equals(MetaClass.class);
			return (T) SessionFileReader.this.poolManager.getOrCreateClassPool(readingStats).resolve(key);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends Resolvable<OffsetType>, OffsetType> T resolveMethod(Class<T> type, OffsetType offset) throws IOException {
			assert type.equals(MetaMethod.class);
			// Among these resolvers, only the method resolver checks the closed state before
			// resolving.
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
			// Unlike the exact-class checks in the other resolvers, any subtype of
			// MeasureReferenceInterface is accepted here. The failure message carries the type
			// name.
			assert MeasureReferenceInterface.class.isAssignableFrom(type): type.getName();
			return (T) SessionFileReader.this.poolManager.getOrCreateMeasurePool(readingStats).resolve(key);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveApiStringMap(Class<T> type) throws IOException {
			assert type.equals(ApiStringMap.class);
			// No key is involved here. The whole map is taken from the API string index.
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
			// Returns the reader's field directly without any file access. It is null if
			// sessionInfo has not been set.
			return (T) SessionFileReader.this.sessionInfo;
		}

		@Override
		public StoredSessionReference getSessionReference() {
			return SessionFileReader.this.sessionReference;
		}

		@Override
		public RootExecPathInfo resolveRootExecPath(PathMetaIndexInfo1 metaIndexInfo, SessionReadingOptions options)
			throws IOException {
			return SessionFileReader.this.resolve(metaIndexInfo, options);
		}
	
		@Override
		public String resolveConfidentialString(Long key) throws IOException {
			// Confidential strings share the plain string pool. Nothing different is done to them
			// at this level.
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
			// The 4-byte length must be consumed before the payload. A zero length yields an empty
			// byte array, and a negative length makes the array allocation throw
			// NegativeArraySizeException.
			int len = bufferDispenser.nextBuffer(4).getInt();
			byte[] bytes = new byte[len];
			bufferDispenser.nextBuffer(len).get(bytes);
			return StringPoolFileEntry1.deserialize(bytes);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T resolveApplicationConfig(Class<T> type) throws IOException {
			assert type.equals(ApplicationConfig.class);
			return (T) getApplicationConfig();
		}
		
		@Override
		public File getBaseDirectory() {
			return sessionDir;
		}
		
		@Override
		public RulesetProvider resolveInstrumentationRulesetStorage() {
			// Built on the first call and kept in the outer field, so later calls return the same
			// provider.
			if(rulesetProvider != null) {
				return rulesetProvider;
			}
			// This local shadows the outer sessionDir field and is taken from the session info
			// instead.
			File sessionDir = resolveSessionInfo(PurePathSessionInfo.class).getDirectory();
			// Only the directory and an empty list are supplied. The sensors stored in the session
			// are loaded in the next step.
			InstrumentationGlobalRulesetStorage storage = new InstrumentationGlobalRulesetStorage(sessionDir, null, new ArrayList<>(0), null, null);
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
			Map<Integer, MethodApiMap> methodApiMaps = dataCache.getMethodApiMaps(SessionFileReader.this);
			// When the data cache has no API maps for this session, the result is null rather than
			// an exception. An unknown key also gives null.
			if(methodApiMaps == null) {
				return null;
			}
			return methodApiMaps.get(key);
	    }
	}

	private AbstractRandomAccessByteBufferManager byteBufferManager;
	private ReadableBufferManager readableBufferManager;
	private PurePathSessionInfo sessionInfo;
	private StoredSessionReference sessionReference;
	private final File sessionDir;
	/**
	 * Volatile so that state changes made by one thread are seen by others without holding the
	 * lock.
	 */
	private volatile BaseSessionFileReaderInterface.ReaderState readerState = BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED;
	private final ArrayList<Disposable> disposables = new ArrayList<Disposable>();
	private final Set<PoolFileReader<?, ?>> openPoolReaders = new HashSet<PoolFileReader<?, ?>>();
	private SessionHeader1 sessionHeader;

	private FileHeader fileHeader;
	private RulesetProvider rulesetProvider;
	private final Object lock = new Object();
	private final VisitStore visitStore;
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
	
	protected final PoolFileReaderManager poolManager;
	private PercentilesCenter percentilesCenter;
	private IncidentRecordProvider incidentRecordProvider;
	private final Object integrationLock = new Object();
	private SessionFileContinuousIntegrationProvider ciFrontendProvider;
	private final Object ciFrontendLock = new Object();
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

	
	protected PoolFileReader<PurePathSessionInfo, Long> metaSessionPool;

	private final PurePathSessionSimpleDataCache dataCache;

	private volatile boolean canceled;
	
	private volatile StackTraceElement[] closeStackTrace=null;
	private boolean closeAsserted=false;
	private volatile long closeStartTime=-1;
	private volatile StackTraceElement[] constructingStack=null;
	private volatile long constructingTimestamp;
	/**
	 * The close assertion stays on unless the property is exactly "true" (case-insensitive). Any
	 * other value parses as false and keeps it enabled.
	 */
	private final boolean waitForCloseAssertion= !Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.filestore.disableSessionReaderWaitForCloseAssertion","false"));
	
	private PoolFileReader.Direction readDirection=PoolFileReader.Direction.FORWARD;
	
	final AtomicLong accessCounter=new AtomicLong(0);
	
	private final SessionReadingStats readingStats;
	private final PurePathSessionSimpleDataCacheInvalidateListener cacheInvalidateListener;
	private final boolean cacheEnabled;
	private final FileSessionReaderProvider sessionReaderProvider;

	/**
	 * A single shared instance reused for every visit lookup. Its file position is overwritten
	 * each time, so a lookup must finish with it before the next one starts.
	 */
	private final LookupVisitIdentifier lookupVisitIdentifier = new LookupVisitIdentifier();
	private Long2IntMap hashToOffset;
	
	private boolean disposed=false;
	private final IntegerWrapper lastIndex=new IntegerWrapper(-1);
	private final AtomicLong requestCounter=new AtomicLong(0);
	private final AtomicLong errorLogCounter=new AtomicLong(0);
	
}

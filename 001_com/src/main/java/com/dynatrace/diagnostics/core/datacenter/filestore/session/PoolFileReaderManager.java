/*
 * Opens the readers for the pool files of one stored session lazily, one reader per kind of data,
 * and keeps each in a field so later calls reuse it. Each getOrCreate method checks its field and,
 * on the first call, asks the inherited helpers to build a cached, uncached or fixed-size reader
 * over the session directory. It passes an entry factory, a key class, an access pattern for the
 * variable-size kinds, and the caller's reading stats. Some readers depend on the session format
 * version or on a disabled flag and can come back as null, so callers must check the result. A
 * static counter sized from the JVM heap limit is the object cache budget offered to the base
 * class, and getOrCreateApiStringIndex combines two other readers into one index that is
 * registered for disposal.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.aggregators.AssignedBaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.analytics.debugbaselines.UMITimeSeriesInstance;
import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.agentrecord.AgentPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.AttachmentDetailsPoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.MultiAbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.MultiAttachmentPoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.baselines.AssignedBaselineChartingMeasurementPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.blob.BlobPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.BusinessTransactionDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.TransactionConfigPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.TestMeasureRecordPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.TestOverviewRecordPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.clientlocation.ClientLocationEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.db.ConnectionPoolDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.CASPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.incident.IncidentPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaClassSessionStorageEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExtendedPathMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.NodePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo.PathIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo.PathIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.primitive.LongPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sampling.ApiDescriptorPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sampling.MethodApiMapEntryPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sampling.MethodRecordPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sampling.SamplingPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sessionreference.SesssionReferencePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.AttachmentDetailsStringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.AttachmentStringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.NodeStringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.VisitStringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.AssignedThresholdBeanPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MeasureOffsetPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MeasurePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricGroupPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.TimeSeriesIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.TimeSeriesRecordPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.PercentilesSequencesDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.TimeSeriesDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitReferencePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerFactory;
import com.dynatrace.diagnostics.core.threshold.AssignedThresholdBean;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Binds the generic manager to PurePathSessionInfo. The session directory, the session info, the
 * reader creation helpers and addDisposable used below are all inherited, so this class only
 * decides which factory, key class and access pattern each pool gets.
 */
public final class PoolFileReaderManager extends BasePoolFileReaderManager<PurePathSessionInfo> {

	/**
	 * Used only once, in the static initializer, to report the chosen cache size at CONFIG level.
	 */
	private static Logger logger = Logger.getLogger(PoolFileReaderManager.class.getName());

	// All pool file readers come here

	protected PoolFileReader<Long, Integer> apiIndexPool;

	/**
	 * These string pools differ only by entry factory. Each is opened with RandomAccess, while
	 * almost every other variable-size pool in this class is opened with Sequential.
	 */
	protected PoolFileReader<String, Long> stringPool;
	protected PoolFileReader<String, Long> nodeStringPool;
	protected PoolFileReader<String, Long> attachmentStringPool;
	protected PoolFileReader<String, Long> attachmentDetailsStringPool;
	protected PoolFileReader<String, Long> visitStringPool;

	/**
	 * The sampling pool maps a Long key to a list of resolved slices and is opened uncached. The
	 * three pools that follow are keyed by Integer and use the cached reader.
	 */
	protected PoolFileReader<List<ResolvedSlice>, Long> samplingPool;
	protected PoolFileReader<MethodRecord, Integer> methodRecordPool;
	protected PoolFileReader<APIDescriptor, Integer> apiDescriptorPool;
	protected PoolFileReader<MethodApiMapEntry, Integer> methodApiMapEntryPool;

	/**
	 * Only set through the deprecated getOrCreatePathIndexPool. For each generic reader field, the
	 * second type argument matches the key class object passed when the reader is created.
	 */
	@Deprecated
	protected FixedSizePoolFileReader<PathIndexInfo1, Integer> pathIndex;
	/**
	 * Holds raw byte arrays, opened uncached with sequential access.
	 */
	protected PoolFileReader<byte[], Long> blobPool;
	protected PoolFileReader<MetaClass, Long> classPool;
	protected PoolFileReader<ServerAgentRecord, Long> agentPool;
	protected PoolFileReader<ExecPathNodeInfo, Long> nodePool;
	protected PoolFileReader<List<BusinessTransactionData>, Long> businessTransactionDataPool;
	protected PoolFileReader<TransactionConfigInstance, Long> transactionConfigPool;
	protected PoolFileReader<PathMetaIndexInfo1, Long> extendedPathMetaDataPool;
	/**
	 * Fixed-size readers are created without an access pattern, unlike the PoolFileReader fields.
	 * Most of them are keyed by Integer.
	 */
	protected FixedSizePoolFileReader<PathMetaIndexInfo1, Integer> pathMetaIndex;
	protected FixedSizePoolFileReader<DcRumIndex, Integer> dcRumIndex;

	protected PoolFileReader<TestOverviewRecord, Long> testOverviewRecordPool;
	protected PoolFileReader<TestMeasureRecord, Long> testMeasureRecordPool;
	protected PoolFileReader<IncidentRecord, Integer> incidentPool;

	/**
	 * Maps an Integer key to a Long value, the reverse of the key and value types of most
	 * variable-size pools.
	 */
	protected FixedSizePoolFileReader<Long, Integer> measureOffsetPool;

	protected FixedSizePoolFileReader<AssignedStatisticalRecord, Integer> timeSeriesRecordPool;
	protected FixedSizePoolFileReader<TimeSeriesIndexEntry, Integer> timeSeriesIndexPool;
	/**
	 * These two fixed-size readers are keyed by Long instead of Integer, and each entry holds a
	 * whole collection.
	 */
	protected FixedSizePoolFileReader<List<UMITimeSeriesInstance>, Long> timeSeriesDataPool;
	protected FixedSizePoolFileReader<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> percentilesSequencesPool;
	protected FixedSizePoolFileReader<AssignedThresholdBean, Integer> thresholdPool;
	/**
	 * The wildcard lets one reader return measure references of any value type.
	 */
	protected PoolFileReader<MeasureReferenceInterface<?>, Long> measurePool;
	protected FixedSizePoolFileReader<MetricReferenceInterface, Integer> metricPool;
	protected FixedSizePoolFileReader<MetricGroupReference, Integer> metricGroupPool;

	/**
	 * Not opened from a file of its own: getOrCreateApiStringIndex builds it from stringPool and
	 * apiIndexPool and registers it as a disposable.
	 */
	protected StringIndexReader apiStringIndex;
	protected FixedSizePoolFileReader<VisitEntry, Integer> visitsPool;
	protected FixedSizePoolFileReader<VisitMetaIndex, Integer> visitsMetaIndex;
	protected FixedSizePoolFileReader<VisitPosition, Integer> visitReferencePool;

	protected FixedSizePoolFileReader<ClientLocationInterface, Integer> locationPool;
	protected FixedSizePoolFileReader<ConnectionPoolData, Integer> dbConnectionPool;
	/**
	 * The only reader in this class keyed by Short, matching the Short.class passed in
	 * getOrCreateSessionReferencePool.
	 */
	protected FixedSizePoolFileReader<String, Short> sessionReferencePool;
	protected FixedSizePoolFileReader<PathIdentifier, Integer> pathIdentifierPool;
	/**
	 * Both attachment readers stay null for sessions older than format 1.12, because their getters
	 * create them only from that version on.
	 */
	protected PoolFileReader<MultiAbstractNodeAttachment, Long> nodeAttachmentPool;
	protected PoolFileReader<AbstractNodeAttachment, Long> nodeAttachmentDetailsPool;
	protected PoolFileReader<AssignedBaselineChartingMeasurement, Long> baselineChartingMeasurementPool;
	/**
	 * Created only for session format 1.17 or later. The CAS reader below is created only for 1.19
	 * or later.
	 */
	protected PoolFileReader<DimensionDataInterface, Long> dcRumPool;

	protected FixedSizePoolFileReader<CasUemDimensionDataInterface, Integer> casDataPool;

	/**
	 * The tier pools are created with factories obtained through instance() rather than
	 * getInstance().
	 */
	protected PoolFileReader<InvolvedTiers, Long> involvedTiersPool;
	protected PoolFileReader<TierKey, Integer> tierKeyPool;

	/**
	 * Both flags start true. Each flips to false when creating its uncached reader yields null, so
	 * later calls return null at once instead of trying the creation again.
	 */
	private boolean extendedPathMetaDataPoolEnabled = true;
	private boolean businessTransactionDataPoolEnabled = true;
	
	/**
	 * Set once per class load in the static initializer, from a system property or from the
	 * heap-based default.
	 */
	private static final int sessionStorageCacheSize;
	/**
	 * A fixed chunk size with no property override, returned unchanged by getObjectCacheChunkSize.
	 */
	private static final int objectCacheChunkSize = 128;
	/**
	 * One counter for all managers, starting at the static cache size, so the sessions read at the
	 * same time share one budget. getObjectCacheSize hands out this same object every time.
	 */
	private static final AtomicInteger objectCacheSizeCounter;

	static {
    	// Because an unlimited heap reports Long.MAX_VALUE, it fails both size tests below and
    	// takes the largest default.
    	final long maxMemory = Runtime.getRuntime().maxMemory(); // returns Long.MAX_VALUE if there is no limit
		// Worked example: a heap limit of at most 1,073,741,824 bytes gives 512 * 64 = 32,768, and
		// at most 2,147,483,648 bytes gives 512 * 256 = 131,072. Any larger limit gives 512 * 1024
		// = 524,288. A 1.5 GiB limit (1,610,612,736 bytes) fails the first test and passes the
		// second, so it gets 131,072.
		int defaultCacheSize = maxMemory <= (1024L * 1024L * 1024L) ? 512 * 64 : maxMemory <= (1024L * 1024L * 1024L * 2) ? 512 * 256 : 512 * 1024;
		// The named system property can replace the heap-based default, which is passed as the
		// fallback value.
		sessionStorageCacheSize = SystemPropertyUtil.getIntSystemProperty("com.dynatrace.diagnostics.sessionStorage.cacheSize", defaultCacheSize);
		logger.log(Level.CONFIG, "setting sessionStorage cacheSize to " + sessionStorageCacheSize);
		// The shared counter starts at the full configured size. The computation runs only once,
		// at class initialization, so changing the property later has no effect on a loaded class.
		objectCacheSizeCounter = new AtomicInteger(sessionStorageCacheSize);
	}

	/**
	 * Initializes this pool file reader manager
	 *
	 * @param sessionDir        Session directory
	 * @param resolver          Primitive resolver
	 * @param disposables       List of disposable objects (resources
	 *                          that should be closed after reading a session)
	 * @param poolfilereaders   Set of pool file readers
	 * @param allowAssertPrimitiveIndexFieldsValid whether primitive index fields may be asserted as valid
	 * @param sessionInfo       Session info
	 */
	public PoolFileReaderManager(File sessionDir, FileSessionPrimitiveResolverInterface resolver,
	        ArrayList<Disposable> disposables, Set<PoolFileReader<?, ?>> poolfilereaders,
	        boolean allowAssertPrimitiveIndexFieldsValid, PurePathSessionInfo sessionInfo) {
		// Creates no readers, so every pool field starts null. Note that the base constructor
		// takes the assert flag before the disposables, a different order from this constructor's
		// parameters.
		super(sessionDir, resolver, allowAssertPrimitiveIndexFieldsValid, disposables, poolfilereaders, sessionInfo);
	}

	/**
	 * Returns the static counter, not a per-instance value, so whatever the base class does with
	 * it is seen by every manager in the same class loader.
	 */
	@Override
	protected AtomicInteger getObjectCacheSize() {
		return objectCacheSizeCounter;
	}

	/**
	 * Returns a constant of 128 for every instance. Unlike the cache size, it does not depend on
	 * heap size or a property.
	 */
	@Override
	protected int getObjectCacheChunkSize() {
		return objectCacheChunkSize;
	}

	/**
	 * Returns null immediately once the pool is disabled. On the first call it tries an uncached
	 * sequential reader. If that yields null, the flag is cleared, so a second call for the same
	 * session returns null without trying again, whereas a successful reader is simply reused.
	 */
	public final PoolFileReader<List<BusinessTransactionData>, Long> getOrCreateBusinessTransactionDataPool(
	        SessionReadingStats stats) {
		if (!businessTransactionDataPoolEnabled) {
			return null;
		}
		if (businessTransactionDataPool == null) {
			businessTransactionDataPool = createUncachedPoolFileReader(getSessionDir(),
			        BusinessTransactionDataPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
			if (businessTransactionDataPool == null) {
				businessTransactionDataPoolEnabled = false;
			}
		}
		return businessTransactionDataPool;
	}

	/**
	 * Cached sequential reader. There is no disabled flag here, so if creation yields null the
	 * field stays null and the next call tries again. The same holds for every getter below that
	 * has neither a flag nor a version check.
	 */
	public final PoolFileReader<TransactionConfigInstance, Long> getOrCreateTransactionConfigPool(
	        SessionReadingStats stats) {
		if (transactionConfigPool == null) {
			transactionConfigPool = createPoolFileReader(getSessionDir(),
			        TransactionConfigPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return transactionConfigPool;
	}

	/**
	 * Same lazy pattern as the other cached sequential pools, keyed by Long.
	 */
	public final PoolFileReader<AssignedBaselineChartingMeasurement, Long> getOrCreateBaselineChartingMeasurementPool(
	        SessionReadingStats stats) {
		if (baselineChartingMeasurementPool == null) {
			baselineChartingMeasurementPool = createPoolFileReader(getSessionDir(),
			        AssignedBaselineChartingMeasurementPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return baselineChartingMeasurementPool;
	}

	/**
	 * Also opened indirectly by getOrCreateApiStringIndex, which uses this pool as its string
	 * source, so both paths end up sharing this one reader.
	 */
	public final PoolFileReader<String, Long> getOrCreateStringPool(SessionReadingStats stats) {
		if (stringPool == null) {
			stringPool = createPoolFileReader(getSessionDir(), StringPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.RandomAccess, stats);
		}
		return stringPool;
	}

	/**
	 * Random-access string reader for node text, created once and reused.
	 */
	public final PoolFileReader<String, Long> getOrCreateNodeStringPool(SessionReadingStats stats) {
		if (nodeStringPool == null) {
			nodeStringPool = createPoolFileReader(getSessionDir(), NodeStringPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.RandomAccess, stats);
		}
		return nodeStringPool;
	}
	
	/**
	 * Random-access string reader for visit text, created once and reused.
	 */
	public final PoolFileReader<String, Long> getOrCreateVisitStringPool(SessionReadingStats stats) {
		if (visitStringPool == null) {
			visitStringPool = createPoolFileReader(getSessionDir(), VisitStringPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.RandomAccess, stats);
		}
		return visitStringPool;
	}

	/**
	 * Random-access string reader for attachment text. Its details counterpart below uses a
	 * separate factory and field.
	 */
	public final PoolFileReader<String, Long> getOrCreateAttachmentStringPool(SessionReadingStats stats) {
		if (attachmentStringPool == null) {
			attachmentStringPool = createPoolFileReader(getSessionDir(), AttachmentStringPoolEntryFactory.getInstance(),
			        Long.class, BufferManagerFactory.AccessPattern.RandomAccess, stats);
		}
		return attachmentStringPool;
	}

	/**
	 * The getter name says Detail while the field says Details. Both refer to the same reader.
	 */
	public final PoolFileReader<String, Long> getOrCreateAttachmentDetailStringPool(SessionReadingStats stats) {
		if (attachmentDetailsStringPool == null) {
			attachmentDetailsStringPool = createPoolFileReader(getSessionDir(),
			        AttachmentDetailsStringPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.RandomAccess, stats);
		}
		return attachmentDetailsStringPool;
	}

	/**
	 * Fixed-size reader keyed by Integer. It is reachable only through this deprecated getter, and
	 * nothing else in this class calls it.
	 */
	@Deprecated
	public final FixedSizePoolFileReader<PathIndexInfo1, Integer> getOrCreatePathIndexPool(SessionReadingStats stats) {
		if (pathIndex == null) {
			pathIndex = createFixedSizePoolFileReader(getSessionDir(),
			        PathIndexPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return pathIndex;
	}

	/**
	 * Fixed-size index keyed by Integer. The extended metadata for the same entry type is a
	 * separate uncached, Long-keyed reader from getOrCreateExtendedPathMetaDataPool.
	 */
	public final FixedSizePoolFileReader<PathMetaIndexInfo1, Integer> getOrCreatePathMetaIndexPool(
	        SessionReadingStats stats) {
		if (pathMetaIndex == null) {
			pathMetaIndex = createFixedSizePoolFileReader(getSessionDir(),
			        PathMetaIndexPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return pathMetaIndex;
	}
	
	/**
	 * Fixed-size index keyed by Integer for the DC-RUM index entries. Unlike the DC-RUM data pool,
	 * it is not gated on the session version.
	 */
	public FixedSizePoolFileReader<DcRumIndex, Integer> getOrCreateDcRumIndexPool(SessionReadingStats stats) {
		if (dcRumIndex == null) {
			dcRumIndex = createFixedSizePoolFileReader(getSessionDir(), DcRumIndexPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return dcRumIndex;
	}

	/**
	 * Follows the same disable-on-null rule as the business transaction pool. The first null
	 * result turns every later call into an immediate null.
	 */
	public final PoolFileReader<PathMetaIndexInfo1, Long> getOrCreateExtendedPathMetaDataPool(SessionReadingStats stats) {
		if (!extendedPathMetaDataPoolEnabled) {
			return null;
		}
		if (extendedPathMetaDataPool == null) {
			extendedPathMetaDataPool = createUncachedPoolFileReader(getSessionDir(),
			        ExtendedPathMetaIndexPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
			if (extendedPathMetaDataPool == null) {
				extendedPathMetaDataPoolEnabled = false;
			}
		}
		return extendedPathMetaDataPool;
	}

	/**
	 * Passes Short.class so the fixed-size reader matches the Short key type of the field.
	 */
	public final FixedSizePoolFileReader<String, Short> getOrCreateSessionReferencePool(SessionReadingStats stats) {
		if (sessionReferencePool == null) {
			sessionReferencePool = createFixedSizePoolFileReader(getSessionDir(),
			        SesssionReferencePoolEntryFactory.getInstance(), Short.class, stats);
		}
		return sessionReferencePool;
	}

	/**
	 * Fixed-size reader keyed by Integer, created on first use.
	 */
	public final FixedSizePoolFileReader<PathIdentifier, Integer> getOrCreatePathIdentifierPool(
	        SessionReadingStats stats) {
		if (pathIdentifierPool == null) {
			pathIdentifierPool = createFixedSizePoolFileReader(getSessionDir(),
			        PathIdentifierEntryFactory.getInstance(), Integer.class, stats);
		}
		return pathIdentifierPool;
	}

	/**
	 * The only getter that passes explicit sizing arguments to the uncached creator: 4 * 1024 *
	 * 1024 = 4,194,304 and 3. All other uncached readers rely on the overload without them.
	 */
	public final PoolFileReader<ExecPathNodeInfo, Long> getOrCreateNodePool(SessionReadingStats stats) {
		if (nodePool == null) {
			nodePool = createUncachedPoolFileReader(getSessionDir(), NodePoolEntryFactory.getInstance(), 4 * 1024 * 1024,
			        3, Long.class, BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return nodePool;
	}

	/**
	 * Uncached sequential reader for byte arrays, with no explicit sizing.
	 */
	public final PoolFileReader<byte[], Long> getOrCreateBlobPool(SessionReadingStats stats) {
		if (blobPool == null) {
			blobPool = createUncachedPoolFileReader(getSessionDir(),
			        BlobPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return blobPool;
	}

	/**
	 * Cached sequential reader for class metadata, keyed by Long.
	 */
	public final PoolFileReader<MetaClass, Long> getOrCreateClassPool(SessionReadingStats stats) {
		if (classPool == null) {
			classPool = createPoolFileReader(getSessionDir(), MetaClassSessionStorageEntryFactory.getInstance(),
			        Long.class, BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return classPool;
	}

	/**
	 * Cached sequential reader for agent records, keyed by Long.
	 */
	public final PoolFileReader<ServerAgentRecord, Long> getOrCreateAgentPool(SessionReadingStats stats) {
		if (agentPool == null) {
			agentPool = createPoolFileReader(getSessionDir(), AgentPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return agentPool;
	}

	/**
	 * Uncached even though its neighbours in the sampling group are cached. Only the reader kind
	 * differs, and the key class and access pattern are the same.
	 */
	public final PoolFileReader<List<ResolvedSlice>, Long> getOrCreateSamplingPool(SessionReadingStats stats) {
		if (samplingPool == null) {
			samplingPool = createUncachedPoolFileReader(getSessionDir(),
			        SamplingPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return samplingPool;
	}

	/**
	 * Passes Integer.class because method records are keyed by Integer, unlike most Long-keyed
	 * variable-size pools.
	 */
	public final PoolFileReader<MethodRecord, Integer> getOrCreateMethodRecordPool(SessionReadingStats stats) {
		if (methodRecordPool == null) {
			methodRecordPool = createPoolFileReader(getSessionDir(), MethodRecordPoolEntryFactory.getInstance(),
			        Integer.class, BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return methodRecordPool;
	}

	/**
	 * Integer-keyed cached sequential reader for API descriptors.
	 */
	public final PoolFileReader<APIDescriptor, Integer> getOrCreateApiDescriptorPool(SessionReadingStats stats) {
		if (apiDescriptorPool == null) {
			apiDescriptorPool = createPoolFileReader(getSessionDir(), ApiDescriptorPoolEntryFactory.getInstance(),
			        Integer.class, BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return apiDescriptorPool;
	}

	/**
	 * Integer-keyed cached sequential reader for method-to-API map entries.
	 */
	public final PoolFileReader<MethodApiMapEntry, Integer> getOrCreateMethodApiMapEntryPool(
	        SessionReadingStats stats) {
		if (methodApiMapEntryPool == null) {
			methodApiMapEntryPool = createPoolFileReader(getSessionDir(),
			        MethodApiMapEntryPoolEntryFactory.getInstance(), Integer.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return methodApiMapEntryPool;
	}

	/**
	 * Fixed-size reader keyed by Integer for connection pool data.
	 */
	public final FixedSizePoolFileReader<ConnectionPoolData, Integer> getOrCreateDBConnectionPool(SessionReadingStats stats) {
		if (dbConnectionPool == null) {
			dbConnectionPool = createFixedSizePoolFileReader(getSessionDir(),
			        ConnectionPoolDataPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return dbConnectionPool;
	}

	/**
	 * Cached sequential reader keyed by Long. Unlike most getters here, this one is not declared
	 * final.
	 */
	public PoolFileReader<TestOverviewRecord, Long> getOrCreateTestOverviewRecordPool(SessionReadingStats stats) {
		if (testOverviewRecordPool == null) {
			testOverviewRecordPool = createPoolFileReader(getSessionDir(),
			        TestOverviewRecordPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return testOverviewRecordPool;
	}

	/**
	 * Cached sequential reader for test measure records, keyed by Long.
	 */
	public final PoolFileReader<TestMeasureRecord, Long> getOrCreateTestMeasureRecordPool(SessionReadingStats stats) {
		if (testMeasureRecordPool == null) {
			testMeasureRecordPool = createPoolFileReader(getSessionDir(),
			        TestMeasureRecordPoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return testMeasureRecordPool;
	}

	/**
	 * Incident records are keyed by Integer, so Integer.class is passed.
	 */
	public final PoolFileReader<IncidentRecord, Integer> getOrCreateIncidentPool(SessionReadingStats stats) {
		if (incidentPool == null) {
			incidentPool = createPoolFileReader(getSessionDir(), IncidentPoolEntryFactory.getInstance(), Integer.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return incidentPool;
	}

	/**
	 * Fixed-size reader for client locations, keyed by Integer.
	 */
	public final FixedSizePoolFileReader<ClientLocationInterface, Integer> getOrCreateLocationPool(SessionReadingStats stats) {
		if (locationPool == null) {
			locationPool = createFixedSizePoolFileReader(getSessionDir(),
			        ClientLocationEntryFactory.getInstance(), Integer.class, stats);
		}
		return locationPool;
	}

	/**
	 * The key class passed is Integer.class, while the entries read are Long values.
	 */
	public final FixedSizePoolFileReader<Long, Integer> getOrCreateMeasureOffsetPool(SessionReadingStats stats) {
		if (measureOffsetPool == null) {
			measureOffsetPool = createFixedSizePoolFileReader(getSessionDir(),
			        MeasureOffsetPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return measureOffsetPool;
	}

	/**
	 * Fixed-size Integer-keyed reader for statistical records.
	 */
	public final FixedSizePoolFileReader<AssignedStatisticalRecord, Integer> getOrCreateTimeSeriesRecordPool(
	        SessionReadingStats stats) {
		if (timeSeriesRecordPool == null) {
			timeSeriesRecordPool = createFixedSizePoolFileReader(getSessionDir(),
			        TimeSeriesRecordPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return timeSeriesRecordPool;
	}

	/**
	 * Fixed-size Integer-keyed reader for time series index entries.
	 */
	public final FixedSizePoolFileReader<TimeSeriesIndexEntry, Integer> getOrCreateTimeSeriesIndexPool(
	        SessionReadingStats stats) {
		if (timeSeriesIndexPool == null) {
			timeSeriesIndexPool = createFixedSizePoolFileReader(getSessionDir(),
			        TimeSeriesIndexPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return timeSeriesIndexPool;
	}

	/**
	 * Passes Long.class, one of the two fixed-size readers here keyed by Long.
	 */
	public final FixedSizePoolFileReader<List<UMITimeSeriesInstance>, Long> getOrCreateTimeSeriesDataPool(
	        SessionReadingStats stats) {
		if (timeSeriesDataPool == null) {
			timeSeriesDataPool = createFixedSizePoolFileReader(getSessionDir(),
			        TimeSeriesDataPoolEntryFactory.getInstance(), Long.class, stats);
		}
		return timeSeriesDataPool;
	}

	/**
	 * Also fixed-size and keyed by Long. Each entry is a whole map from measure identifier to
	 * percentile sequence.
	 */
	public final FixedSizePoolFileReader<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> getOrCreatePercentilesSequencesPool(
	        SessionReadingStats stats) {
		if (percentilesSequencesPool == null) {
			percentilesSequencesPool = createFixedSizePoolFileReader(getSessionDir(),
			        PercentilesSequencesDataPoolEntryFactory.getInstance(), Long.class, stats);
		}
		return percentilesSequencesPool;
	}

	/**
	 * Fixed-size Integer-keyed reader for assigned thresholds.
	 */
	public final FixedSizePoolFileReader<AssignedThresholdBean, Integer> getOrCreateThresholdPool(
	        SessionReadingStats stats) {
		if (thresholdPool == null) {
			thresholdPool = createFixedSizePoolFileReader(getSessionDir(),
			        AssignedThresholdBeanPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return thresholdPool;
	}

	/**
	 * Cached sequential reader keyed by Long for measure references of any value type.
	 */
	public final PoolFileReader<MeasureReferenceInterface<?>, Long> getOrCreateMeasurePool(SessionReadingStats stats) {
		if (measurePool == null) {
			measurePool = createPoolFileReader(getSessionDir(), MeasurePoolEntryFactory.getInstance(), Long.class,
			        BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return measurePool;
	}

	/**
	 * Fixed-size Integer-keyed reader for metric references.
	 */
	public final FixedSizePoolFileReader<MetricReferenceInterface, Integer> getOrCreateMetricPool(
	        SessionReadingStats stats) {
		if (metricPool == null) {
			metricPool = createFixedSizePoolFileReader(getSessionDir(),
			        MetricPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return metricPool;
	}

	/**
	 * Fixed-size Integer-keyed reader for metric group references.
	 */
	public final FixedSizePoolFileReader<MetricGroupReference, Integer> getOrCreateMetricGroupPool(
	        SessionReadingStats stats) {
		if (metricGroupPool == null) {
			metricGroupPool = createFixedSizePoolFileReader(getSessionDir(),
			        MetricGroupPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return metricGroupPool;
	}

	/**
	 * The only getter that passes a literal file name. The version-gated ones pass
	 * factory.defaultFileName(), and the rest use an overload without a name. This pool is the
	 * index half of getOrCreateApiStringIndex.
	 */
	public final PoolFileReader<Long, Integer> getOrCreateApiIndexPool(SessionReadingStats stats) {
		if (apiIndexPool == null) {
			apiIndexPool = createPoolFileReader(getSessionDir(), "apiCache.dtsf",
			        LongPoolEntryFactory.getInstance(), Integer.class, BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return apiIndexPool;
	}

	/**
	 * Fixed-size Integer-keyed reader for visit entries.
	 */
	public final FixedSizePoolFileReader<VisitEntry, Integer> getOrCreateVisitsPool(SessionReadingStats stats) {
		if (visitsPool == null) {
			visitsPool = createFixedSizePoolFileReader(getSessionDir(),
			        VisitPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return visitsPool;
	}

	/**
	 * Fixed-size Integer-keyed reader for visit meta index entries.
	 */
	public final FixedSizePoolFileReader<VisitMetaIndex, Integer> getOrCreateVisitsMetaIndex(
	        SessionReadingStats stats) {
		if (visitsMetaIndex == null) {
			visitsMetaIndex = createFixedSizePoolFileReader(getSessionDir(),
			        VisitMetaIndexPoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return visitsMetaIndex;
	}

	/**
	 * Fixed-size Integer-keyed reader for visit positions.
	 */
	public final FixedSizePoolFileReader<VisitPosition, Integer> getOrCreateVisitReferencePool(
	        SessionReadingStats stats) {
		if (visitReferencePool == null) {
			visitReferencePool = createFixedSizePoolFileReader(getSessionDir(),
			        VisitReferencePoolEntryFactory.getInstance(), Integer.class, stats);
		}
		return visitReferencePool;
	}

	/**
	 * Version trace: 2.0 passes on the major test, while 1.12 and 1.15 pass the second test. 1.11
	 * and 0.x fail both, leaving the field and the result null. Because the field stays null, the
	 * version check runs again on every call for such sessions.
	 */
	public final PoolFileReader<MultiAbstractNodeAttachment, Long> getOrCreateNodeAttachmentPool(
	        SessionReadingStats stats) {
		if (nodeAttachmentPool == null) {
			if ((getSessionInfo().getSessionMajorVersion() > 1)
			        || ((getSessionInfo().getSessionMajorVersion() == 1) && (getSessionInfo()
			                .getSessionMinorVersion() >= 12))) {
				MultiAttachmentPoolFileEntryFactory factory = MultiAttachmentPoolFileEntryFactory.getInstance();
				nodeAttachmentPool = createUncachedPoolFileReader(getSessionDir(), factory.defaultFileName(), factory,
				        Long.class, BufferManagerFactory.AccessPattern.Sequential, stats);
			}
		}
		return nodeAttachmentPool;
	}

	/**
	 * Uses the same 1.12 gate and the same defaultFileName-based creation as the node attachment
	 * pool, with its own factory.
	 */
	public final PoolFileReader<AbstractNodeAttachment, Long> getOrCreateNodeAttachmentDetailsPool(
	        SessionReadingStats stats) {
		if (nodeAttachmentDetailsPool == null) {
			if ((getSessionInfo().getSessionMajorVersion() > 1)
			        || ((getSessionInfo().getSessionMajorVersion() == 1) && (getSessionInfo()
			                .getSessionMinorVersion() >= 12))) {
				AttachmentDetailsPoolFileEntryFactory factory = AttachmentDetailsPoolFileEntryFactory.getInstance();
				nodeAttachmentDetailsPool = createUncachedPoolFileReader(getSessionDir(), factory.defaultFileName(),
				        factory, Long.class, BufferManagerFactory.AccessPattern.Sequential, stats);
			}
		}
		return nodeAttachmentDetailsPool;
	}

	/**
	 * Gated at minor version 17: session 1.16 returns null, while 1.17 and any 2.x session open an
	 * uncached sequential reader.
	 */
	public final PoolFileReader<DimensionDataInterface, Long> getOrCreateDcRumPool(SessionReadingStats stats) {
		if (dcRumPool == null) {
			if ((getSessionInfo().getSessionMajorVersion() > 1)
			        || ((getSessionInfo().getSessionMajorVersion() == 1) && (getSessionInfo()
			                .getSessionMinorVersion() >= 17))) {
				DcRumPoolEntryFactory factory = DcRumPoolEntryFactory.getInstance();
				dcRumPool = createUncachedPoolFileReader(getSessionDir(), factory.defaultFileName(),
				        factory, Long.class, BufferManagerFactory.AccessPattern.Sequential, stats);
			}
		}
		return dcRumPool;
	}

	/**
	 * Gated at minor version 19. Being fixed-size, it is created without a file name or access
	 * pattern, unlike the other version-gated readers.
	 */
	public final FixedSizePoolFileReader<CasUemDimensionDataInterface, Integer> getOrCreateCasDataPool(SessionReadingStats stats) {
		if (casDataPool == null) {
			if ((getSessionInfo().getSessionMajorVersion() > 1)
			        || ((getSessionInfo().getSessionMajorVersion() == 1) && (getSessionInfo()
			                .getSessionMinorVersion() >= 19))) {
				CASPoolEntryFactory factory = CASPoolEntryFactory.getInstance();
				casDataPool = createFixedSizePoolFileReader(getSessionDir(), factory, Integer.class, stats);
			}
		}
		return casDataPool;
	}

	/**
	 * Opens the string pool and API index pool first, or reuses them, then builds the index over
	 * both. If the constructor throws IOException, the field stays null and nothing is registered.
	 * On success, addDisposable ties the index to the disposables closed with the session.
	 */
	public final StringIndexReader getOrCreateApiStringIndex(SessionReadingStats stats) throws IOException {
		if (apiStringIndex == null) {
			apiStringIndex = new StringIndexReader(getOrCreateStringPool(stats), getOrCreateApiIndexPool(stats));
			addDisposable(apiStringIndex);
		}
		return apiStringIndex;
	}
	
	/**
	 * Cached sequential reader keyed by Long, created on first use.
	 */
	public final PoolFileReader<InvolvedTiers, Long> getOrCreateInvolvedTiersPool(SessionReadingStats stats) {
		if (involvedTiersPool == null) {
			involvedTiersPool = createPoolFileReader(getSessionDir(), InvolvedTiersPoolEntryFactory.instance(), Long.class, BufferManagerFactory.AccessPattern.Sequential, stats);
		}
		return involvedTiersPool;
	}
	
	/**
	 * Declared to return the general PoolFileReader type, yet it is filled by the fixed-size
	 * creator. The field's type matches that declaration, so callers see only the general reader
	 * type.
	 */
	public PoolFileReader<TierKey, Integer> getOrCreateTierKeyPool(SessionReadingStats stats) {
		if (tierKeyPool == null) {
			tierKeyPool = createFixedSizePoolFileReader(getSessionDir(), TierKeyPoolEntryFactory.instance(), Integer.class, stats);
		}
		return tierKeyPool;
	}
}

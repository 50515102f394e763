/*
 * Persists one stored session into a directory. Path records go as marker-tagged entries into the
 * main stream file session.dtsf. Strings, classes, agents, visits, indexes, measures, incidents,
 * time series and other side data go through PoolFileWriter instances; each writes its own file
 * and returns an offset that the stream or another pool stores as a reference. WriterState
 * enforces a fixed call order: constructor, startSession, then per path startPath,
 * node/subpath/link calls and endPath, then endSession or closeInternal. Flushing writes the
 * deferred data pools, then the stream buffer, then the index pools. Most public methods
 * synchronize on the writer, so shared per-path objects and counters see one thread at a time.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.aggregators.AssignedBaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.DefaultAggregatorManager;
import com.dynatrace.diagnostics.core.analytics.debugbaselines.UMITimeSeriesInstance;
import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.ci.CIDataContainer;
import com.dynatrace.diagnostics.core.ci.record.TestDetailRecord;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.ci.record.TestRunRecord;
import com.dynatrace.diagnostics.core.common.ApplicationSessionResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.BaseSessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.agentrecord.AgentPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.apistring.APIStringIndexWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.AttachmentDetailsPoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.MultiAbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.MultiAttachmentPoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.baselines.AssignedBaselineChartingMeasurementPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserManagementInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StoredPathIdentifierListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.blob.BlobPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.DirectBufferDispenser;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.FilestoreBufferManagerFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.BusinessTransactionDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.TransactionConfigPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.TestMeasureRecordPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.ci.TestOverviewRecordPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.clientlocation.ClientLocationEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.AgentArrayEmitter;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.IntegerArrayEmitter;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.LongArrayEmitter;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.ThreadArrayEmitter;
import com.dynatrace.diagnostics.core.datacenter.filestore.db.ConnectionPoolDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.CASPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.CasDataStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.dcrum.DcRumPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.incident.IncidentPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.ProcessingSessionCacheEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaClassSessionStorageEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaMethodEmitter;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MethodRef;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExtendedPathMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.NodePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathLinkInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo.PathIndexInfo1;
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
import com.dynatrace.diagnostics.core.datacenter.filestore.updater.DcRumStorageRecord;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.core.datacenter.storage.SessionStorageVisitContext;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.PathCategorizationAttachment;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.NotYetStoredVisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitReferencePosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.WriteVisitPosition;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputWriteableBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.threshold.AssignedThresholdBean;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.PathHandlerException;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.PathIdentifierStorageLocation;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.BooleanWrapper;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.EmptyMap;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.HashCodeProvider;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes both the path side and the visit side of a session through one object. The base class
 * supplies getMetaData, the poolWriters list, flushPools and the min/max time helpers used here.
 * Because startPath, node, endPath and abort all lock the same monitor, abort can wait() on it and
 * be woken by the notifyAll in endPath.
 */
public class SessionFileWriter extends BaseSessionFileWriter<PurePathSessionInfo> implements VisitSessionFileWriter<PurePathSessionInfo>, PathSessionFileWriter {

	/**
	 * Constant order matters: startSession rejects any state whose ordinal is at or past
	 * SESSION_STARTED. Transitions are INITIALIZED in initSessionFile, SESSION_STARTED in
	 * startSession, PATH_STARTED between startPath and endPath, SESSION_FINISHED after a
	 * successful endSession, and CLOSED in closeInternal. Moving a constant changes which states
	 * startSession accepts.
	 */
	public static enum WriterState {
		UNITIALIZED, INITIALIZED, SESSION_STARTED, PATH_STARTED, SESSION_FINISHED, CLOSED
	}

	/**
	 * When on, finishSession logs the session's data time range and updateDataTimeRange logs a
	 * warning with a stack trace for end times far in the future.
	 */
	public static final DebugFlag isDebugSessionStorage = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSessionWriter", false);
	/**
	 * Chosen in the constructor. In append mode, path and node serializers are picked by the
	 * versions stored in the existing metadata, and the class pool writer is moved to the end of
	 * its file before use.
	 */
	private boolean appendMode = false;
	private static final boolean disabled = false;
	/**
	 * 64 * 1024 * 1024 = 67,108,864 bytes.
	 */
	static final long maxFileSize = 64 * 1024 * 1024; // 64MB

	private static Logger logger = Logger.getLogger(SessionFileWriter.class.getName());
	/**
	 * Collects every pool created with the deferredPoolWriters collector. The constructor copies
	 * it into deferredPoolWritersArray once all pools exist; a pool added to this list later would
	 * not be in that array.
	 */
	private final List<PoolFileWriter<?,?>> deferredPoolWriters = Collections.synchronizedList(new ArrayList<PoolFileWriter<?, ?>>());
	/**
	 * Index pools that flushAllPools flushes only after the stream buffer is written. The capacity
	 * of 3 is just the starting size: the constructor adds five pools here (visit meta index, path
	 * meta index, DC-RUM index, CAS data, involved tiers).
	 */
	private final List<PoolFileWriter<?, ?>> flushablePoolWriters = new ArrayList<PoolFileWriter<?,?>>(3);

	/**
	 * Number of finished paths after which all pools are flushed.
	 */
	private static final IntegerDebugProperty flushChunkSize = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.flushChunkSize", 10000);
	/**
	 * System property read once when the class loads; setting it afterwards has no effect on
	 * minimumFlushInterval.
	 */
	public static final String MIN_FLUSH_INTERVAL_PROPERTY_NAME = "com.dynatrace.diagnostics.filestore.minimumFlushInterval";
	/**
	 * Milliseconds, default 10000. isFlushIntervalElapsed compares with a strict greater-than
	 * against this value.
	 */
	private static final int minimumFlushInterval = Integer.getInteger(MIN_FLUSH_INTERVAL_PROPERTY_NAME, 10000);

	/**
	 * Static, so it changes the stream buffer size for every writer whose initSessionFile runs
	 * afterwards. Writers already initialized keep the size they were created with.
	 */
	public static void setDefaultBufferSize(int defaultBufferSize) {
		SessionFileWriter.defaultBufferSize = defaultBufferSize;
	}

	/**
	 * Static and shared by all writers in the JVM.
	 */
	public static void setDefaultMeasurmentBufferSize(int defaultMeasurementBufferSize) {
		SessionFileWriter.defaultMeasurementBufferSize = defaultMeasurementBufferSize;
	}

	/**
	 * Shared with stringIndexWriter, which writes API strings through it together with
	 * apiIndexPool.
	 */
	protected PoolFileWriter<String, Long> stringPool;
	protected PoolFileWriter<String, Long> nodeStringPool;
	protected PoolFileWriter<String, Long> attachmentStringPool;
	protected PoolFileWriter<String, Long> attachmentDetailStringPool;
	protected PoolFileWriter<String, Long> visitStringPool;
	/**
	 * Patched in place by updateVisitReference once a visit's final position is known.
	 */
	protected PoolFileWriter<VisitPosition, Integer> visitReferencePool;
	/**
	 * The second type argument of each pool is the kind of offset its emit returns (Long, Integer
	 * or Short); those offsets are what other records store as references.
	 */
	protected PoolFileWriter<List<ResolvedSlice>, Long> samplingPool;
	protected PoolFileWriter<MethodRecord, Integer> methodRecordPool;
	protected PoolFileWriter<MethodApiMapEntry, Integer> methodApiMapEntryPool;
	protected PoolFileWriter<APIDescriptor, Integer> apiDescriptorPool;
	/**
	 * Emitted once per path in endPath. It is later patched by updatePurepathStatus and
	 * updatePurepathVisitId using the path's sequence number as location.
	 */
	protected PoolFileWriter<PathMetaIndexInfo1, Integer> pathMetaIndex;
	/**
	 * Created without a cache (createUncachedPoolFileWriter), unlike the string pools, which are
	 * created with createPoolFileWriter.
	 */
	protected PoolFileWriter<byte[], Long> blobPool;
	protected PoolFileWriter<MetaClass, Long> classPool;
	protected PoolFileWriter<ServerAgentRecord, Long> agentPool;
	protected PoolFileWriter<PurePathSessionInfo, Long> metaSessionPool;
	protected PoolFileWriter<ExecPathNodeInfo, Long> nodePool;
	/**
	 * Built in the constructor over stringPool and apiIndexPool. It is disposed in closeInternal,
	 * and flushAllPools clears its dirty flag.
	 */
	APIStringIndexWriter stringIndexWriter;
	/**
	 * The constant emitters below are created in the constructor and all write through
	 * primEmitters.
	 */
	ConstantEmitterInterface<MetaMethod, MethodRef> methodEmitter;
	ConstantEmitterInterface<HashableLongArray, Long> longArrayEmitter;
	ConstantEmitterInterface<HashableIntegerArray, Long> integerArrayEmitter;
	ConstantEmitterInterface<ServerAgentRecord[], Long> agentArrayEmitter;
	ConstantEmitterInterface<ThreadRecord[], Long> threadArrayEmitter;
	protected PoolFileWriter<IncidentRecord, Integer> incidentPool;
	protected PoolFileWriter<TestOverviewRecord, Long> testOverviewRecordPool;
	protected PoolFileWriter<TestDetailRecord, Long> ciMasterTablePool;
	protected PoolFileWriter<TestMeasureRecord, Long> testMeasureRecordPool;
	protected PoolFileWriter<AssignedStatisticalRecord, Integer> timeSeriesRecordPool;
	protected PoolFileWriter<TimeSeriesIndexEntry, Integer> timeSeriesIndexPool;
	protected PoolFileWriter<AssignedThresholdBean, Integer> thresholdPool;
	/**
	 * measureOffsetPool and measurePool feed each other through the measureExisted flag declared
	 * below.
	 */
	protected PoolFileWriter<Long, Integer> measureOffsetPool;
	protected PoolFileWriter<MeasureReferenceInterface<?>, Long> measurePool;
	protected PoolFileWriter<MetricReferenceInterface, Integer> metricPool;
	protected PoolFileWriter<MetricGroupReference, Integer> metricGroupPool;
	protected PoolFileWriter<Long, Integer> apiIndexPool;
	protected PoolFileWriter<List<BusinessTransactionData>, Long> businessTransactionDataPool;
	protected PoolFileWriter<TransactionConfigInstance, Long> transactionConfigPool;
	protected PoolFileWriter<VisitEntry, Integer> visitsPool;
	protected PoolFileWriter<VisitMetaIndex, Integer> visitsMetaIndexPool;
	protected PoolFileWriter<ClientLocationInterface, Integer> clientLocationPool;
	protected PoolFileWriter<ConnectionPoolData, Integer> dbConnectionPool;
	/**
	 * The only pool with Short offsets, so its entry count is bounded by what a short can address.
	 */
	protected PoolFileWriter<String, Short> sessionReferencePool;
	/**
	 * Target of emitPathIdentifier calls. updatePathIdentifiers rewrites its entries in place at
	 * stored offsets.
	 */
	protected PoolFileWriter<PathIdentifier, Integer> pathIdentifierPool;
	protected PoolFileWriter<PathMetaIndexInfo1, Long> extendedPathIndexPool;
	protected PoolFileWriter<MultiAbstractNodeAttachment, Long> nodeAttachmentPool;
	/** Reused for every node whose attachments are written. */
	final MultiAbstractNodeAttachment nodeAttachmentsEntry = new MultiAbstractNodeAttachment();
	/** Set by the measure pool on each emit: whether the measure was written before. */
	final AtomicBoolean measureExisted = new AtomicBoolean();
	protected PoolFileWriter<AbstractNodeAttachment, Long> nodeAttachmentDetailsPool;
	/**
	 * Filled by emitBaselineChartingMeasurements and emitAssignedBaselineChartingMeasurement.
	 */
	protected PoolFileWriter<AssignedBaselineChartingMeasurement, Long> baselineChartingMeasurementPool;
	protected PoolFileWriter<DcRumIndex, Integer> dcrumIndexPool;
	protected PoolFileWriter<DimensionDataInterface, Long> dcrumDataPool;
	protected PoolFileWriter<List<UMITimeSeriesInstance>, Long> timeSeriesPool;
	protected PoolFileWriter<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> percentilesPool;
	protected PoolFileWriter<CasUemDimensionDataInterface, Integer> casDataPool;
	/**
	 * One record reused for every path's CAS data. endPath overwrites it with applyCasData and the
	 * path index location before each emit, which works only because endPath is synchronized.
	 */
	private final CasDataStorageRecord casDataRecord = new CasDataStorageRecord();
	/**
	 * Shared counter for LogUtil's throttled logging of invalid CAS records in writeCasRecord.
	 */
	private final AtomicLong casLogCounter = new AtomicLong(0L);
	protected PoolFileWriter<InvolvedTiers, Long> involvedTiersPool;
	protected PoolFileWriter<TierKey, Integer> tierKeyPool;
	/**
	 * Fixed snapshot of the deferred pools. It is passed to flushPools and to every performFixup
	 * call, so a fixup can reach the other pools it references.
	 */
	protected PoolFileWriter<?, ?>[] deferredPoolWritersArray;

	private PrintWriter debugPrintWriter = null;

	/**
	 * Volatile so isClosed and getWriterState, which do not lock, see the latest state. Every
	 * transition is made inside synchronized methods.
	 */
	protected volatile WriterState writerState = WriterState.UNITIALIZED;
	/**
	 * Handles the IO operations
	 */
	protected PoolFileEntryInterface<RootExecPathInfo, Long> purepathEntry;
	/**
	 * Serializers for link nodes, subpaths and path links. The constructor picks them either by
	 * version (append mode) or as the current default.
	 */
	private PoolFileEntryInterface<ExecPathNodeInfo, Long> nodeEntry;
	PoolFileEntryInterface<ExecPathInfo, Long> pathEntry;
	private PoolFileEntryInterface<PathLinkInfo, Long> pathLinkEntry;

	/**
	 * Writes the session.dtsf stream. Its soft position is the logical offset including bytes
	 * still buffered; startPath uses it as the path's offset before the path marker is written.
	 */
	protected BufferDispenserManagementInterface<ByteBuffer> streamBufferManager = null;

	/**
	 * Hands out writeable buffers of a requested size on top of streamBufferManager. It is created
	 * with the session's file reference compression setting.
	 */
	protected WriteableBufferManager writeableBufferManager = null;

	/**
	 * Receives this while fields are still being initialized, i.e. before the constructor body has
	 * created any pool.
	 */
	protected FileSessionPrimitiveEmitterInterface primEmitters = new FileSessionPrimitiveEmitter(this);
	/**
	 * Per-path state, replaced in startPath. pathMetaIndexInfo is also updated by node,
	 * startSubPath, endSubPath and linkedPath (entry counts) and by endPath (defect flag).
	 */
	private PathIndexInfo1 pathIndexInfo = null;
	private PathMetaIndexInfo1 pathMetaIndexInfo = null;
	protected StoredSessionReference sessionReference = null;
	protected PurePathSessionInfo.SessionOrigin sessionOrigin = null;

	/**
	 * Both holders are reused across paths. startPath clears rootPathInfo, endPath and node drop
	 * their references to the processed path or node, and the objects themselves are kept.
	 */
	private final RootExecPathInfo rootPathInfo = new RootExecPathInfo();
	private final ExecPathNodeInfo nodeInfo = new ExecPathNodeInfo();

	private static int defaultBufferSize = 512 * 1024;// 512KB
	private static int defaultMeasurementBufferSize = 32 * 1024;// 32KB

	// sequence Numbers
	private int pathSequenceNr = -1;
	/**
	 * Worked example: startSession sets pathSequenceNr to 0; after three paths it is 3, so a flush
	 * sets flushedPathCount to 3 and checkWritingAllowed reports 3 PurePaths. While it stays -1
	 * (no flush yet), the metadata count is left untouched.
	 */
	private int flushedPathCount = -1;
	/**
	 * Starts at -1 so the first updateMetadataInSessionManager after any flush (flushedPathCount
	 * >= 0) runs.
	 */
	private int metadataUpdatedPathCount = -1;
	/**
	 * Reset per path in startPath; the first active node of a path gets sequence number 1.
	 */
	private int nodeSequenceNr = 0;
	/**
	 * Seeded from the session metadata. updateDataTimeRange then widens the range with each path,
	 * DC-RUM record and time series record, and the result is copied back to the metadata.
	 */
	private long dataStartTime = 0;
	private long dataEndTime = 0;

	/**
	 * Opened by initSessionFile in "rw" mode and closed in closeInternal.
	 */
	private RandomAccessFile sessionFile;
	private final File directory;
	/**
	 * Set only after createNewFile has succeeded. This way the failure path in startSession
	 * deletes the lock only when this writer created it.
	 */
	private File sessionLockFile;
	/**
	 * Built in writeMetaSessionFile. The meta-session pool's emitHeader reads it, so it must exist
	 * before that pool writes anything.
	 */
	private SessionHeader1 sessionHeader;
	/**
	 * Signature FileSesssion_MetaSession, used only for the meta-session pool header. startSession
	 * writes a separate header with the Session signature into the stream.
	 */
	private final FileHeader fileHeader;
	/**
	 * Null when the constructor runs, so stringIndexWriter is created with null.
	 * setWriterReaderSharedData later passes the real entry to it.
	 */
	ProcessingSessionCacheEntry<PurePathSessionInfo> processingSessionCacheEntry;
	/**
	 * May be null. In that case the constructor does not look up a visit store, and finishSession
	 * skips clearing positions of active visits.
	 */
	private final ApplicationSessionResolverInterface applicationSessionResolver;

	/**
	 * Drained in endPath: each entry is emitted to visitsMetaIndexPool before the path's meta
	 * index, then the collection is cleared.
	 */
	Collection<VisitMetaIndex> pendingVisitMetaIndexes = new ArrayList<VisitMetaIndex>(1);
	/**
	 * A HashSet created by startSession only for sessions that are not continuous recordings, and
	 * null otherwise. writeVisit adds to it, and finishSession fixes these visits up and sets the
	 * field back to null.
	 */
	private Collection<VisitInterface> pendingVisits = null;

	/**
	 * Initialized at construction, so the first time-based flush can be due at most
	 * minimumFlushInterval after the writer was created.
	 */
	private long lastFlushTime = System.currentTimeMillis();
	/**
	 * At most one listener (asserted). It is told about parent references in startPath and
	 * updatePurepathStatus, and about child references in linkedPath.
	 */
	private StoredPathIdentifierListener storedPathIdentifierListener = null;

	/**
	 * Unchecked cast. The entry is forwarded to stringIndexWriter, because that writer was
	 * constructed while this field was still null.
	 */
	public void setWriterReaderSharedData(ProcessingSessionCacheEntry<?> processingSessionCacheEntry) {
		this.processingSessionCacheEntry = (ProcessingSessionCacheEntry<PurePathSessionInfo>)processingSessionCacheEntry;
		if (this.stringIndexWriter!=null) {
			this.stringIndexWriter.setPurePathSessionSimpleDataCache(processingSessionCacheEntry);
		}
	}

	/**
	 * Same as the full constructor with appendMode false, i.e. a new session with the current
	 * serializer versions.
	 */
	public SessionFileWriter(File directory, ApiStringMap apiStringMap, StoredSessionManagerInterface sessionManager, PurePathSessionInfo sessionMetaDataInfo)
	  throws IOException, UnsupportedVersionException {
		this(directory, apiStringMap, false, sessionManager, sessionMetaDataInfo);
	}

	/**
	 * Opens session.dtsf and creates every pool file in the directory, leaving the writer
	 * INITIALIZED. The order of pool creation decides which collector each pool joins.
	 * deferredPoolWritersArray can only be built once the last deferred pool exists.
	 */
	public SessionFileWriter(File directory, ApiStringMap apiStringMap, boolean appendMode, StoredSessionManagerInterface sessionManager, PurePathSessionInfo sessionMetaDataInfo)
	  throws IOException, UnsupportedVersionException {
		super(sessionManager, sessionMetaDataInfo);
		// Throws IllegalStateException before any file is opened when the directory differs from
		// the one in the metadata.
		validateTargetDirectory(directory, sessionMetaDataInfo);
		this.sessionReference = sessionMetaDataInfo.getSessionReference();
		this.sessionOrigin = sessionMetaDataInfo.getSessionOrigin();
		this.dataStartTime = sessionMetaDataInfo.getDataStartTime();
		this.dataEndTime = sessionMetaDataInfo.getDataEndTime();
		this.appendMode = appendMode;
		this.directory = directory;

		// Looks up the visit store of the application session. If the resolver or the session is
		// missing, visitStore stays null and updatePurepathStatus cannot find visits by id.
		this.applicationSessionResolver = sessionManager.getApplicationSessionResolver();
		if (applicationSessionResolver != null) {
			ApplicationSessionInterface applicationSession = applicationSessionResolver.getApplicationSession(sessionMetaDataInfo.getSessionReference());
			if (applicationSession != null) {
				visitStore = applicationSession.getVisitStore();
			}
		}

		// Checked before any file is created, so a missing directory fails with IOException and
		// creates nothing.
		if (!directory.isDirectory()) {
			throw new IOException("Directory " + directory + " does not exist!");
		}

		// The file name argument is passed, but initSessionFile builds the path itself.
		streamBufferManager = initSessionFile(directory, "session.dtsf");

		// Keeps the meta-session header ready. It is only written later, when writeMetaSessionFile
		// flushes the meta-session pool.
		fileHeader = new FileHeader(Version.current, FileHeader.FileSignature.FileSesssion_MetaSession);
		// No flags and no collector. This pool is flushed only explicitly by writeMetaSessionFile
		// and is not part of periodic flushing.
		metaSessionPool = createSessionMetaPoolFileWriter(directory, SessionFileEntryFactory.getInstance(), noWriterFlags, null);
		// Index pools use deferredFlushOnlyFlags, which leave out FLUSH_ON_OVERFLOW. They go into
		// flushablePoolWriters so that flushAllPools flushes them only after the deferred data
		// pools and the stream buffer.
		visitsMetaIndexPool = createUncachedPoolFileWriter(directory, VisitMetaIndexPoolEntryFactory.getInstance(), deferredFlushOnlyFlags, flushablePoolWriters);
		pathMetaIndex = createUncachedPoolFileWriter(directory, PathMetaIndexPoolEntryFactory.getInstance(), deferredFlushOnlyFlags, flushablePoolWriters);
		dcrumIndexPool = createPoolFileWriter(directory, DcRumIndexPoolEntryFactory.getInstance(), deferredFlushOnlyFlags, flushablePoolWriters);

		casDataPool = createUncachedPoolFileWriter(directory, CASPoolEntryFactory.getInstance(), deferredFlushOnlyFlags, flushablePoolWriters);
		// Uses the full deferred flags and is placed in flushablePoolWriters. tierKeyPool, on the
		// next line, goes to the deferred list instead.
		involvedTiersPool = createUncachedPoolFileWriter(directory, InvolvedTiersPoolEntryFactory.instance(), deferredFlushWriterFlags, flushablePoolWriters);
		tierKeyPool = createPoolFileWriter(directory, TierKeyPoolEntryFactory.instance(), deferredFlushWriterFlags, deferredPoolWriters);


		// From here on, every pool joins deferredPoolWriters and is flushed first in flushAllPools
		// and in each flushPools(deferredPoolWritersArray) call.
		extendedPathIndexPool = createUncachedPoolFileWriter(directory, ExtendedPathMetaIndexPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		stringPool = createPoolFileWriter(directory, StringPoolEntryFactory.getInstance(),deferredFlushWriterFlags, deferredPoolWriters);
		nodeStringPool = createPoolFileWriter(directory, NodeStringPoolEntryFactory.getInstance(),deferredFlushWriterFlags, deferredPoolWriters);
		attachmentStringPool = createPoolFileWriter(directory, AttachmentStringPoolEntryFactory.getInstance(),deferredFlushWriterFlags, deferredPoolWriters);
		attachmentDetailStringPool = createPoolFileWriter(directory, AttachmentDetailsStringPoolEntryFactory.getInstance(),deferredFlushWriterFlags, deferredPoolWriters);
		visitStringPool = createPoolFileWriter(directory, VisitStringPoolEntryFactory.getInstance(),deferredFlushWriterFlags, deferredPoolWriters);
		blobPool = createUncachedPoolFileWriter(directory, BlobPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		classPool = createClassPoolFileWriter(directory, MetaClassSessionStorageEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		sessionReferencePool = createPoolFileWriter(directory, SesssionReferencePoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		pathIdentifierPool = createPoolFileWriter(directory, PathIdentifierEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		measureOffsetPool = createUncachedPoolFileWriter(directory, MeasureOffsetPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		clientLocationPool = createPoolFileWriter(directory, ClientLocationEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		agentPool = createPoolFileWriter(directory, AgentPoolEntryFactory.getInstance(),deferredFlushWriterFlags, deferredPoolWriters);
		// Given an explicit file name, apiCache.dtsf, instead of the factory's default name.
		apiIndexPool = createUncachedPoolFileWriter(directory, "apiCache.dtsf", LongPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		apiDescriptorPool = createPoolFileWriter(directory, ApiDescriptorPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		samplingPool = createUncachedPoolFileWriter(directory, SamplingPoolEntryFactory.getInstance(),deferredFlushWriterFlags, deferredPoolWriters);
		methodRecordPool = createPoolFileWriter(directory, MethodRecordPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		dbConnectionPool = createPoolFileWriter(directory, ConnectionPoolDataPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);

		// Flushed with the deferred pools, but created without FLUSH_ON_OVERFLOW.
		methodApiMapEntryPool = createPoolFileWriter(directory, MethodApiMapEntryPoolEntryFactory.getInstance(), deferredFlushOnlyFlags, deferredPoolWriters);

		metricGroupPool = createPoolFileWriter(directory, MetricGroupPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		metricPool = createPoolFileWriter(directory, MetricPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		// Continuous recording sessions get the default measure pool. All others pass
		// DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES, cast to int, as an extra size
		// argument.
		if (this.sessionOrigin == PurePathSessionInfo.SessionOrigin.continuous_recording) {
			measurePool = createPoolFileWriter(directory, MeasurePoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		} else {
			measurePool = createPoolFileWriter(directory, MeasurePoolEntryFactory.getInstance(), deferredFlushWriterFlags,
			  (int) DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES, deferredPoolWriters);
		}

		testOverviewRecordPool = createUncachedPoolFileWriter(directory, TestOverviewRecordPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		testMeasureRecordPool = createUncachedPoolFileWriter(directory, TestMeasureRecordPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);


		incidentPool = createUncachedPoolFileWriter(directory, IncidentPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		timeSeriesRecordPool = createUncachedPoolFileWriter(directory, TimeSeriesRecordPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		timeSeriesIndexPool = createUncachedPoolFileWriter(directory, TimeSeriesIndexPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		thresholdPool = createUncachedPoolFileWriter(directory, AssignedThresholdBeanPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		businessTransactionDataPool = createUncachedPoolFileWriter(directory, BusinessTransactionDataPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		transactionConfigPool = createPoolFileWriter(directory, TransactionConfigPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		visitsPool = createUncachedPoolFileWriter(directory, VisitPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);

		visitReferencePool = createPoolFileWriter(directory, VisitReferencePoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		nodePool = createUncachedPoolFileWriter(directory, NodePoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		nodeAttachmentPool = createUncachedPoolFileWriter(directory, MultiAttachmentPoolFileEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		nodeAttachmentDetailsPool = createUncachedPoolFileWriter(directory, AttachmentDetailsPoolFileEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		baselineChartingMeasurementPool = createUncachedPoolFileWriter(directory, AssignedBaselineChartingMeasurementPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);

		dcrumDataPool = createPoolFileWriter(directory, DcRumPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		timeSeriesPool = createUncachedPoolFileWriter(directory, TimeSeriesDataPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);
		percentilesPool = createUncachedPoolFileWriter(directory, PercentilesSequencesDataPoolEntryFactory.getInstance(), deferredFlushWriterFlags, deferredPoolWriters);

		// Must stay after the last pool that joins deferredPoolWriters. A pool created after this
		// line is skipped by flushPools and fixups.
		deferredPoolWritersArray = deferredPoolWriters.toArray(new PoolFileWriter<?, ?>[deferredPoolWriters.size()]);

		// The emitters share primEmitters, so constants they write land in the same pools as
		// everything else.
		methodEmitter = new MetaMethodEmitter(primEmitters);
		integerArrayEmitter = new IntegerArrayEmitter(primEmitters);
		longArrayEmitter = new LongArrayEmitter(primEmitters);
		agentArrayEmitter = new AgentArrayEmitter(primEmitters);
		threadArrayEmitter = new ThreadArrayEmitter(primEmitters);
		// processingSessionCacheEntry is still null here; setWriterReaderSharedData supplies it
		// later.
		stringIndexWriter = new APIStringIndexWriter(stringPool, apiIndexPool, apiStringMap, processingSessionCacheEntry);

		// When appending, the serializers must match the path and node versions already recorded
		// for this session, so appended records keep the file's existing layout.
		if (appendMode) {
			purepathEntry = PathEntryFactory.getInstance().getFileEntryFor(RootExecPathInfo.class, sessionMetaDataInfo.getPathMajorVersion(), sessionMetaDataInfo.getPathMinorVersion());
			nodeEntry = PathEntryFactory.getInstance().getFileEntryFor(ExecPathNodeInfo.class, sessionMetaDataInfo.getNodeMajorVersion(), sessionMetaDataInfo.getNodeMinorVersion());
			pathEntry = PathEntryFactory.getInstance().getFileEntryFor(ExecPathInfo.class, sessionMetaDataInfo.getPathMajorVersion(), sessionMetaDataInfo.getPathMinorVersion());
			pathLinkEntry = PathEntryFactory.getInstance().getFileEntryFor(PathLinkInfo.class, sessionMetaDataInfo.getNodeMajorVersion(), sessionMetaDataInfo.getNodeMinorVersion());
		} else {
			// New sessions use the current serializers. writeMetaSessionFile records their
			// versions in the session header.
			purepathEntry = PathEntryFactory.getInstance().getEntry(RootExecPathInfo.class);
			nodeEntry = PathEntryFactory.getInstance().getEntry(ExecPathNodeInfo.class);
			pathEntry = PathEntryFactory.getInstance().getEntry(ExecPathInfo.class);
			pathLinkEntry = PathEntryFactory.getInstance().getEntry(PathLinkInfo.class);
		}
	}

	public PurePathSessionInfo.SessionOrigin getSessionOrigin() {
		return sessionOrigin;
	}

	/**
	 * File.equals compares abstract path names, so a relative and an absolute spelling of the same
	 * directory count as a mismatch and throw.
	 */
	protected void validateTargetDirectory(File directory, PurePathSessionInfo pathSessionInfo) {
		if (!pathSessionInfo.getDirectory().equals(directory)) {
			throw new IllegalStateException("The specified target directory '" + directory.toString() + "' does not match the directory specified by the session metadata (" + pathSessionInfo.getDirectory() + ")");
		}
	}

	@Override
	protected final FileSessionPrimitiveEmitterInterface getEmitters() {
		return primEmitters;
	}

	@Override
	protected final boolean appendToExistingFiles() {
		return appendMode;
	}

	/**
	 * Read from the metadata on every call, so pool writers take whatever value the metadata holds
	 * when each one is created.
	 */
	@Override
	protected final boolean useFileReferenceCompression() {
		return getMetaData().getFileReferenceCompression();
	}

	/**
	 * The assertion is checked only when assertions are enabled. It allows setting a listener from
	 * none, or clearing it with null, but not replacing one listener directly with another.
	 */
	@Override
	public final synchronized void setStoredPathIdentifierListener(StoredPathIdentifierListener listener) {
		assert this.storedPathIdentifierListener == null || listener == null : "It is only possible to have a single listener for stored path identifiers";
		this.storedPathIdentifierListener = listener;
	}

	/**
	 * Builds the class pool with a least-recently-used cache of 24576 entries. The cache hashes
	 * MetaClass through hashCodeIncludingMd5 rather than hashCode. The writer is registered in the
	 * base class's poolWriters and, if given, in the collector.
	 */
	private final <OT> PoolFileWriter<MetaClass, OT> createClassPoolFileWriter(File directory, PoolFileEntryFactory<MetaClass, OT> entryFactory, EnumSet<PoolFileWriter.WriterFlags> writerFlags, Collection<PoolFileWriter<?,?>> flushablePoolCollector) throws IOException {
		File targetFile = new File(directory, entryFactory.defaultFileName());
		// 24576 is passed both to the writer and to its cache, so the two are sized alike.
		PoolFileWriter<MetaClass, OT> writer = new PoolFileWriter<MetaClass, OT>(entryFactory, targetFile, getEmitters(), writerFlags,
		  24576, useFileReferenceCompression()) {
			@Override
			protected Map<MetaClass, OT> createCache() {
				return Cache.newLeastRecentlyUsedCache(24576, new HashCodeProvider<MetaClass>() {

					@Override
					public int hash(MetaClass o) {
						return o.hashCodeIncludingMd5();
					}
				});
			}
		};
		// In append mode the writer is positioned at the end of the existing file, so new classes
		// are added after the stored ones.
		if (appendToExistingFiles()) {
			writer.moveToEnd();
		}
		if (flushablePoolCollector != null) {
			flushablePoolCollector.add(writer);
		}
		poolWriters.add(writer);
		return writer;

	}

	/**
	 * Builds the meta-session writer. With an EmptyMap cache, nothing is deduplicated and every
	 * emit is written. Its header consists of the file header followed by the serialized
	 * sessionHeader.
	 */
	public final  PoolFileWriter<PurePathSessionInfo, Long> createSessionMetaPoolFileWriter(File directory, PoolFileEntryFactory<PurePathSessionInfo, Long> entryFactory, EnumSet<PoolFileWriter.WriterFlags> writerFlags, Collection<PoolFileWriter<?,?>> flushablePoolCollector) throws IOException {
		File targetFile = new File(directory, entryFactory.defaultFileName());
		PoolFileWriter<PurePathSessionInfo, Long> writer = new PoolFileWriter<PurePathSessionInfo, Long>(entryFactory, targetFile, getEmitters(), writerFlags,
				useFileReferenceCompression()) {
			// The file header plus 40 bytes reserved for the session header.
			private final int headerSize = FileHeader.getSize() + 40;

			// An empty map as cache means every emitted session info is written again instead of
			// being looked up.
			@SuppressWarnings("deprecation")
			@Override
			protected Map<PurePathSessionInfo, Long> createCache() {
				// no need to use caches here....
				return new EmptyMap<PurePathSessionInfo, Long>();
			}

			// Allocates a direct buffer of headerSize and writes the file header, then the session
			// header. sessionHeader must already be set (writeMetaSessionFile sets it before
			// emitting).
			@Override
			protected ByteBuffer emitHeader() throws IOException {
				ByteBuffer byteBuffer = new DirectBufferDispenser().nextBuffer(headerSize);
				WriteableBuffer writeableBuffer = new WriteableBuffer();
				writeableBuffer.setBuffer(byteBuffer);
				fileHeader.writeHeader(new DataOutputWriteableBufferWrapper(writeableBuffer));
				SessionHeaderEntry1.serializeHeader(sessionHeader, writeableBuffer);
				return byteBuffer;
			}

			@Override
			public int getHeaderSize() {
				return headerSize;
			}
		};
		if (flushablePoolCollector != null) {
			flushablePoolCollector.add(writer);
		}
		poolWriters.add(writer);
		return writer;

	}


	/**
	 * Opens or creates session.dtsf in read-write mode. It builds the stream buffer manager with
	 * the current static defaultBufferSize and the writeable buffer manager over it, then marks
	 * the writer INITIALIZED.
	 */
	public final synchronized BufferDispenserManagementInterface<ByteBuffer> initSessionFile(File directory, String sessionFileName) throws IOException {
		File sessionFile = new File(directory, "session.dtsf");
		// Replaces the sessionFile field; closeInternal closes whatever this field holds.
		this.sessionFile = new RandomAccessFile(sessionFile, "rw");
		streamBufferManager = FilestoreBufferManagerFactory.getInstance().createSessionFileWriterBufferManager(this.sessionFile, defaultBufferSize);
		writeableBufferManager = new WriteableBufferManager(streamBufferManager, getMetaData().getFileReferenceCompression());
		writerState = WriterState.INITIALIZED;
		return streamBufferManager;
	}

	/**
	 * Pre-increment, so once startSession has set the counter to 0, the first path gets 1. It does
	 * not lock; its caller startPath does.
	 */
	public int newPathSequenceNr() {
		return ++pathSequenceNr;
	}

	/**
	 * Reports the soft position, which includes bytes still in the buffer, not only bytes already
	 * on disk.
	 */
	@Override
	public long getStreamPosition() {
		return streamBufferManager.getSoftPosition();
	}

	/**
	 * Fills the session header with session version 1.21 and the versions of the chosen path and
	 * node serializers, merges in the metadata, then emits and flushes the metadata. The header
	 * must be complete before the flush, because emitHeader serializes it.
	 */
	protected void writeMetaSessionFile(PurePathSessionInfo metaData) throws SerializationException, IOException {
		sessionHeader = new SessionHeader1();
		sessionHeader.magic = SessionConstants.MAGIC_BYTES;
		sessionHeader.sessionMajorVersion = 1;
		sessionHeader.sessionMinorVersion = 21;
		sessionHeader.pathMajorVersion = purepathEntry.getMajorVersion();
		sessionHeader.pathMinorVersion = purepathEntry.getMinorVersion();
		sessionHeader.nodeMajorVersion = nodeEntry.getMajorVersion();
		sessionHeader.nodeMinorVersion = nodeEntry.getMinorVersion();
		// Merges metadata and the meta-session file header into the session header before it is
		// serialized.
		sessionHeader.updateSessionInfo(metaData, fileHeader);

		// Emit and flush together, because this pool is not in any collector that would flush it
		// later.
		this.metaSessionPool.emit(metaData);
		this.metaSessionPool.flush();
	}

	/**
	 * Moves the writer to SESSION_STARTED. It takes the lock file, registers the session, resets
	 * the path counter, writes the meta-session file and the stream file header, and prepares
	 * visit tracking. A second call, or a call after finishing or closing, throws
	 * IllegalStateException.
	 */
	@Override
	public synchronized PurePathSessionInfo startSession() throws PathHandlerException {
		// Ordinal comparison, so SESSION_STARTED, PATH_STARTED, SESSION_FINISHED and CLOSED all
		// count as already started.
		if (writerState.ordinal() >= WriterState.SESSION_STARTED.ordinal()) {
			throw new IllegalStateException("Session is already: " + writerState);
		}

		// Keeps a begin timestamp set by the caller and uses the current time only when the value
		// is zero or negative.
		if (getMetaData().getBeginTimestamp() <= 0) {
			getMetaData().setBeginTimestamp(System.currentTimeMillis());
		}

		// Every failure inside is wrapped in PathHandlerException.
		try {
			File lockFile = new File(directory, "session.lck");
			// createNewFile fails when session.lck already exists, so a second writer on the same
			// directory cannot start a session while the lock remains.
			if (!lockFile.createNewFile()) {
				throw new IOException("Unable to create session lock."+lockFile.getAbsolutePath());
			}
			sessionLockFile = lockFile;

			// Registration happens after the lock is held and before any session data is written.
			registerProcessingSession();

			// Reset here, so the first path of this session gets number 1.
			pathSequenceNr = 0;
			writeMetaSessionFile(getMetaData());

			// initialize buffer
			FileHeader fileHeader = new FileHeader(Version.current, FileHeader.FileSignature.FileSesssion_Session);

			// The stream starts with a file header sized FileHeader.getSize(). writeBuffer pushes
			// it to the file right away, before any path.
			WriteableBufferInterface writableBuffer = writeableBufferManager.nextBuffer(FileHeader.getSize());
			fileHeader.writeHeader(new DataOutputWriteableBufferWrapper(writableBuffer));
			streamBufferManager.writeBuffer();
			writerState = WriterState.SESSION_STARTED;

			// Only non-continuous sessions track visits written during the session. Continuous
			// recording sessions keep pendingVisits null.
			if (getSessionOrigin() != PurePathSessionInfo.SessionOrigin.continuous_recording) {
				pendingVisits = new HashSet<VisitInterface>();
			}
			return getMetaData();
		} catch (Exception e) {
			// The lock is removed only if this call created it and the state was not yet
			// SESSION_STARTED. If deletion fails, the file is scheduled for removal at JVM exit.
			if (writerState != WriterState.SESSION_STARTED && sessionLockFile != null && !sessionLockFile.delete()) {
				sessionLockFile.deleteOnExit();
			}
			throw new PathHandlerException("startSession failed", e);
		}

	}

	/**
	 * Flushes all pools, optionally forces the channel, marks the metadata finished, records the
	 * directory size, and finishes the session before releasing the lock. The state becomes
	 * SESSION_FINISHED only when all of this succeeds; after an exception the state is unchanged.
	 */
	@Override
	public synchronized PurePathSessionInfo endSession() throws PathHandlerException {
		try {
			// Flushing must come first, so that performFixup measures the directory with all
			// buffered data written.
			flushAllPools();
			if (SessionConstants.FORCE_CHANNEL_ON_CLOSE.getValue()) {
				streamBufferManager.force();
			}
			// Marked finished before finishSession, so the final metadata update carries the
			// finished state.
			getMetaData().setState(SessionMetaDataInterface.State.finished);
			performFixup();

			// Calls this class's override, which fixes up pending visits before the base class
			// finishes the session.
			finishSession(getMetaData());

			// A lock that cannot be deleted is scheduled for deletion at JVM exit and logged. This
			// does not fail the call.
			if (sessionLockFile != null && !sessionLockFile.delete()) {
				sessionLockFile.deleteOnExit();
				logger.warning("Unable to remove session lock. Trying to delete on JVM exit.");
			}
		} catch (Exception e) {
			throw new PathHandlerException("endSession failed", e);
		}
		// Set outside the try, so it is reached only when no exception was thrown.
		writerState = WriterState.SESSION_FINISHED;
		return getMetaData();
	}

	/**
	 * For sessions that are not continuous recordings, drops this session's non-CSR storage
	 * position from every active visit of the application session. It then writes final data for
	 * the visits stored during this session and clears their business transaction storage
	 * positions before the base class finishes.
	 */
	@Override
	public synchronized void finishSession(PurePathSessionInfo session) throws IOException {
		if (isDebugSessionStorage.getValue()) {
			logger.info("Finishing session "+getSessionReference()+". Data start time: "+new Date(session.getDataStartTime())+", data end time: "+new Date(session.getDataEndTime()));
		}

		// Continuous recording sessions skip all visit cleanup here; their visits are handled by
		// finalizeVists and updateVisitsForSessionClose.
		if (sessionOrigin != PurePathSessionInfo.SessionOrigin.continuous_recording) {

			// Here the application session is looked up by the system profile name of the session
			// reference.
			if (applicationSessionResolver != null) {
				ApplicationSessionInterface applicationSession = applicationSessionResolver.getApplicationSession(getSessionReference().getSystemProfileName());
				if (applicationSession != null) {
					for (VisitInterface visitInterface : applicationSession.getVisitStore().getAllActiveVisits()) {
						SessionStorageVisitContext processingContext = visitInterface.getProcessingContext(SessionStorageVisitContext.class);
						if (processingContext != null) {
							processingContext.removeNonCSRStoragePosition(getSessionReference());
						}
					}
				}
			}

			// updateVisits patches each visit's pool entry and meta index. Setting pendingVisits
			// to null afterwards prevents a second finishSession from repeating the fixups.
			if (pendingVisits != null && !pendingVisits.isEmpty()) {
				updateVisits(pendingVisits);
				for (VisitInterface visitInterface : pendingVisits) {
					visitInterface.removeVisitRelatedBtDataStoragePositions(getSessionReference());
				}
				pendingVisits = null;
			}
		}

		// The base class runs last, after all visit data of this session is in place.
		super.finishSession(session);
	}

	/**
	 * Copies time range and path count into the metadata, then stores the directory size on disk.
	 * endSession calls it after flushAllPools.
	 */
	protected void performFixup() {
		checkWritingAllowed();
		getMetaData().setSize(FileTools.calculateDirectorySize(directory));
	}

	/**
	 * Despite its name, it only copies state into the metadata: the data time range and, once at
	 * least one flush has happened, flushedPathCount as the PurePath count.
	 */
	private void checkWritingAllowed() {
		getMetaData().setDataStartTime(dataStartTime);
		getMetaData().setDataEndTime(dataEndTime);
		// -1 means no flush yet. In that case the stored PurePath count is left as it was.
		if (flushedPathCount >= 0) {
			getMetaData().setPurePathCount(flushedPathCount);
		}		
	}

	/**
	 * Set by abort. startPath refuses new paths once it is true, and endPath wakes the waiting
	 * abort through notifyAll.
	 */
	private volatile boolean writeAborted = false;

	/**
	 * Data pools flush deferred and also on overflow; index pools flush deferred only; the
	 * meta-session pool gets no flags.
	 */
	private static final EnumSet<PoolFileWriter.WriterFlags> deferredFlushWriterFlags = EnumSet.of(PoolFileWriter.WriterFlags.DEFFERED_FLUSH, PoolFileWriter.WriterFlags.FLUSH_ON_OVERFLOW);
	private static final EnumSet<PoolFileWriter.WriterFlags> deferredFlushOnlyFlags = EnumSet.of(PoolFileWriter.WriterFlags.DEFFERED_FLUSH);
	private static final EnumSet<PoolFileWriter.WriterFlags> noWriterFlags = EnumSet.noneOf(PoolFileWriter.WriterFlags.class);


	final MultiAbstractNodeAttachment nodeAttachment = new MultiAbstractNodeAttachment();

	private VisitStore visitStore = null;

	final BooleanWrapper flushInProgress = new BooleanWrapper();

	long emitCounter;
	long emitOffset;

	/**
	 * Widens the session's data range with one interval through the base class helpers
	 * getMinDataStartTime and getMaxDataEndTime. With debugging on, it first logs end times more
	 * than 28,800,000 ms ahead of the current clock.
	 */
	private final void updateDataTimeRange(long startDate, long endTime) {
		if (isDebugSessionStorage.getValue() && endTime > System.currentTimeMillis()+28800000L) {
			logger.log(Level.WARNING, "Detected future end time: currentTime="+new Date()+", endTime="+new Date(endTime), new Exception());
		}

		// Callers pass the same value for both bounds when they have a single timestamp, as the
		// DC-RUM and time series paths do.
		dataStartTime = getMinDataStartTime(dataStartTime, startDate);
		dataEndTime = getMaxDataEndTime(dataEndTime, endTime);
	}

	/**
	 * Worked values: metadata version 1.21 gives 2, 1.9 gives 8, and 2.0 gives 2. The major
	 * version is checked first, so any version above 1 gives 2 whatever its minor version.
	 */
	protected final int getPathHeaderSize() {
		// sessions older than version 1.10 use the longer path header
		if (getMetaData().getSessionMajorVersion() > 1
		  || (getMetaData().getSessionMajorVersion() == 1 && getMetaData().getSessionMinorVersion() >= 10)) {
			return 2;
		} else {
			return 8;
		}
	}

	/**
	 * Opens a path: assigns its sequence number, widens the time range, builds the meta index
	 * record, writes visit data and the root path record to the stream, emits DC-RUM data, and
	 * notifies the listener. It returns the sequence number, which is also the path's storage
	 * location for later fixups.
	 */
	@Override
	public synchronized int startPath(ProcessibleRootExecPath rootPath) throws PathHandlerException {
		// Only SESSION_STARTED is accepted. A path already in progress, or an unstarted or
		// finished session, throws.
		if (writerState != WriterState.SESSION_STARTED) {
			throw new IllegalStateException("Session must be started to start a path! Current state: " + writerState);
		}
		if (writeAborted) {
			throw new IllegalStateException("Session writing has been aborted!");
		}
		// A negative duration is clamped to 0, so a path with start 1000 and duration -5 widens
		// the range to [1000, 1000].
		long startDate = (long) rootPath.getStartDate();
		int duration = (int) Math.max(0, rootPath.getDuration());
		updateDataTimeRange(startDate, startDate + duration);

		try {
			// Node numbering restarts with each path.
			nodeSequenceNr = 0;
			int pathSequenceNr = newPathSequenceNr();
			// initialize buffer
			pathMetaIndexInfo = new PathMetaIndexInfo1();
			// The offset is taken before the path marker is written, so both the path index and
			// the meta index point at the marker itself.
			pathIndexInfo = new PathIndexInfo1(streamBufferManager.getSoftPosition());
			// The root path holder is reused, so leftovers from the previous path must be cleared
			// before this one is filled in.
			rootPathInfo.clear();

				ProcessibleExecPath execPath = rootPath.getEntryPath();

				rootPathInfo.setExecPath(execPath);
				rootPathInfo.startPosition = pathIndexInfo.offset;
				rootPathInfo.metaIndex = pathMetaIndexInfo;
				rootPathInfo.curSessionReference = sessionReference;
				rootPathInfo.entryCount = 0;

			// With a redirector set, the uplink and every linked path identifier are rewritten to
			// their redirected locations before serialization, so the stored references point to
			// the redirected paths.
			if (pathIdentifierRedirector != null) {
				rootPathInfo.setUplinkPathIdentifier(pathIdentifierRedirector.getRedirectedPathLocation(rootPath.getUplinkPathIdentifier()));
				int linkedPathsCount = rootPath.getLinkedPathsCount();
				if (linkedPathsCount > 0) {
					List<PathIdentifier> adjustedLinkedPaths = new ArrayList<PathIdentifier>(linkedPathsCount);
					for (PathIdentifier pathIdentifier : rootPath.getLinkedPaths()) {
						adjustedLinkedPaths.add(pathIdentifierRedirector.getRedirectedPathLocation(pathIdentifier));
					}
					rootPathInfo.setLinkedPaths(adjustedLinkedPaths);
				}
			}

			/*
			 * Path:
			 * 1. Write PurepathMarker
			 * 2. Write PurePathInfo
			 */

			pathMetaIndexInfo.id = pathSequenceNr;
			// Flags, agent, tag, offset, time, entry count and visit id go into the meta index
			// record that endPath emits. entryCount starts at 0 and is raised by each node,
			// subpath and link.
			pathMetaIndexInfo.flags = RootExecPathFileEntry1.getPurePathStorageState(rootPath);
			pathMetaIndexInfo.agentId = rootPath.getAgentId();
			pathMetaIndexInfo.tagId = rootPath.getTagId();
			pathMetaIndexInfo.rootPathOffset = pathIndexInfo.offset;
			pathMetaIndexInfo.startDate = startDate;
			pathMetaIndexInfo.duration = duration;
			pathMetaIndexInfo.entryCount = 0;
			pathMetaIndexInfo.visitId = rootPath.getVisitId();

			PathCategorizationAttachment categorizationAttachment = rootPath.getTransactionAttachment(PathCategorizationAttachment.class);
			// Paths without a categorization attachment get 0 as their categorization flags.
			pathMetaIndexInfo.categorizationFlags = categorizationAttachment!=null?categorizationAttachment.getBitmask().longValue():0;

			VisitInterface visit = rootPath.getVisit();
			// For non-continuous sessions the visit itself is written first. This is needed
			// because emitVisitReferenceForPath expects the visit's storage position to exist
			// already.
			if (visit != null) {
				if (sessionOrigin != PurePathSessionInfo.SessionOrigin.continuous_recording) {
					writeVisit(visit);
				}
				pathMetaIndexInfo.visitRef = emitVisitReferenceForPath(visit);
			}

			// Requests 122 bytes for the marker. The serializer below continues through the same
			// buffer manager, so the root path record follows the marker in the stream.
			WriteableBufferInterface buffer = writeableBufferManager.nextBuffer(122);

			// root path start marker
			buffer.putShort((short) -26981);

			// The serializer gets rootPathInfo, which holds pathMetaIndexInfo as metaIndex.
			// parentPathRef, checked further down, can only be set through that link.
			purepathEntry.serialize(rootPathInfo, writeableBufferManager, primEmitters);
			// Only recording and continuous recording sessions assign the path its storage
			// location (session reference plus sequence number).
			if (getMetaData().getSessionOrigin()== PurePathSessionInfo.SessionOrigin.recording || getMetaData().getSessionOrigin()== PurePathSessionInfo.SessionOrigin.continuous_recording) {
				rootPath.setStorageLocation(this.sessionReference, pathSequenceNr);
			}

			// DC-RUM data is emitted only when no redirector is active.
			if (pathIdentifierRedirector == null) {
				Collection<DimensionDataInterface> dcRumData = rootPath.getDcRumData();
				if (dcRumData != null && dcRumData.size() > 0) {
					DcRumIndex dcRumIndex = new DcRumIndex();

					// use identifier with local storage location!
					PathIdentifier localPathIdentifier = rootPath.getPathIdentifier();
					// If the path's identifier has no file location (id of 0 or less) or points to
					// another session, a copy is given this session's location. The path's own
					// identifier object is left untouched.
					if (localPathIdentifier.getFilePathId() <= 0 || !localPathIdentifier.getSessionId().equals(getSessionReference().getUniqueSessionId())) {
						localPathIdentifier = new PathIdentifier(localPathIdentifier);
						localPathIdentifier.setStorageLocation(getSessionReference().getUniqueSessionId(), pathSequenceNr);
					}
					for (DimensionDataInterface dcRumDimensionData : dcRumData) {
						emitDcRumDimensionData(dcRumIndex, localPathIdentifier, dcRumDimensionData);
					}
				}
			}

			// Notifies the listener only when serialization set a positive parent reference.
			if (this.storedPathIdentifierListener != null && pathMetaIndexInfo.parentPathRef > 0) {
				storedPathIdentifierListener.parentPathReferenceAdded(
				  rootPathInfo.getExecPath().getRootPath().getUplinkRootPath(),
				  rootPathInfo.getUplinkPathIdentifier(),
				  this.sessionReference,
				  pathMetaIndexInfo.parentPathRef);
			}

			// Set last. If any earlier step throws, the state stays SESSION_STARTED even though
			// the sequence number has already been used.
			writerState = WriterState.PATH_STARTED;
			return pathSequenceNr;
		} catch (Exception e) {
			throw new PathHandlerException("startPath failed", e);
		}
	}

	/**
	 * Writes a visit at most once per session. If its storage context already holds a stored
	 * position for this session, that offset is returned. Otherwise the initial visit record is
	 * emitted, its position is recorded, and the visit is queued in pendingVisits for the fixup at
	 * finishSession.
	 */
	@Override
	public Integer writeVisit(VisitInterface visit) throws IOException {

		assert sessionOrigin != PurePathSessionInfo.SessionOrigin.continuous_recording;

		SessionStorageVisitContext storageContext = visit.getOrCreateProcessingContext(SessionStorageVisitContext.class, SessionStorageVisitContext.DEFAULT_CREATOR);

		// Position lookup is per session reference, so the same visit can be written once in each
		// session it appears in.
		VisitPosition storagePosition = storageContext.getNonCSRStoragePosition(getSessionReference());
		if (storagePosition != null && storagePosition.isAlreadyStored()) {
			return storagePosition.getPositionInFile();
		} else {
			// The returned offset is what later visit fixups (updateVisits, via
			// getSessionStoragePosition) use to find the record.
			Integer emittedEntry = primEmitters.emitVisitInitital(visit);
			storageContext.addNonCSRStoragePosition(new WriteVisitPosition(visit.getVisitID(), getSessionReference(), emittedEntry, true));
			pendingVisits.add(visit);
			// The check loop runs only when assertions are enabled for this class.
			if (getClass().desiredAssertionStatus()) {
				for (VisitReferencePosition referencePosition : storageContext.getVisitReferencesToUpdate()) {
					assert !referencePosition.getStoredSessionReference().equals(getSessionReference()):" There must be no references to visits that require an update for non-continuous recording sessions";
				}
			}
			return emittedEntry;
		}
	}

	/**
	 * Returns the offset of a visit reference entry for the current path. A non-continuous session
	 * references the position recorded by writeVisit. A continuous session references the stored
	 * position if the visit is already stored and flushed. Otherwise it writes a placeholder and
	 * registers it for updateVisitReference to patch.
	 */
	private Integer emitVisitReferenceForPath(VisitInterface visit) throws IOException {
		Preconditions.checkNotNull(visit);
		SessionStorageVisitContext visitStorageContext = visit.getOrCreateProcessingContext(SessionStorageVisitContext.class, SessionStorageVisitContext.DEFAULT_CREATOR);

		// For non-continuous sessions writeVisit has just run, so the position is looked up
		// instead of written again.
		if (sessionOrigin != PurePathSessionInfo.SessionOrigin.continuous_recording) {
			VisitPosition visitPos = visitStorageContext.getNonCSRStoragePosition(getSessionReference());
			assert visitPos != null; // has already been added by writeVisit
			return primEmitters.emitVisitReference(visitPos);
		}

		// A reference to the real position is possible only when the visit is both stored and
		// flushed; otherwise the placeholder branch below is used.
		if (visitStorageContext.hasAlreadyBeenStored() && visitStorageContext.hasAlreadyBeenFlushed()) {
			VisitPosition storagePosition = visitStorageContext.getStoragePosition();
			return primEmitters.emitVisitReference(storagePosition);
		}

		// The placeholder carries only the visit id. Its real position is written into this entry
		// later.
		Integer emittedVisitReference = primEmitters.emitVisitReference(new NotYetStoredVisitPosition(visit.getVisitID()));

		VisitReferencePosition referencePosition = new VisitReferencePosition(getEmitters().getSessionReference(), emittedVisitReference);
		// Checks first, so the same entry is registered only once even if several paths reach this
		// point.
		if (!visitStorageContext.containsVisitReferenceToUpdate(referencePosition)) {
			visitStorageContext.addVisitReferenceToUpdate(referencePosition);
		}
		return emittedVisitReference;
	}

	/**
	 * Emits one DC-RUM dimension record and one path identifier, then writes an index entry
	 * linking their two offsets, and marks the session as having DC-RUM data. The DcRumIndex
	 * object is reused by the callers, so both offsets are overwritten before each emit.
	 */
	private void emitDcRumDimensionData(DcRumIndex dcRumIndex, PathIdentifier pathIdentifier, DimensionDataInterface dcRumDimensionData) throws IOException, SerializationException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while writing dcrum-data");
		}

		// The returned offset is stored in the index so the reader can find the dimension data.
		Long emittedDimensionData = primEmitters.emitDcRumDimensionData(dcRumDimensionData);
		dcRumIndex.setOffset(emittedDimensionData);

		Integer emittedPathIdentifier = primEmitters.emitPathIdentifier(pathIdentifier);
		dcRumIndex.setPathIdentifierOffset(emittedPathIdentifier);
		// Emitted only after both offsets are set.
		dcrumIndexPool.emit(dcRumIndex);

		// Set on every call, even when the same session already has the flag.
		getMetaData().setHasDcRumData(true);
	}

	/**
	 * Closes the current path. It records a defect if requested, updates the metadata time range,
	 * emits pending visit meta indexes, the path meta index and optional CAS data, then counts the
	 * path and flushes if the chunk is full. The state returns to SESSION_STARTED even on failure,
	 * and a waiting abort is woken.
	 */
	@Override
	public synchronized void endPath(ProcessibleRootExecPath rootPath, boolean errorState) throws PathHandlerException {
		if (writerState != WriterState.PATH_STARTED) {
			throw new IllegalStateException("Path must be started to end a path!");
		}
		try {
			// In the error case both the live path and the stored flags are marked defective.
			if (errorState) {
				rootPath.setPurePathStoredDefect();
				pathMetaIndexInfo.flags |= PurePathState.setPurePathDefective((short) pathMetaIndexInfo.flags, true);
			}
			// Keeps the metadata time range current after each path, without waiting for a flush.
			getMetaData().setDataStartTime(dataStartTime);
			getMetaData().setDataEndTime(dataEndTime);

			// Visit meta indexes go out before the path meta index, so on the same flush they sit
			// in front of the entry that follows them.
			for (VisitMetaIndex pendingVisitMetaIndex : pendingVisitMetaIndexes) {
				visitsMetaIndexPool.emit(pendingVisitMetaIndex);
			}
			// The offset returned here becomes the CAS record's path index location, linking CAS
			// data to this path's meta index entry.
			Integer emittedPathMetaIndex = pathMetaIndex.emit(pathMetaIndexInfo);

			CasUemDimensionDataInterface casUemData = rootPath.getCasUemData();
			if (casUemData != null) {
				// The shared casDataRecord is overwritten for each path.
				casDataRecord.applyCasData(casUemData);
				casDataRecord.setPathIndexLocation(emittedPathMetaIndex);
				casDataPool.emit(casDataRecord);
			}

			// Cleared only after a successful emit; if an earlier step throws, the entries stay
			// queued for the next path.
			pendingVisitMetaIndexes.clear();

			// A path counts toward the chunk only when it was emitted without an exception.
			finishedPathsSinceFlush++;
			flushIfChunkFull();

			// Releases the per-path holders so the finished path is not kept reachable through
			// them.
			pathIndexInfo = null;
			rootPathInfo.setExecPath(null);
		} catch (Exception e) {
			throw new PathHandlerException("endPath failed", e);
		} finally {
			writerState = WriterState.SESSION_STARTED;
			if (writeAborted) {
				this.notifyAll();
			}
		}

	}
	/**
	 * Counts paths (and status fixups) since the last flush. flushAllPools resets it; isFlushDue
	 * and flushIfChunkFull read it.
	 */
	private int finishedPathsSinceFlush;

	/**
	 * With the default chunk size of 10000, the 10000th finished path since the last flush
	 * triggers a full flush inside endPath.
	 */
	private void flushIfChunkFull() throws IOException, SerializationException {
		if (finishedPathsSinceFlush >= flushChunkSize.getValue()) {
			flushAllPools();
		}
	}

	/**
	 * With force set it flushes unconditionally. Otherwise it flushes only if at least one path
	 * finished and the minimum interval has passed since the last flush.
	 */
	@Override
	public synchronized void makeFinishedDataAvailable(boolean force) throws IOException, SerializationException {
		if (force || isFlushDue()) {
			flushAllPools();
		}
	}

	/**
	 * Both conditions must hold. With no finished paths, nothing is flushed however long the
	 * interval has been.
	 */
	private boolean isFlushDue() {
		return finishedPathsSinceFlush > 0 && isFlushIntervalElapsed();
	}

	/**
	 * Worked example with the 10000 ms default: last flush at t, a call at t+10000 is not due, a
	 * call at t+10001 is.
	 */
	private boolean isFlushIntervalElapsed() {
		return (System.currentTimeMillis() - lastFlushTime) > minimumFlushInterval;
	}

	/**
	 * Writes the deferred data pools, then the stream buffer, then the index pools, so index
	 * entries reach the file after the data they refer to. It then resets the chunk counter,
	 * records the time and the flushed path count, and copies them into the metadata.
	 */
	private void flushAllPools() throws IOException, SerializationException {
		flushPools(deferredPoolWritersArray);
		// Only the dirty flag is reset here.
		if (stringIndexWriter.isDirty()) {
			stringIndexWriter.setDirty(false);
		}
		// Writes the buffered stream data (paths and nodes) after the pools its records point
		// into.
		streamBufferManager.writeBuffer();
		// Index pools come last. Putting them before writeBuffer would let an index entry reach
		// disk ahead of the stream data it locates.
		for (PoolFileWriter<?, ?> poolFileWriter : flushablePoolWriters) {
			poolFileWriter.flush();
		}

		finishedPathsSinceFlush = 0;
		lastFlushTime = System.currentTimeMillis();
		// pathSequenceNr equals the number of paths started, so after 3 paths the metadata reports
		// 3.
		flushedPathCount = pathSequenceNr;
		checkWritingAllowed();
	}

	/**
	 * Pushes metadata to the session manager only when new paths have been flushed since the last
	 * push.
	 */
	@Override
	public synchronized void updateMetadataInSessionManager() throws IOException {
		// Worked example: after flushes at 3 and then 5 paths, the first call pushes and stores 3.
		// The next call after the flush at 5 pushes again. A call with no new flush does nothing.
		if (metadataUpdatedPathCount < flushedPathCount) { // no need to run update if nothing has been written...
			checkWritingAllowed();
			updateSessionMetadata();
			metadataUpdatedPathCount = flushedPathCount;
		}
	}

	/**
	 * Patches the final data of the given visits, removes them from the store's caches for this
	 * session when a store is given, and tells each visit that it finished in this session.
	 */
	@Override
	public synchronized void finalizeVists(Collection<VisitInterface> visits, VisitStore visitStore) throws IOException {
		updateVisits(visits);
		if (visitStore != null) {
			visitStore.removeVisitsFromStorageCaches(visits, sessionReference);
		}
		for (VisitInterface visit : visits) {
			visit.finishedInSession(sessionReference);
		}
	}

	/**
	 * Rewrites the pool entry and meta index of each given visit at its stored position in this
	 * session. A null or empty collection returns before the closed check.
	 */
	@Override
	public synchronized void updateVisits(Collection<VisitInterface> toUpdate) throws IOException {
		if (toUpdate == null) {
			return;
		}
		if (toUpdate.isEmpty()) {
			return;
		}
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while updating visits");
		}

		// Both holders are reused for every visit; the meta index is reset before each one.
		VisitMetaIndex visitMetaIndex = new VisitMetaIndex();
		VisitEntry visitEntry = new VisitEntry();
		for (VisitInterface visit : toUpdate) {
			int visitPos = visit.getSessionStoragePosition(sessionReference);
			// Visits without a positive storage position in this session are skipped.
			if (visitPos > 0) {
				visitMetaIndex.reset();
				visitEntry.initialize(visit, visitMetaIndex);
				// The visit entry fills visitMetaIndex while initializing, and the same values are
				// then written into the meta index pool at the same position.
				visitsPool.performFixup(visitEntry, visitPos, deferredPoolWritersArray, PoolFileEntryInterface.PoolFileEntryFixupType.Visit);
				// No other pool array is passed to the meta index fixup, unlike the visit pool
				// fixup.
				visitsMetaIndexPool.performFixup(visitMetaIndex, visitPos, null, PoolFileEntryInterface.PoolFileEntryFixupType.VisitIndex);
			}
		}

	}

	/**
	 * Finalizes every visit that was stored in this session but not finished. A null store makes
	 * this a no-op.
	 */
	@Override
	public synchronized void updateVisitsForSessionClose(VisitStore visitStore) throws IOException {
		if (visitStore == null) {
			return;
		}
		finalizeVists(visitStore.getAllStoredButUnfinishedVisitsOfSession(sessionReference), visitStore);
	}

	/**
	 * Single-visit updates are not supported; callers use updateVisits or finalizeVists.
	 */
	@Override
	public void updateVisit(VisitInterface visit) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Overwrites a placeholder visit reference, at the file position recorded for it, with the
	 * visit's now known position.
	 */
	@Override
	public void updateVisitReference(VisitReferenceUpdate visitReferenceUpdate) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while updating visit reference");
		}

		VisitReferencePosition visitRefPos = visitReferenceUpdate.getReferencePos();
		// The reference's position in its file is where the placeholder written by
		// emitVisitReferenceForPath sits.
		visitReferencePool.performFixup(visitReferenceUpdate.getVisitPos(), visitRefPos.getPositionInFile(), deferredPoolWritersArray, PoolFileEntryInterface.PoolFileEntryFixupType.VisitReference);
	}

	/**
	 * Rewrites the state flags of already stored paths. It adds uplink and visit information where
	 * present, records business transaction data positions on the related visit, and counts each
	 * update so a later flush writes it.
	 */
	@Override
	public synchronized void updatePurepathStatus(Collection<ProcessibleRootExecPathLink> execPathLinks, SessionFileReader reader) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while updating purepath status");
		}
		// Forces a flush first, so every entry targeted by the fixups below is already in its
		// file.
		makeFinishedDataAvailable(true); // push current updates into the pools...
		for (ProcessibleRootExecPathLink execPathLink : execPathLinks) {
			int pathStorageLocation = execPathLink.getStoredSessionPathId();
			int pathIndexInfo = execPathLink.getPurePathState();
			long visitId = execPathLink.getVisitId();
			PathIdentifier uplinkIdentifier = execPathLink.getUplinkPathIdentifier();
			// A fresh, mostly empty meta info per link. The fixup type decides which of its fields
			// are written.
			PathMetaIndexInfo1 metaInfo = new PathMetaIndexInfo1();
			metaInfo.visitId = visitId;
			// Having an uplink identifier clears the uplink-pending state before the flags are
			// stored.
			if (uplinkIdentifier != null) {
				pathIndexInfo = PurePathState.setUplinkStatePending(pathIndexInfo, false);
			}
			metaInfo.flags = pathIndexInfo;
			PoolFileEntryInterface.PoolFileEntryFixupType fixupType = PoolFileEntryInterface.PoolFileEntryFixupType.PurePathState;

			// The fixup widens with the data available: state only; state plus uplink info; or
			// state, uplink info and visit id when a visit id is also present (then an uplink is
			// asserted).
			if (uplinkIdentifier != null || visitId > 0) {
				assert metaInfo.hasUplink() :
					"The hasUplink flag has to be set if we have an uplink path identifier set: " +
						"parentRootPathIdentifier="+uplinkIdentifier+", "+
						"session="+this.sessionReference;
				// fill up missing info as well..
				metaInfo.parentPathRef = pathIdentifierPool.emit(uplinkIdentifier);
				if (this.storedPathIdentifierListener != null && metaInfo.parentPathRef > 0) {
					storedPathIdentifierListener.parentPathReferenceAdded(
					  execPathLink.getUplinkRootPath(),
					  execPathLink.getUplinkPathIdentifier(),
					  this.sessionReference,
					  metaInfo.parentPathRef);
				}

				// From here on the fixup also writes parentPathRef, the offset of the emitted
				// uplink identifier.
				fixupType = PoolFileEntryInterface.PoolFileEntryFixupType.PurePathStateAndUplinkInfo;
				if (visitId > 0) {
					assert uplinkIdentifier != null;
					fixupType = PoolFileEntryInterface.PoolFileEntryFixupType.PurePathStateAndUplinkInfoAndVisitId;
				}
			}
			// The location is the path's sequence number from startPath, which locates its meta
			// index entry.
			pathMetaIndex.performFixup(metaInfo, pathStorageLocation, deferredPoolWritersArray, fixupType);

			// The visit comes from the uplink root path if there is one, otherwise from the visit
			// store by id. If neither finds a visit, no business transaction data position is
			// recorded.
			VisitInterface visit = null;
			ProcessibleRootExecPath uplinkRootPath = execPathLink.getUplinkRootPath();
			if (uplinkRootPath != null) {
				visit = uplinkRootPath.getVisit();
			}
			// visitStore is the store found in the constructor and is null when no application
			// session was resolved.
			if (visit == null && visitId > 0 && visitStore!=null) {
				visit = visitStore.findVisit(visitId);
			}
			if (visit != null) {
				assert visit.getVisitID() == visitId: "wrong visit id while updating purepath status: "+visit.getVisitID()+" != "+visitId;
				// Reads back the meta index just flushed through the given reader to get the
				// business transaction data position.
				long storagePosition = reader.loadPathMetaIndexInfo(pathStorageLocation).getBtDataPosition();
				visit.addVisitRelatedBtDataStoragePosition(getSessionReference(), storagePosition);

			}
			// Counted like a finished path, so makeFinishedDataAvailable treats pending fixups as
			// a reason to flush.
			finishedPathsSinceFlush++;
		}
	}

	/**
	 * Flushes, then overwrites each path identifier stored at the given offset in the path
	 * identifier pool. No fixup type is passed.
	 */
	@Override
	public synchronized void updatePathIdentifiers(List<PathIdentifierStorageLocation> pathStorageLocations) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while updating pathidentifiers");
		}
		// The forced flush ensures the entries being rewritten are already on disk.
		makeFinishedDataAvailable(true); // push current updates into the pools...
		for (PathIdentifierStorageLocation pathIdentifierStorageLocation : pathStorageLocations) {
			PathIdentifier pathIdentifier = pathIdentifierStorageLocation.getPathIdentifier();
			int offset = pathIdentifierStorageLocation.getPathIdentifierLocation();
			// The offset comes from where the identifier was stored earlier, e.g. as a DC-RUM or
			// uplink reference.
			pathIdentifierPool.performFixup(pathIdentifier, offset, deferredPoolWritersArray, null);
		}
	}

	/**
	 * Flushes, then writes only the visit id into the meta index entry of the path at its file
	 * path id. It counts as a finished path for the next due flush.
	 */
	public synchronized void updatePurepathVisitId(PathIdentifier pathIdentifier, long vid) throws IOException {
		assert pathIdentifier.getFilePathId() > 0 : "we can only fixup paths where we know the storage location";
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while updating visit-id of purepath");
		}
		makeFinishedDataAvailable(true);

		PathMetaIndexInfo1 metaInfo = new PathMetaIndexInfo1();
		metaInfo.visitId = vid;
		// The path's file path id is its sequence number in this session, which is also the
		// location of its meta index entry.
		pathMetaIndex.performFixup(metaInfo, pathIdentifier.getFilePathId(), deferredPoolWritersArray, PoolFileEntryInterface.PoolFileEntryFixupType.PurePathVisitId);
		finishedPathsSinceFlush++;
	}

	/**
	 * Writes a link to another path into the current path's stream section, after redirecting the
	 * identifier if a redirector is set. It notes whether the target lies in this session and
	 * reports the stored child reference to the listener.
	 */
	@Override
	public synchronized void linkedPath(PathIdentifier identifier) throws PathHandlerException {
		if (writerState != WriterState.PATH_STARTED) {
			throw new IllegalStateException("A path must have been started to write a link to another path!");
		}
		// Counted before writing, so if the write fails the entry count is still raised.
		pathMetaIndexInfo.entryCount++;
		try {
			// write the path link
			WriteableBufferInterface nextBuffer = writeableBufferManager.nextBuffer(1);
			// Link marker byte, followed by the serialized PathLinkInfo.
			nextBuffer.put((byte) -103);

			PathLinkInfo pathLinkInfo = new PathLinkInfo();

			// Same redirection as in startPath, so links and uplinks point to the same redirected
			// locations.
			if (pathIdentifierRedirector != null) {
				pathLinkInfo.linkedPathIdentifier = pathIdentifierRedirector.getRedirectedPathLocation(identifier);
			} else {
				pathLinkInfo.linkedPathIdentifier = identifier;
			}

			// link to a stored path in this session ?
			if (pathLinkInfo.linkedPathIdentifier.getSessionId() != null) {
				// Identifiers without a session id leave linkedPathInCurrentSession at its default
				// value.
				pathLinkInfo.linkedPathInCurrentSession = sessionReference.getUniqueSessionId().equals(pathLinkInfo.linkedPathIdentifier.getSessionId());
			}

			pathLinkEntry.serialize(pathLinkInfo, writeableBufferManager, primEmitters);

			// linkedPathIdentifierLocation is read after serialize has run, which is the only
			// place it can be filled here.
			if (this.storedPathIdentifierListener != null) {
				storedPathIdentifierListener.childPathReferenceAdded(
				  pathLinkInfo.linkedPathIdentifier,
				  this.sessionReference,
				  pathLinkInfo.linkedPathIdentifierLocation);
			}
		} catch (IOException e) {
			throw new PathHandlerException("linkedPath failed", e);
		}
	}

	/**
	 * Writes a subpath start marker followed by the serialized subpath into the stream. Requires
	 * an open path; IOExceptions are wrapped.
	 */
	@Override
	public synchronized void startSubPath(ProcessibleExecPathNode linkNode, ProcessibleExecPath subPath) throws PathHandlerException {
		if (writerState != WriterState.PATH_STARTED) {
			throw new IllegalStateException("A path must have been started to write a subpath! Current state: " + writerState);
		}
		// The entry count includes subpath starts, subpath ends, links and active nodes.
		pathMetaIndexInfo.entryCount++;
		// subpath started - serialize a start block
		ExecPathInfo pathInfo = new ExecPathInfo();
		pathInfo.setExecPath(subPath);
		try {
			long subPathSerializeBegin = streamBufferManager.getSoftPosition();
			WriteableBufferInterface nextBuffer = writeableBufferManager.nextBuffer(1);
			// Subpath start marker, written just ahead of the ExecPathInfo record.
			nextBuffer.put((byte) -43);

			pathEntry.serialize(pathInfo, writeableBufferManager, primEmitters);
		} catch (IOException e) {

			throw new PathHandlerException("startSubPath failed", e);
		}
	}

	/**
	 * Writes only a one-byte subpath end marker and counts it. Unlike startSubPath it does not
	 * check the writer state.
	 */
	@Override
	public synchronized void endSubPath(ProcessibleExecPathNode linkNode, ProcessibleExecPath subPath, boolean errorState) throws PathHandlerException {
		pathMetaIndexInfo.entryCount++;
		try {
			long beginOffset = streamBufferManager.getSoftPosition();
			WriteableBufferInterface nextBuffer = writeableBufferManager.nextBuffer(1);
			// End marker matching the start marker written by startSubPath.
			nextBuffer.put((byte) -35);
		} catch (IOException e) {
			throw new PathHandlerException("endSubPath failed", e);
		}
	}

	/**
	 * Writes one active node into the stream. The layout is: node marker, event type byte, flags
	 * byte, then either API information and the node pool offset for regular nodes, or a nodeEntry
	 * record for link nodes. Inactive nodes are skipped and not counted.
	 */
	@Override
	public synchronized void node(ProcessibleExecPathNode node) throws PathHandlerException {
		if (writerState != WriterState.PATH_STARTED) {
			throw new IllegalStateException("A path must have been started to write a node!");
		}
		// inactive nodes are not stored
		if (!node.isActive()) {
			return;
		}

		try {
			long beginOffset = streamBufferManager.getSoftPosition();
			// Counted only for active nodes, since inactive ones return before this point.
			pathMetaIndexInfo.entryCount++;

			WriteableBufferInterface nextBuffer = writeableBufferManager.nextBuffer(1);
			// Node marker, followed by the two bytes requested next.
			nextBuffer.put((byte) -86);
			long offsetNodeMarker = 0;
			long offsetStringReference = 0;
			// Serialize Node Info
			nodeInfo.node = node;
			// Pre-increment: the first node of a path is 1, the second 2.
			nodeInfo.sequenceNr = ++nodeSequenceNr;
			nodeInfo.endOffset = 0;
			// Event type and flags take one byte each. The event type is cast to byte, so only its
			// low 8 bits are kept.
			nextBuffer = writeableBufferManager.nextBuffer(2);
			nextBuffer.put((byte) nodeInfo.node.getLastEventType());
			nextBuffer.put(node.getFlags());
			// Regular nodes store API data plus a pointer into the node pool. Link nodes are fully
			// serialized inline.
			if (!node.isLinkNode()) {
				int apiBit = node.getSingleApiBit();
				// A non-negative single API bit gives the short form: the byte -1 followed by the
				// converted index as a short, 3 bytes in all.
				if (apiBit >= 0) {
					// this is the standard mode (one APIbit sent by the agent).
					// we write the API-index, marked by the -1 being written.
					WriteableBufferInterface apiBuffer = this.writeableBufferManager.nextBuffer(3);
					// The agent's API index is converted to the session's index through the tag
					// agent's API string map and technology type.
					int convertApiBit = primEmitters.convertApiBit(apiBit, node.getExecPath().getTagAgent().getApiStringMap(), node.getExecPath().getTagAgent().getTechnologyType());

					apiBuffer.put((byte)-1);
					// 0x7FFF = 32767, the largest value that fits the signed short written next.
					assert convertApiBit <= 0x7FFF;
					apiBuffer.putShort((short)convertApiBit);
				} else {
					// Otherwise the converted bitset is written as a one-byte word count followed
					// by the words. For example, 2 words take 1 + 16 = 17 bytes. A missing or
					// empty bitset is written as a single 0 byte.
					OpenBitSet apiBitSet = node.getApiBitSet();
					if (apiBitSet != null && !apiBitSet.isEmpty()) {
						OpenBitSet convertApiBitSet = this.primEmitters.convertApiBitSet(apiBitSet, node.getExecPath().getTagAgent().getApiStringMap(), node.getExecPath().getTagAgent().getTechnologyType());
						long[] bits = convertApiBitSet.getBits();
						// The count is written as a byte, so the word count must fit in one byte.
						nextBuffer = this.writeableBufferManager.nextBuffer(1 + (bits.length * 8));
						nextBuffer.put((byte) bits.length);
						for (int i = 0; i < bits.length; i++) {
							nextBuffer.putLong(bits[i]);
						}
					} else {
						// A 0 count marks a regular node without API data.
						this.writeableBufferManager.nextBuffer(1).put((byte) 0);
					}
				}
				// The node body goes into the node pool; the stream keeps only its 8-byte offset.
				offsetNodeMarker = this.primEmitters.emitNode(nodeInfo);
				writeableBufferManager.nextBuffer(8).putLong(offsetNodeMarker);
			} else {
				// Link nodes go into the stream through nodeEntry instead of the node pool.
				nodeEntry.serialize(nodeInfo, writeableBufferManager, primEmitters);
			}
			// unassign node to avoid memory leaks
			nodeInfo.node = null;
		} catch (Exception e) {
			// Any failure, including runtime exceptions, is wrapped as PathHandlerException.
			throw new PathHandlerException("node failed", e);
		}
	}

	/**
	 * Writes DC-RUM records for already stored paths. Each record is emitted once per referenced
	 * path that has a positive file path id, so a record naming three stored paths produces three
	 * index entries. Identifiers without a storage location are skipped.
	 */
	@Override
	public synchronized void writeDcRumData(Collection<DcRumStorageRecord> dcrumData) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while writing dcrum-data");
		}

		DcRumIndex dcRumIndex = new DcRumIndex();
		for (DcRumStorageRecord dcRumStorageRecord : dcrumData) {
			for (PathIdentifier pathIdentifier : dcRumStorageRecord.getPurePathIds()) {
				if (pathIdentifier.getFilePathId() > 0) {
					// paths without a storage location are skipped
					updateDataTimeRange(dcRumStorageRecord.getRelatedPurePathTimestamp(), dcRumStorageRecord.getRelatedPurePathTimestamp());
					emitDcRumDimensionData(dcRumIndex, pathIdentifier, dcRumStorageRecord.getDimensionData());
				}
			}
		}
	}

	/**
	 * Appends a CAS record for an already stored path, using the path's file path id as its index
	 * location. A null record or one without a path identifier is only logged (throttled, at INFO)
	 * and dropped.
	 */
	public synchronized void writeCasRecord(CasDataStorageRecord pending) throws IOException {
		if (pending == null || pending.getPathIdentifier() == null) {
			LogUtil.logThrottledErrorMessage(logger, Level.INFO, casLogCounter, "no record or no PathIdentifier contained in CASRecord");
			return;
		}

		// Checked after the null test, so an invalid record on a closed writer is logged rather
		// than thrown.
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while writing cas-data");
		}
		pending.setPathIndexLocation(pending.getPathIdentifier().getFilePathId());
		casDataPool.emit(pending);

	}

	/**
	 * Reads the volatile state without locking.
	 */
	@Override
	public boolean isClosed() {
		return writerState == WriterState.CLOSED;
	}

	/**
	 * Stamps the end time, finishes a session that is still started or has a path open, disposes
	 * the string index writer and the stream buffer manager, and closes session.dtsf. The writer
	 * becomes CLOSED even if closing the file throws. An already closed or never-initialized
	 * writer returns early.
	 */
	@Override
	protected synchronized void closeInternal() throws IOException {
		if (getMetaData().getEndTimestamp() <= 0) {
			getMetaData().setEndTimestamp(System.currentTimeMillis());
		}

		// The end timestamp above is set before this check, so calling close twice still keeps the
		// first timestamp (it is set only while not positive).
		if (writerState == WriterState.CLOSED) {
			return;
		}
		if (writerState == WriterState.UNITIALIZED) {
			return;
		}

		// INITIALIZED (no session started) and SESSION_FINISHED need no endSession. Any other
		// state, including PATH_STARTED, is finished through endSession, and failures are only
		// logged.
		if (writerState == WriterState.INITIALIZED || writerState == WriterState.SESSION_FINISHED) {
			// everything written until now, finish
		} else {
			try {
				this.endSession();
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Unable to finish session '" + directory.getAbsolutePath() + "'", e);
				}
			}
		}

		// Each disposable is disposed in its own try, so a failure in one is logged and the other
		// is still disposed.
		HashSet<Disposable> disposables = new HashSet<Disposable>();
		disposables.add(stringIndexWriter);
		disposables.add(streamBufferManager);

		for (Disposable disposal : disposables) {
			try {
				disposal.dispose();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to dispose " + disposal.getClass().getName(), e);
			}
		}

		try {
			this.sessionFile.close();
		} finally {
			writerState = WriterState.CLOSED;
		}
	}

	/**
	 * Writes the given incidents, only those of the session's system profile when filtering is on,
	 * then flushes the deferred pools. The stream buffer and index pools are not flushed here.
	 */
	@Override
	public synchronized void emitIncidentRecords(Collection<IncidentRecord> incidentRecords, boolean filterSessionSystemProfiles) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Failed to write incidents! Current state: " + writerState);
		}

		for (IncidentRecord incidentRecord : incidentRecords) {
			if (!filterSessionSystemProfiles || incidentRecord.getSystemId().equals(getMetaData().getSystemProfileId())) {
				incidentPool.emit(incidentRecord);
			}
		}
		flushPools(deferredPoolWritersArray);
	}

	/**
	 * Writes every statistical record of measures that belong to this session's system profile or
	 * whose system id is the literal ".*Infrastructure", then flushes the deferred pools.
	 */
	@Override
	public synchronized void emitTimeSeriesRecordSequences(Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> statRecordSeqMap) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Failed to write time series record sequences! Current state: " + writerState);
		}

		AssignedStatisticalRecord assignedStatisticalRecord;
		for (Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> uniqueMeasureIdEntry : statRecordSeqMap.entrySet()) {
			UniqueMeasureIdentifierInterface uniqueMeasureId = uniqueMeasureIdEntry.getKey();

			// Compares the literal string with equals, so it matches only that exact system id,
			// not as a pattern.
			if (".*Infrastructure".equals(uniqueMeasureId.getSystemId()) ||
			  uniqueMeasureId.getSystemId().equals(getMetaData().getSystemProfileId())) {

				// Iterates a shallow copy, so the sequence itself can change without affecting
				// this loop.
				List<StatisticalRecord> statRecordsAsShallowCopy = uniqueMeasureIdEntry.getValue().getRecordsAsShallowCopy();
				for (StatisticalRecord statRec : statRecordsAsShallowCopy) {
					assignedStatisticalRecord = new AssignedStatisticalRecord(uniqueMeasureId, statRec);
					// Each record goes through emitAssignedTimeSeriesRecord, which widens the data
					// time range by its timestamp. The lock is already held and reentrant.
					emitAssignedTimeSeriesRecord(assignedStatisticalRecord);
				}
			}
		}

		flushPools(deferredPoolWritersArray);
	}

	/**
	 * Writes baseline charting measurements whose system id equals either this session's unique id
	 * or its system profile id, skipping null lists, then flushes the deferred pools.
	 */
	@Override
	public synchronized void emitBaselineChartingMeasurements(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> measures) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Failed to write baseline charting measurements! Current state: " + writerState);
		}

		for (Entry<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> uniqueMeasureIdEntry : measures.entrySet()) {
			UniqueMeasureIdentifierInterface uniqueMeasureId = uniqueMeasureIdEntry.getKey();

			if (uniqueMeasureId.getSystemId().equals(sessionReference.getUniqueSessionId())
			  || uniqueMeasureId.getSystemId().equals(getMetaData().getSystemProfileId())) {
				List<BaselineChartingMeasurement> foundMeasures = uniqueMeasureIdEntry.getValue();

				if (foundMeasures != null) {
					for (BaselineChartingMeasurement foundMeasure : foundMeasures) {
						AssignedBaselineChartingMeasurement assignedBaselineChartingMeasurement = new AssignedBaselineChartingMeasurement(uniqueMeasureId, foundMeasure);
						baselineChartingMeasurementPool.emit(assignedBaselineChartingMeasurement);
					}
				}
			}
		}
		flushPools(deferredPoolWritersArray);
	}

	/**
	 * Writes every threshold of every measure, with no system id filter, then flushes the deferred
	 * pools. One AssignedThresholdBean is reused, so each emit has to take its values before the
	 * next setValues overwrites them.
	 */
	@Override
	public synchronized void emitThresholds(Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> thresholdsTimeStampAwareSequenceMap) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Failed to write thresholds! Current state: " + writerState);
		}

		AssignedThresholdBean assignedThresholdBean;
		List<ThresholdsTimeStampAware> thresholds;
		UniqueMeasureIdentifierInterface uniqueMeasureId;
		assignedThresholdBean = new AssignedThresholdBean();
		for (Entry<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> entry : thresholdsTimeStampAwareSequenceMap.entrySet()) {
			thresholds = entry.getValue().getAsSortedList();
			uniqueMeasureId = entry.getKey();

			for (ThresholdsTimeStampAware threshold : thresholds) {
				assignedThresholdBean.setValues(threshold, uniqueMeasureId);
				thresholdPool.emit(assignedThresholdBean);
			}
		}
		flushPools(deferredPoolWritersArray);
	}

	/**
	 * Emits a single threshold without flushing. It reaches disk at the next flushPools or
	 * flushAllPools.
	 */
	@Override
	public synchronized void emitThreshold(UniqueMeasureIdentifierInterface uniqueMeasureId, ThresholdsTimeStampAware threshold) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while writing thresholds");
		}

		AssignedThresholdBean assignedThresholdBean = new AssignedThresholdBean(threshold, uniqueMeasureId);
		thresholdPool.emit(assignedThresholdBean);
	}

	/**
	 * Writes one entry per method of each map, flushes the deferred pools, then tells the shared
	 * simple data cache, if one is set, that these maps were emitted. The closed check comes
	 * before the null check, so a closed writer throws even for a null collection.
	 */
	@Override
	public synchronized void emitMethodApiMaps(Collection<MethodApiMap> methodApiMaps) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Failed to write method API maps! Current state: " + writerState);
		}

		if (methodApiMaps == null) {
			return;
		}

		MethodApiMapEntry entry;
		for (MethodApiMap methodApisMap : methodApiMaps) {
			for (MethodRecord methodRecord : methodApisMap.getMethodsCopy()) {
				assert methodRecord != null;
				// The entry pairs the map id with the method record and that method's APIs in the
				// map.
				entry = new MethodApiMapEntry(methodApisMap.getId(), methodRecord, methodApisMap.getApis(methodRecord));
				methodApiMapEntryPool.emit(entry);
			}
		}
		flushPools(deferredPoolWritersArray);

		if (processingSessionCacheEntry!=null) {
			PurePathSessionSimpleDataCache simpleDataCache = processingSessionCacheEntry.getSimpleDataCache();
			if (simpleDataCache!=null) {
				simpleDataCache.methodApiMapsEmitted(methodApiMaps);
			}
		}

	}

	/**
	 * Same flow as emitMethodApiMaps for prebuilt entries: emit, flush the deferred pools, then
	 * notify the simple data cache if present.
	 */
	@Override
	public synchronized void emitMethodApiMapEntries(Collection<MethodApiMapEntry> methodApiMapEntries) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Failed to write method API map entries! Current state: " + writerState);
		}
		if (methodApiMapEntries == null) {
			return;
		}
		for (MethodApiMapEntry methodApiMapEntry : methodApiMapEntries) {
			assert methodApiMapEntry != null;
			assert methodApiMapEntry.getRecord() != null;
			methodApiMapEntryPool.emit(methodApiMapEntry);
		}
		flushPools(deferredPoolWritersArray);

		if (processingSessionCacheEntry!=null) {
			PurePathSessionSimpleDataCache simpleDataCache = processingSessionCacheEntry.getSimpleDataCache();
			if (simpleDataCache!=null) {
				simpleDataCache.methodApiMapEntriesEmitted(methodApiMapEntries);
			}
		}

	}

	/**
	 * Widens the session's data time range by the record's timestamp and returns the offset at
	 * which the record was emitted.
	 */
	@Override
	public synchronized Integer emitAssignedTimeSeriesRecord(AssignedStatisticalRecord assignedStatisticalRecord) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while writing assigned timeseries records");
		}

		long timestamp = assignedStatisticalRecord.getStatisticalRecord().getTimestamp();
		updateDataTimeRange(timestamp, timestamp);
		return timeSeriesRecordPool.emit(assignedStatisticalRecord);
	}

	/**
	 * Emits without locking the writer and without touching the data time range.
	 */
	@Override
	public void emitTimeSeriesIndexEntry(TimeSeriesIndexEntry timeSeriesIndexEntry) throws IOException {

		timeSeriesIndexPool.emit(timeSeriesIndexEntry);
	}

	/**
	 * Emits one measurement without flushing; it is written at the next pool flush.
	 */
	public synchronized void emitAssignedBaselineChartingMeasurement(AssignedBaselineChartingMeasurement assignedBaselineChartingMeasurement) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while writing baselining data");
		}

		baselineChartingMeasurementPool.emit(assignedBaselineChartingMeasurement);
	}

	/**
	 * The whole list is emitted as one pool entry, without flushing.
	 */
	public synchronized void emitTimeSeries(List<UMITimeSeriesInstance> timeSeries) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while writing timeseries records");
		}
		timeSeriesPool.emit(timeSeries);
	}

	/**
	 * The whole map is emitted as one pool entry, without flushing.
	 */
	public synchronized void emitPercentilesSequences(Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentilesSeqMap) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("Session already closed while writing percentiles");
		}
		percentilesPool.emit(percentilesSeqMap);
	}


	private void logDebug(String message, Object... args) {
	}

	@Override
	public File getDirectory() {
		return this.directory;
	}

	/**
	 * Marks writing as aborted, so no new path can start, and if a path is open waits up to 2000
	 * ms for endPath to finish it. It then closes the writer, logging instead of throwing on
	 * failure.
	 */
	@Override
	public synchronized void abort() {
		final int timeoutMillis = 2000;
		long startTimeMillis = System.currentTimeMillis();
		// wait releases the monitor, so endPath can enter, finish, and notifyAll. The loop
		// re-checks elapsed time so spurious or early wakeups don't extend the 2000 ms limit.
		while (writerState == WriterState.PATH_STARTED && System.currentTimeMillis() - startTimeMillis < timeoutMillis) try {
			writeAborted = true;
			wait(timeoutMillis);
		} catch (InterruptedException e) {
			//nothing to do
		}
		try {
			// close runs even if the path is still open after the timeout; closeInternal then
			// finishes through endSession.
			close();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while aborting writing", e);
		}
	}

	public WriterState getWriterState() {
		return writerState;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	public SessionHeader1 getSessionHeader() {
		return sessionHeader;
	}

	@Override
	public StoredSessionReference getSessionReference() {
		return sessionReference;
	}

	/**
	 * When set, uplink and link identifiers are redirected in startPath and linkedPath, and
	 * startPath skips DC-RUM emission.
	 */
	private PathIdentifierRedirector pathIdentifierRedirector;

	public void setPathIdentifierRedirector(PathIdentifierRedirector pathIdentifierRedirector) {
		this.pathIdentifierRedirector = pathIdentifierRedirector;
	}

	/**
	 * Writes the test overview and measure records, only those of this session's system profile
	 * when filtering is on, and stamps each measure's test run with this session. It then flushes
	 * the deferred pools.
	 */
	public void emitContinuousIntegrationData(CIDataContainer ciDataContainer, boolean filterSessionSystemProfiles) throws SerializationException, IOException {
		if (isClosed()) {
			throw new IllegalStateException("Failed to write continuous integration data! Current state: " + writerState);
		}
		if (ciDataContainer == null) {
			return;
		}

		String systemProfileId = getMetaData().getSystemProfileId();

		for (TestOverviewRecord testOverviewRecord : ciDataContainer.getOverviewRecords()) {
			if (!filterSessionSystemProfiles || testOverviewRecord.getSystemProfileName().equals(systemProfileId)) {
				testOverviewRecordPool.emit(testOverviewRecord);
			}
		}
		for (TestMeasureRecord measureRecord : ciDataContainer.getMeasureRecords()) {
			if (!filterSessionSystemProfiles || measureRecord.getTestDetailRecord().getSystemProfileName().equals(systemProfileId)) {
				// The test run is stamped before its measure record is emitted, so the written
				// record already names this session. Overview records are not stamped.
				applySessionToTestRun(measureRecord.getTestDetailRecord().getTestRunRecord());
				testMeasureRecordPool.emit(measureRecord);
			}
		}
		flushPools(deferredPoolWritersArray);
	}

	/**
	 * Writes this session's unique id and system profile name into the run record itself.
	 */
	private void applySessionToTestRun(TestRunRecord testRunRecord) {
		testRunRecord.setSessionId(this.sessionReference.getUniqueSessionId());
		testRunRecord.setSessionName(this.sessionReference.getSystemProfileName());
	}

	/**
	 * Listeners are not stored, so no visit storage events come from this writer.
	 */
	@Override
	public void registerVisitStorageListener(VisitStorageListener visitWrittenListener) {
		// ignored
	}

	@Override
	public void unregisterVisitStorageListener(VisitStorageListener visitWrittenListener) {
		// ignored
	}
}

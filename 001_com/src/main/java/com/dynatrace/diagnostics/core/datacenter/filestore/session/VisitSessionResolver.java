/*
 * Turns positions stored in a visit session into objects. Pool-backed lookups go to the readers of
 * a VisitSessionPoolFileReaderManager, while session-level data such as applications,
 * configuration and the visit store come from the VisitSessionFileReader. setPoolManager must be
 * called before any pool-backed method runs, because poolManager is null until then and those
 * methods dereference it. Confidential strings resolve exactly like plain ones, and inline strings
 * are read straight from a caller-supplied buffer. A visit is rebuilt from its meta index and its
 * visits pool entry at the same position. Every path, node and attachment lookup of the interface
 * throws UnsupportedOperationException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.Resolvable;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.LongArrayResolver;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.IncorrectSessionPositionException;
import com.dynatrace.diagnostics.core.dcrum.DimensionData;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.ruleset.InstrumentationGlobalRulesetStorage;
import com.dynatrace.diagnostics.sdk.sessions.PathBasedSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class VisitSessionResolver implements FileSessionPrimitiveResolverInterface {
	private static final Logger logger = LoggerFactory.make();

	/**
	 * Handed to LogUtil.logThrottledErrorMessage for invalid business transaction references.
	 * Being static, it is shared by every resolver instance.
	 */
	private static final AtomicLong throttleCounter = new AtomicLong(0);

	/**
	 * Never null; the constructor rejects null with requireNonNull.
	 */
	private final VisitSessionFileReader<?> fileReader;
	/**
	 * May be null. It is passed unchanged to every pool getter, and the first getter call for a
	 * pool fixes the stats store of that pool.
	 */
	private final SessionReadingStats readingStats;
	/**
	 * Not final and not set by the constructor. It is assigned later through setPoolManager.
	 */
	private VisitSessionPoolFileReaderManager poolManager;

	/**
	 * Built around this resolver, so long-array lookups can come back to the resolve methods here.
	 */
	protected final ConstantResolverInterface<HashableLongArray, Long> longArrayResolver;

	public VisitSessionResolver(VisitSessionFileReader<?> fileReader, @Nullable SessionReadingStats readingStats) {
		this.fileReader = Objects.requireNonNull(fileReader);
		this.readingStats = readingStats;
		// The raw cast adapts LongArrayResolver to the declared generic type, and the assignment
		// is unchecked.
		longArrayResolver = (ConstantResolverInterface) new LongArrayResolver(this);
	}

	/**
	 * Package-private, so only code in this package can attach the manager. Without that call
	 * every pool-backed resolve method fails with NullPointerException.
	 */
	void setPoolManager(VisitSessionPoolFileReaderManager poolManager) {
		this.poolManager = poolManager;
	}

	@Override
	public File getBaseDirectory() {
		return fileReader.getSessionDir();
	}

	@Override
	public StoredSessionReference getSessionReference() {
		// Assumes the session info is a PathBasedSessionInfo. Any other type makes this cast throw
		// ClassCastException.
		return ((PathBasedSessionInfo) fileReader.getSessionInfo()).getSessionReference();
	}

	@Override
	public byte[] resolveBlob(Long position) throws IOException {
		return poolManager.getOrCreateBlobPool(this.readingStats).resolve(position);
	}
	
	@Override
	public String resolveString(Long position) throws IOException {
		return poolManager.getOrCreateStringPool(this.readingStats).resolve(position);
	}

	@Override
	public String resolveVisitString(long position) throws IOException {
		// The primitive long is boxed to Long and looked up in the same string pool as ordinary
		// strings.
		return resolveString(position);
	}

	@Override
	public String resolveConfidentialVisitString(long position) throws IOException {
		// Chains to resolveConfidentialString and then to resolveString, so confidential visit
		// strings get no special treatment.
		return resolveConfidentialString(position);
	}

	@Override
	public String resolveConfidentialString(Long position) throws IOException {
		return resolveString(position);
	}

	@Override
	public String resolveStringInline(BufferDispenserInterface<ReadableBufferInterface> bufferManager) throws IOException {
		int size = bufferManager.nextBuffer(4).getInt();
		byte[] data = new byte[size];

		// Must come after the length read, because the dispenser hands out buffers in stream
		// order.
		bufferManager.nextBuffer(size).get(data);

		return StringPoolFileEntry1.deserialize(data);
	}

	@Override
	public String resolveConfidentialStringInline(BufferDispenserInterface<ReadableBufferInterface> bufferManager)
			throws IOException {
		// Reads the same length-prefixed layout as a plain inline string.
		return resolveStringInline(bufferManager);
	}

	@Override
	public HashableLongArray resolveLongArray(long position) throws IOException {
		// Delegates to the LongArrayResolver built in the constructor.
		return longArrayResolver.resolve(position);
	}

	@Override
	public <T> T resolveMetric(Class<T> clazz, Integer position) throws IOException {
		// The assert is checked only when assertions are enabled. Otherwise any class is accepted
		// and the unchecked cast can fail later at the caller.
		assert clazz.equals(MetricReference.class);
		return (T) poolManager.getOrCreateMetricPool(this.readingStats).resolve(position);
	}

	@Override
	public <T> T resolveMeasure(Class<T> clazz, Long position) throws IOException {
		// Accepts any subtype of MeasureReferenceInterface, and on failure the assert message
		// names the class.
		assert MeasureReferenceInterface.class.isAssignableFrom(clazz) : clazz.getName();
		return (T) poolManager.getOrCreateMeasurePool(this.readingStats).resolve(position);
	}

	@Override
	public String resolveSessionReference(Short position) throws IOException {
		// The Short offset is used as is on the fixed-size session reference pool.
		return poolManager.getOrCreateSessionReferencePool(this.readingStats).resolve(position);
	}

	@Override
	public VisitInterface resolveVisit(Integer position) throws IOException {
		// The meta index is read at the same position as the visit.
		FixedSizePoolFileReader<VisitMetaIndex, Integer> visitsMetaIndex = poolManager.getOrCreateVisitsMetaIndex(this.readingStats);
		// When the manager gives no meta index reader, an empty VisitMetaIndex is used. The first
		// VisitEntry argument is left null.
		VisitEntry visitEntry = new VisitEntry(null, visitsMetaIndex == null ? new VisitMetaIndex() : visitsMetaIndex.resolve(position));
		FixedSizePoolFileReader<VisitEntry, Integer> visitsPool = poolManager.getOrCreateVisitsPool(this.readingStats);

		// The prepared entry is passed into the visits pool as the object to fill, together with
		// the flag true, and the Visit is taken from the entry returned.
		return (visitsPool.resolve(position, visitEntry, true)).getVisit();
	}

	@Override
	public Visit resolveVisit(VisitMetaIndex index) throws IOException {
		// Visit sessions cannot resolve a visit from a meta index object; only the position-based
		// resolveVisit above is supported.
		throw new UnsupportedOperationException();
	}

	@Override
	public VisitMetaIndex resolveVisitMetaIndex(int position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Application resolveUEMApplication(String applicationName, boolean useDefault) throws IOException {
		// Application lookup, including the useDefault fallback flag, is left entirely to the file
		// reader.
		return fileReader.resolveUEMApplication(applicationName, useDefault);
	}

	@Override
	public ApplicationUEMConfiguration resolveDefaultUEMConfig() throws IOException {
		ApplicationConfig applicationConfig = fileReader.loadApplicationConfig();
		// Checked only when assertions are enabled. Without them a null config throws
		// NullPointerException on the next line.
		assert applicationConfig != null: "application-config is null";
		return applicationConfig.getUEMConfig().getDefaultApplicationUEMConfig();
	}

	@Override
	public VisitStore getVisitStore() {
		return fileReader.getVisitStore();
	}

	@Override
	public ClientLocationInterface resolveVisitClientLocation(int position) throws IOException {
		// The int position is boxed to Integer for the fixed-size location pool.
		return poolManager.getOrCreateLocationPool(this.readingStats).resolve(position);
	}

	@Override
	public List<BusinessTransactionData> resolveBusinessTransactionData(long position) throws IOException {
		// Only IncorrectSessionPositionException is caught; any other IOException reaches the
		// caller.
		try {
			return poolManager.getOrCreateBusinessTransactionDataPool(this.readingStats).resolve(position);
		} catch (IncorrectSessionPositionException iope) {
			LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttleCounter,
					"ignoring invalid bt-data reference: " + iope.getMessage() //$NON-NLS-1$
							+ " at position " + iope.getFilePosition() //$NON-NLS-1$
							+ " in file " + iope.getSessionFileName() //$NON-NLS-1$
							+ " of session " + iope.getSessionReference(), iope //$NON-NLS-1$
			);
			// Returns the shared immutable empty list, so callers must not add to it.
			return Collections.emptyList();
		}
	}

	@Override
	public TransactionConfigInstance resolveTransactionConfig(long position) throws IOException {
		// Resolved through the cached transaction config pool, with no handling of invalid
		// positions.
		return poolManager.getOrCreateTransactionConfigPool(this.readingStats).resolve(position);
	}

	@Override
	public <T> T resolveMetricGroup(Class<T> clazz, Integer position) throws IOException {
		// Same assertion pattern as resolveMetric: checked only with assertions enabled, followed
		// by an unchecked cast.
		assert clazz.equals(MetricGroupReference.class);
		return (T) poolManager.getOrCreateMetricGroupPool(this.readingStats).resolve(position);
	}


	@Override
	public UUID resolveUUID(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	public <T> T resolveClass(Class<T> clazz, Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T extends Resolvable<OffsetType>, OffsetType> T resolveMethod(Class<T> clazz, OffsetType position)
			throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> T resolveAgent(Class<T> clazz, Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerAgentRecord[] resolveAgentArray(long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ThreadRecord[] resolveThreadArray(long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashableIntegerArray resolveIntegerArray(long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> T resolveApiStringMap(Class<T> clazz) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long resolveMeasureOffset(Integer value) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> T resolveSessionInfo(Class<T> clazz) {
		throw new UnsupportedOperationException();
	}

	@Override
	public InstrumentationGlobalRulesetStorage resolveInstrumentationRulesetStorage() {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> T resolveApplicationConfig(Class<T> clazz) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ResolvedSlice> resolveSlices(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public MethodRecord resolveMethodRecord(Integer value) throws IOException {
		throw new UnsupportedOperationException();
	}

	public MethodApiMapEntry resolveMethodApiMapEntry(Integer position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public MethodApiMap resolveMethodApiMap(Integer position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public APIDescriptor resolveApiDescriptor(Integer position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PathIdentifier resolvePathIdentifier(int position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int searchFilePathId(long visitIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resolveNode(ExecPathNodeInfo node, Long position, DeserializationOptions options) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ConnectionPoolData resolveConnectionPoolData(int index) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public SessionHeader1 getSessionHeader() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resolveExecPathFromCurrentFile(RootExecPathInfo execPathInfo, SessionReadingOptions options) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RootExecPathInfo resolveRootExecPath(PathMetaIndexInfo1 pathMetaIndex, SessionReadingOptions options)
			throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resolveExtendedPathMetaIndex(PathMetaIndexInfo1 pathMetaIndex, long pathFilePosition)
			throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DimensionData resolveDcRumDimensionData(long sessionPosition) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resolveNodeAttachmentDetails(long position, AbstractNodeAttachment attachment) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String resolveNodeString(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String resolveAttachmentString(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String resolveAttachmentDetailString(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String resolveConfidentialAttachmentDetailString(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String resolveConfidentialAttachmentString(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String resolveConfidentialSQLString(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String resolveConfidentialSQLAttachmentString(Long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public VisitPosition resolveVisitReference(Integer position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public InvolvedTiers resolveInvolvedTiers(long position) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public TierKey resolveTierKey(int position) throws IOException {
		throw new UnsupportedOperationException();
	}
}

/*
 * Reads a stored PurePath session file and turns file positions and references into the objects
 * stored there. The inner resolver handles each lookup the same way: it fetches the matching pool
 * reader from the shared pool manager, passing the shared reading statistics, and resolves the
 * position in that pool. Visits are first looked up in the visit store when the session comes from
 * continuous recording; otherwise they are read from the visits pool together with a visit meta
 * index. Each constructor shown here passes its arguments on to a seven-argument constructor and
 * fills the rest with null.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCacheInvalidateListener;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.IncorrectSessionPositionException;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo> implements PercentilesProvider,
    SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface,
    VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable {

	static Logger logger = Logger.getLogger(SessionFileReader.class.getName());
	static final int BUFFER_SIZE = 128;
	/**
	 * 67108864 bytes is 64 × 1024 × 1024, that is 64 MiB.
	 */
	static final long MAX_BUFFER_BYTES = 67108864L;
	static final int ITERATION_CHUNK_SIZE = 1024;
	private PoolFileEntryInterface<ExecPathInfo, Long> execPathPool;
	/**
	 * A single resolver instance serves this reader; resolveExecPathFromCurrentFile hands it to
	 * the exec path pool, and resolveVisitMetaIndex calls back through it.
	 */
	private final FileSessionPrimitiveResolverInterface primitiveResolver = new Resolvers();
	private ReadableBufferManager readableBufferManager;
	private PurePathSessionInfo sessionInfo;
	private StoredSessionReference sessionReference;
	private SessionHeader1 sessionHeader;
	private final VisitStore visitStore;
	/**
	 * Used by searchFilePathId to walk every path meta index entry in file order.
	 */
	protected final FixedSizePoolFileReaderProvider<PathMetaIndexInfo1, Integer> pathMetaIndexPoolProvider;
	protected final PoolFileReaderManager poolManager;
	protected final PoolFileReader<InvolvedTiers, Long> involvedTiersPool;
	protected final PoolFileReader<TierKey, Integer> tierKeyPool;
	private final SessionReadingStats readingStats;
	private final boolean cacheEnabled;
	/**
	 * Shared by all throttled warnings from this reader, so the throttling covers the whole reader
	 * and not a single call.
	 */
	private final AtomicLong errorLogCounter = new AtomicLong(0L);
	
	/**
	 * Resolves each kind of pooled reference into its object using the outer reader's pools,
	 * header, visit store and buffers. Each resolve method selects one pool, so adding a reference
	 * kind means adding a pool accessor and a method here.
	 */
	class Resolvers implements FileSessionPrimitiveResolverInterface {
		@Override
		public APIDescriptor resolveApiDescriptor(Integer pos)
				throws IOException {
			return (APIDescriptor) poolManager.getOrCreateApiDescriptorPool(readingStats).resolve(pos);
		}
		
		
		/** 
		 * returns Visit from VisitStore or null if not found or not continuous recording/cache available
		 */
		private VisitInterface findCachedVisit(int pos){
			// A cached visit is used only when a visit store and session info are both present and
			// the session came from continuous recording; all other sessions always read visits
			// from the file.
			if ((visitStore == null) || (sessionInfo == null)
					|| (sessionInfo.getSessionOrigin() != PurePathSessionInfo.SessionOrigin.continuous_recording)) {
				return null;
			}
			
			// The cache is keyed by this session's reference plus the visit position, so equal
			// positions in different sessions do not collide.
			VisitInterface secondsLevelVisit = visitStore.getCachedVisitBySessionPos(sessionReference, pos);
			if (secondsLevelVisit == null) {
				return null;
			}

			return secondsLevelVisit;
		}

		

		
		@Override
		public VisitInterface resolveVisit(Integer pos) throws IOException {
			VisitInterface cachedVisit = findCachedVisit(pos);
			if (cachedVisit != null) {
				return cachedVisit;
			}
			// If the session has no visits meta index pool, an empty VisitMetaIndex is used, so
			// the visit can still be read without index data.
			FixedSizePoolFileReader visitsMetaIndexPool = poolManager.getOrCreateVisitsMetaIndex(readingStats);
			VisitMetaIndex index;
			if (visitsMetaIndexPool == null) {
				index = new VisitMetaIndex();
			} else {
				index = (VisitMetaIndex) visitsMetaIndexPool.resolve(pos);
			}
			// The entry starts with no visit and carries the index; the visits pool fills the
			// entry in place, and its visit is returned.
			VisitEntry entry = new VisitEntry(null, index);
			return ((VisitEntry) poolManager.getOrCreateVisitsPool(readingStats).resolve(pos, entry, true)).getVisit();
		}
		
		@Override
		public VisitInterface resolveVisit(VisitMetaIndex index) throws IOException {
			assert index != null;


			// The visit's file offset, taken from the meta index, serves both as the cache key and
			// as the visits pool position, so no separate meta index read is needed here.
			int pos = index.getVisitFileOffset();
			VisitInterface cachedVisit = findCachedVisit(pos);
			if (cachedVisit != null) {
				return cachedVisit;
			}
			VisitEntry entry = new VisitEntry(null, index);
			return ((VisitEntry) poolManager.getOrCreateVisitsPool(readingStats).resolve(Integer.valueOf(pos), entry, true)).getVisit();
		}

		@Override
		public VisitPosition resolveVisitReference(Integer visitRef) throws IOException {
			// A null reference fails here with a NullPointerException before any pool is opened.
			if (visitRef == null) {
				throw new NullPointerException();
			}
			
			return (VisitPosition) poolManager.getOrCreateVisitReferencePool(readingStats).resolve(visitRef);
		}
		
		@Override
		public VisitStore getVisitStore(){
			return visitStore;
		}
		

		@Override
		public Application resolveUEMApplication(String applicationId, boolean matchAny) throws IOException {
			// The assertion runs only when assertions are enabled; without them a null config
			// fails on first use.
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
		
		/**
		 * Gives the 1-based ordinal of the first path meta index entry whose rootPathOffset equals
		 * the given offset, or 0 if none matches. For example, if the third entry read matches,
		 * the result is 3. The matcher accepts every entry, so the scan is linear over the pool
		 * and reads it in chunks of 1024.
		 */
		@Override
		public int searchFilePathId(long visitPathFileOffset) {
			MatchEntryInterface matcher = new MatchEntryInterface<PathMetaIndexInfo1>() {
				@Override
				public boolean match(PathMetaIndexInfo1 value) throws SerializationException {
					return true;
				}
			};
			Iterator iterator = new FixedFileEntryIntOffsetIterable(
					SessionFileReader.this, pathMetaIndexPoolProvider, matcher, 1024, PoolFileReader.Direction.FORWARD).iterator();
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
			return (ClientLocationInterface) poolManager.getOrCreateLocationPool(readingStats).resolve(Integer.valueOf(pos));
		}

		@Override
		public List<BusinessTransactionData> resolveBusinessTransactionData(long pos) throws IOException {
			// An IncorrectSessionPositionException is logged as a throttled warning and turned
			// into an empty list, so a bad business transaction data reference does not stop the
			// rest of the read; other IOExceptions still propagate.
			try {
				return (List<BusinessTransactionData>) poolManager.getOrCreateBusinessTransactionDataPool(readingStats).resolve(Long.valueOf(pos));
			} catch (IncorrectSessionPositionException e) {
				LogUtil.logThrottledErrorMessage(logger, Level.WARNING, errorLogCounter,
						"ignoring invalid bt-data reference: " + e.getMessage() + " at position " + e.getFilePosition() + " in file " + e.getSessionFileName() + " of session "
								+ e.getSessionReference(), e);
				return Collections.emptyList();
			}
		}
		
		@Override
		public void resolveNode(ExecPathNodeInfo toFill, Long position, DeserializationOptions options) throws IOException {
			// The node is deserialized into the caller's toFill object, not returned, so the
			// caller owns and may reuse that instance.
			poolManager
					.getOrCreateNodePool(readingStats).resolve(position, options, toFill, false);
		}

		@Override
		public TransactionConfigInstance resolveTransactionConfig(long pos) throws IOException {
			return (TransactionConfigInstance) poolManager.getOrCreateTransactionConfigPool(readingStats).resolve(Long.valueOf(pos));
		}

		@Override
		public ConnectionPoolData resolveConnectionPoolData(int pos) throws IOException {
			return (ConnectionPoolData) poolManager.getOrCreateDBConnectionPool(readingStats).resolve(Integer.valueOf(pos));
		}
		
		@Override
		public String resolveSessionReference(Short sessionRef) throws IOException {
			return (String) poolManager.getOrCreateSessionReferencePool(readingStats).resolve(sessionRef);
		}

		@Override
		public SessionHeader1 getSessionHeader() {
			return sessionHeader;
		}

		@Override
		public void resolveExecPathFromCurrentFile(RootExecPathInfo rootInfo, SessionReadingOptions sessionReadingOptions) throws IOException {
			// The exec path pool reads the root path from the current file using the reader's
			// buffer manager as its buffer source and this resolver for nested references.
			execPathPool.deserialize(rootInfo, (BufferDispenserInterface) readableBufferManager, primitiveResolver, sessionReadingOptions);
		}

		@Override
		public void resolveExtendedPathMetaIndex(PathMetaIndexInfo1 parameterToFill, long fileOffset) throws IOException {
			PoolFileReader pool = poolManager.getOrCreateExtendedPathMetaDataPool(readingStats);
			// If the session has no extended path metadata pool, parameterToFill is left
			// unchanged.
			if (pool != null) {
				pool.resolve(Long.valueOf(fileOffset), parameterToFill);
			}
		}
		
		@Override
		public PathIdentifier resolvePathIdentifier(int pathIdentifierPos) throws IOException {
			return (PathIdentifier) poolManager.getOrCreatePathIdentifierPool(readingStats).resolve(Integer.valueOf(pathIdentifierPos));
		}

		@Nullable
		@Override
		public VisitMetaIndex resolveVisitMetaIndex(int pos) throws IOException {
			// With the cache disabled, the meta index is read by position directly. Otherwise pos
			// is first turned into a VisitPosition through the visit reference pool, and the outer
			// overload resolves the index from that position. The result may be null.
			if (!cacheEnabled) {
				return getVisitMetaIndex(pos);
			}
				
			// Called through primitiveResolver, which is this same instance, so it uses the same
			// visit reference pool.
			VisitPosition visitPosition = primitiveResolver.resolveVisitReference(pos);
			assert visitPosition != null : "VisitPosition == null for pos = " + pos;
			return SessionFileReader.this.resolveVisitMetaIndex(visitPosition);
		}

		@Override
		public String resolveVisitString(long pos) throws IOException {
			return (String) poolManager.getOrCreateVisitStringPool(readingStats).resolve(Long.valueOf(pos));
		}

		@Override
		public String resolveAttachmentString(Long pos) throws IOException {
			return (String) poolManager.getOrCreateAttachmentStringPool(readingStats).resolve(pos);
		}

		/**
		 * The confidential variants return the same pooled string as their plain counterparts;
		 * nothing extra is applied here.
		 */
		@Override
		public String resolveConfidentialAttachmentString(Long pos) throws IOException {
			return resolveAttachmentString(pos);
		}

		@Override
		public String resolveAttachmentDetailString(Long pos) throws IOException {
			return (String) poolManager.getOrCreateAttachmentDetailStringPool(readingStats).resolve(pos);
		}

		@Override
		public String resolveConfidentialAttachmentDetailString(Long pos) throws IOException {
			return resolveAttachmentDetailString(pos);
		}

		/**
		 * SQL attachment text comes from the general attachment string pool, not from a separate
		 * pool.
		 */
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
			// Returns null when the session has no DC-RUM pool, so callers must expect null for
			// sessions without that data.
			PoolFileReader pool = poolManager.getOrCreateDcRumPool(readingStats);
			if(pool != null) {
				return (DimensionDataInterface) pool.resolve(Long.valueOf(pos));
			}
			return null;
		}

		@Override
		public void resolveNodeAttachmentDetails(long offset, AbstractNodeAttachment attachment) throws IOException {
			// If the pool is missing, the attachment is left as it was passed in.
			PoolFileReader pool = poolManager.getOrCreateNodeAttachmentDetailsPool(readingStats);
			if(pool != null) {
				pool.resolve(Long.valueOf(offset), attachment);
			}
		}

		@Override
		public InvolvedTiers resolveInvolvedTiers(long involvedTiersRef) throws IOException {
			// Both tier lookups return null when their pool field is null, rather than throwing.
			return involvedTiersPool == null ? null : (InvolvedTiers) involvedTiersPool.resolve(Long.valueOf(involvedTiersRef));
		}

		@Override
		public TierKey resolveTierKey(int tierKeyRef) throws IOException {
			return tierKeyPool == null ? null : (TierKey) tierKeyPool.resolve(Integer.valueOf(tierKeyRef));
		}
	}

	/**
	 * Opens the file with no visit store, ruleset provider, cache, statistics or listener; visits
	 * can then never come from a cache.
	 */
	public SessionFileReader(File file) throws SerializationException {
		this(file, null, null, null, null, null, null);
	}

	/**
	 * Adds only a visit store, which enables cached visit lookup for continuous recording
	 * sessions.
	 */
	public SessionFileReader(File file, VisitStore store) throws SerializationException {
		this(file, store, null, null, null, null, null);
	}

	/**
	 * Passes all optional collaborators except the last constructor argument, which is set to
	 * null.
	 */
	public SessionFileReader(File file, VisitStore store, RulesetProvider provider,
			PurePathSessionSimpleDataCache cache, SessionReadingStats stats,
			PurePathSessionSimpleDataCacheInvalidateListener listener) throws SerializationException {
		this(file, store, provider, cache, stats, listener, null);
	}
}

package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.common.debugflag.DebugFlag;
import com.dynatrace.diagnostics.common.debugflag.DebugFlagUtils;
import com.dynatrace.diagnostics.common.debugflag.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.datacenter.ExecPathLinkNode;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.CacheSizeManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.ManagedCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NoOpManagedCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.ExecPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntryType;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathLinkInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionClosedException;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.MemoryMappedBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.ByteBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerFactory;
import com.dynatrace.diagnostics.global.exceptions.InvalidFileFormatException;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.Long2IntMap;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.ProgressIterable;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo> implements PercentilesProvider,
	SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface,
	VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider,
	Disposable {

    static Logger logger = Logger.getLogger(SessionFileReader.class.getName());
    private final static DebugFlag indexSearchCacheEnabledFlag = DebugFlagUtils.getBooleanFlag(
	    "com.dynatrace.diagnostics.sessionstorage.enabledIndexSearchCache", true);
    private final static IntegerDebugProperty maxEntrySizeForIndexSearch = DebugFlagUtils.getIntegerProperty(
	    "com.dynatrace.diagnostics.sessionstorage.maxEntrySizeForIndexSearch", 5000000);

    static final int BUFFER_SIZE = 128;
    /**
     * 67108864 bytes is 64 MiB.
     */
    static final long MAX_BUFFER_SIZE_BYTES = 67108864L;
    static final int MAX_ENTRY_COUNT = 1024;

    private PathEntryFactory pathEntryFactory;

    private PoolFileEntryInterface<RootExecPathInfo, Long> rootExecPathPool;
    private PoolFileEntryInterface<ExecPathNodeInfo, Long> execPathNodePool;
    private PoolFileEntryInterface<ExecPathInfo, Long> execPathPool;
    private PoolFileEntryInterface<PathLinkInfo, Long> pathLinkPool;

    /**
     * 1048576 bytes is 1 MiB, the read window for session.dtsf.
     */
    static int DEFAULT_READ_BUFFER_SIZE = 1048576;
    static final int DEFAULT_BATCH_SIZE = 128;
    private final FileSessionPrimitiveResolverInterface primitiveResolver = new Resolvers();

    private AbstractRandomAccessByteBufferManager byteBufferManager;
    private ReadableBufferManager readableBufferManager;
    private PurePathSessionInfo sessionInfo;
    private StoredSessionReference sessionReference;

    private volatile BaseSessionFileReaderInterface.ReaderState readerState = BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED;
    private final ArrayList<Disposable> disposables = new ArrayList<Disposable>();
    private final Set<PoolFileReader<?, ?>> openPoolReaders = new HashSet<PoolFileReader<?, ?>>();
    private SessionHeader1 sessionHeader;
    private FileHeader fileHeader;
    private boolean initialized = false;

    /** 세션파일 압축여부 */
    private boolean fileCompression = false;
    protected final FixedSizePoolFileReaderProvider<PathMetaIndexInfo1, Integer> pathMetaIndexPoolProvider;
    private final FixedSizePoolFileReaderProvider<VisitMetaIndex, Integer> visitMetaIndexPoolProvider;

    protected final PoolFileReaderManager poolManager;

    protected PoolFileReader<PurePathSessionInfo, Long> metaSessionPool;
    private volatile boolean canceled;
    private volatile StackTraceElement[] closeStackTrace = null;
    private boolean closeAsserted = false;
    private volatile long closeStartTime = -1L;
    private PoolFileReader.Direction readDirection = PoolFileReader.Direction.FORWARD;

    private final SessionReadingStats readingStats;

    /**
     * Built lazily on the first keyed lookup: key from combineAgentAndTagKey, value the path id.
     */
    private Long2IntMap hashToOffset;

    /**
     * Once set, keyed lookups always use the linear scan.
     */
    private boolean disposed = false;

    /**
     * Output holder that Long2IntMap.get fills, reused on each lookup.
     */
    private final IntegerWrapper lastIndex = new IntegerWrapper(-1);

    protected final PoolFileReader<PurePathSessionInfo, Long> createSessionMetaPoolFileReader(final File baseDir,
	    PoolFileEntryFactory<PurePathSessionInfo, Long> poolFileEntryFactory,
	    SessionReadingStats sessionReadingStats) {
	File sessionInfoFile = new File(baseDir, poolFileEntryFactory.defaultFileName());
	if (!sessionInfoFile.exists()) {
	    return null;
	}

	// The meta session pool is built with the current fileCompression value. readHeader() changes
	// the field only afterwards, so only readers created later see the stored setting.
	PoolFileReader<PurePathSessionInfo, Long> result = new PoolFileReader<PurePathSessionInfo, Long>(
		poolFileEntryFactory, sessionInfoFile, primitiveResolver, Long.class, fileCompression, null, readDirection,
		sessionReadingStats) {

	    private final int headerSize = FileHeader.getSize() + 40;

	    @Override
	    protected ManagedCache<Long, PurePathSessionInfo> createCache(int entrySize, CacheSizeManager gridSize) {
		// Entries of this pool are not cached, and each resolve reads the file again.
		return NoOpManagedCache.create();
	    }

	    @Override
	    protected void readHeader(ByteBuffer buffer) throws IOException {
		ReadableBuffer readable = new ReadableBuffer(buffer, false);
		// This fills the outer fileHeader and sessionHeader. readHeader() and the node and path
		// pools depend on them, so this pool's header must be read first.
		SessionFileReader.this.fileHeader = FileHeader.readHeader(new ByteBufferWrapper(buffer),
			FileHeader.FileSignature.FileSesssion_MetaSession);
		SessionFileReader.this.sessionHeader = SessionHeaderEntry1.deserializeHeader(readable);
		this.majorVersion = SessionFileReader.this.sessionHeader.sessionMajorVersion;
		this.minorVersion = SessionFileReader.this.sessionHeader.sessionMinorVersion;

		// Only files of version 4.0.0.2521 or newer mark the reader as initialized.
		if (SessionFileReader.this.fileHeader.getVersion().isVersionGreaterOrEqual(new Version(4, 0, 0, 2521))) {
		    SessionFileReader.this.initialized = true;
		}
	    }

	    @Override
	    public int getHeaderSize() {
		return headerSize;
	    }
	};

	// Registered for disposal and tracked as an open pool reader. A missing metadata file returns
	// null instead.
	disposables.add(result);
	openPoolReaders.add(result);
	return result;
    }

    private void openSessionBufferManager(File baseDir) throws IOException {
	File sessionFile = new File(baseDir, "session.dtsf");
	// A previous manager is closed and dropped from disposables before the new one is opened, so
	// reopening never leaves a closed manager for disposal.
	if (byteBufferManager != null) {
	    byteBufferManager.close();
	    disposables.remove(byteBufferManager);
	}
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

	// The session info is the entry with key 1. The path pools use the path versions from the
	// session header, and the node and link pools use the node versions.
	sessionInfo = metaSessionPool.resolve(1L);
	fileCompression = sessionInfo.getFileReferenceCompression();

	sessionReference = sessionInfo.getSessionReference();
	rootExecPathPool = pathEntryFactory.getFileEntryFor(RootExecPathInfo.class, sessionHeader.pathMajorVersion,
		sessionHeader.pathMinorVersion);
	execPathPool = pathEntryFactory.getFileEntryFor(ExecPathInfo.class, sessionHeader.pathMajorVersion,
		sessionHeader.pathMinorVersion);
	execPathNodePool = pathEntryFactory.getFileEntryFor(ExecPathNodeInfo.class, sessionHeader.nodeMajorVersion,
		sessionHeader.nodeMinorVersion);
	pathLinkPool = PathEntryFactory.getInstance().getFileEntryFor(PathLinkInfo.class,
		sessionHeader.nodeMajorVersion, sessionHeader.nodeMinorVersion);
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
	// Access to the path meta index reader is serialized on the pool provider's monitor. The count
	// and load methods use the same lock.
	synchronized (pathMetaIndexPoolProvider) {
	    FixedSizePoolFileReader readerForPathMetaIndex = poolManager
		    .getOrCreatePathMetaIndexPool(readingStats);
	    // An empty pool reports EOF for every index.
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
	    return readerForPathMetaIndex.calcEntryCount();
	}
    }

    @Override
    public int visitCount() throws IOException {
	synchronized (visitMetaIndexPoolProvider) {
	    FixedSizePoolFileReader readerForPathMetaIndex = poolManager.getOrCreateVisitsMetaIndex(readingStats);
	    if (readerForPathMetaIndex.isEmpty()) { // no visit !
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
	assert Thread.currentThread().getId() == closeStartTime : "It's not allowed to access a SessionFileReader from another Thread than the constructing Thread!";

	// also throw exception if close "is running" already
	if ((readerState == BaseSessionFileReaderInterface.ReaderState.CLOSED) || (canceled)) {
	    // The closing stack is logged only on the first rejected access. Every later access still
	    // throws.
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
	    throw new SessionClosedException("Session reader " + getSessionReference()
		    + " has already been closed or is currently about to close, state = " + readerState);
	}
    }

    public RootExecPathInfo resolvePathById(int index, ExecPathSelectorMatcher selectorMatcher,
	    SessionReadingOptions sessionReadingOptions) throws IOException {
	ensureNotClosed();
	/* EOF checkup */
	if (isEOF(index)) {
	    return null;
	}

	/* resolve path meta index */
	PathMetaIndexInfo1 index1 = loadPathMetaIndexInfo(index);

	// Null means either past the end or not matched, and callers cannot tell which.
	if (selectorMatcher.match(index1)) {
	    /* read path */
	    return resolve(index1, sessionReadingOptions);
	}

	/* no match */
	return null;
    }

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
	    index1.id = index;
	}
	return index1;
    }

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
	PathMetaIndexInfo1 metaInfo = findPathMetaIndexByAgentAndTag(agentId, tagId, true);
	// exclude RIA paths
	if (metaInfo != null && !metaInfo.isRiaPath()) {
	    return resolve(metaInfo, sessionReadingOptions);
	}
	return null;
    }

    private PathMetaIndexInfo1 findPathMetaIndexByAgentAndTag(final int agentId, final int tagId, boolean tryLookup)
	    throws IOException {
	// Only sessions from recording or store use the hash map. Other origins always do a linear
	// scan that returns the first entry with the same agentId and tagId.
	if (tryLookup && (sessionInfo.getSessionOrigin() == PurePathSessionInfo.SessionOrigin.recording
		|| sessionInfo.getSessionOrigin() == PurePathSessionInfo.SessionOrigin.store)) {
	    return lookupPathMetaIndexByAgentAndTag(agentId, tagId);
	}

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
	// The wrapper does the filtering, so the first element it yields is the first matching entry
	// in forward order.
	Iterator iter = iterable.iterator();
	if (iter.hasNext()) {
	    PathMetaIndexInfo1 next = (PathMetaIndexInfo1) iter.next();
	    return next;
	}
	return null;
    }

    private PathMetaIndexInfo1 lookupPathMetaIndexByAgentAndTag(int agentId, int tagId) throws IOException {
	// The map stays off while the debug flag is off, for the (0,0) key, or once disposed was set
	// after the entry count exceeded the limit. These cases fall back to the scan with
	// tryLookup=false, so the scan never routes back here.
	if (!indexSearchCacheEnabledFlag.getValue() || (agentId == 0 && tagId == 0) || disposed) {
	    // for ( agentId,tagId == 0 ) the hash would be zero and could not
	    // be distinguished from "empty value" markers -> use iteration in
	    // this case
	    return findPathMetaIndexByAgentAndTag(agentId, tagId, false);
	}
	if (hashToOffset == null) {
	    FixedSizePoolFileReader pathMetaIndexPool = poolManager
		    .getOrCreatePathMetaIndexPool(readingStats);
	    int entries = pathMetaIndexPool.calcEntryCount();

	    // turn off index search above the configured maximum entry count
	    if (entries > maxEntrySizeForIndexSearch.getValue()) {
		// This is sticky: once the path meta index is too large, every later lookup on this reader
		// skips the map and scans.
		disposed = true;
		return findPathMetaIndexByAgentAndTag(agentId, tagId, false);
	    }

	    // The first capacity is 1% of the entries, at least 1 and at most 50000. For example,
	    // 1,000,000 entries give 10000, 50 entries give 1, and the default limit of 5,000,000
	    // gives exactly 50000.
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
		long hash = combineAgentAndTagKey(next.getAgentId(), next.getTagId());
		// A key of zero or below cannot be stored as a map key, since zero marks an empty slot.
		// One such entry makes the map unusable for this lookup, so the full scan answers it
		// instead.
		if (hash <= 0) {
		    // the hash must be positive -> fall back to a full iteration
		    return findPathMetaIndexByAgentAndTag(agentId, tagId, false);
		}
		hashToOffset.put(hash, next.getId());
	    }
	}
	// -> check if we have a value in the map
	long hash = combineAgentAndTagKey(agentId, tagId);
	if (hash <= 0) {
	    // see comment above
	    return findPathMetaIndexByAgentAndTag(agentId, tagId, false);
	}
	// On a hit, get stores the path id into the shared lastIndex holder, which is read right
	// after.
	if (hashToOffset.get(hash, lastIndex)) {
	    return loadPathMetaIndexInfo(lastIndex.getValue());
	}
	return null;
    }

    private long combineAgentAndTagKey(int agentId, int tagId) {
	// Packs tagId into the upper 32 bits and agentId into the lower 32. The mask keeps a negative
	// agentId from sign-extending over the tag half: agentId=-1, tagId=2 gives 0x00000002FFFFFFFF.
	// The result is zero only for (0,0), and it is negative whenever tagId is negative.
	return (((long) tagId) << 32) | (0x00000000FFFFFFFFL & ((long) agentId));
    }

    private ExecPathNodeMetaIndex readNodeMetaIndex() throws IOException {
	// Node meta index layouts by version. Before 1.13 the order is flags, count, count longs,
	// event type, then a long pool position. For example, a count of 2 reads 2 + 25 bytes.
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
	    OpenBitSet apiBitSet = new OpenBitSet(longs, numEntries);

	    byte eventType = bitBuffer.get();

	    long poolPosition = bitBuffer.getLong();
	    return new ExecPathNodeMetaIndex(primitiveResolver, flags, (short) eventType, -1 /* v1 */, apiBitSet,
		    poolPosition);
	} else if ((sessionHeader.sessionMinorVersion == 13) && (sessionHeader.sessionMajorVersion == 1)) {
	    // extract root indexes
	    ReadableBufferInterface rootBuffer = readableBufferManager.nextBuffer(1);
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
	    byte eventType = rootBuffer.get();
	    byte flags = rootBuffer.get();

	    if (ExecPathNode.isLinkNode(eventType)) {
		// build stripped meta index
		return new ExecPathNodeMetaIndex(null, flags, (short) eventType, -1, null, -1);
	    }
	    rootBuffer = readableBufferManager.nextBuffer(1);
	    short singleEntry = -1;
	    byte numEntries = rootBuffer.get();
	    ReadableBufferInterface dataBuffer;
	    OpenBitSet apiBitSet = null;
	    // A count of -1 marks the single-entry form: a short bit index plus the 8-byte position,
	    // 10 bytes in all. A negative bit index leaves the bitset empty.
	    if (numEntries == -1) {
		// single entry
		dataBuffer = readableBufferManager.nextBuffer(8 + 2);
		singleEntry = dataBuffer.getShort();
		apiBitSet = new OpenBitSet();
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
	    return new ExecPathNodeMetaIndex(primitiveResolver, flags, (short) eventType, singleEntry, apiBitSet,
		    poolPosition);
	}
    }

    PathEntry readPathEntry(long position, int path, ExecPathNodeSelectorMatcher matcher,
	    DeserializationOptions deserializationOptions) throws IOException {
	ensureNotClosed();

	// move byteBufferManager to the position
	// - makes sure that there's 8 bytes available at least
	ByteBuffer currentBuffer = byteBufferManager.moveTo(position, 8);

	long tmpPos = byteBufferManager.position();
	// check for inconsistent offset
	if (tmpPos != position) {
	    throw new SerializationException("wanted pos: " + position + " > " + tmpPos);
	}

	byte type = -1;
	// after 1.9 the type id is a byte
	if (((sessionHeader.sessionMajorVersion <= 1) && (sessionHeader.sessionMinorVersion <= 9))) {
	    type = toPathEntryMagic(currentBuffer.getInt(), position);
	    currentBuffer.getInt(); // skip int.
	} else {
	    type = currentBuffer.get();
	}

	PathEntry result = null;
	long endPosition = 0;
	// Each type byte selects a pool: -43 execution path, -86 node, -103 path link, -35 subpath
	// end. Any other value means the offset is not at an entry start.
	switch (type) {
	case -43:
	    ExecPathInfo execPathInfo = execPathPool.deserialize((BufferDispenserInterface) readableBufferManager,
		    primitiveResolver, deserializationOptions);
	    endPosition = byteBufferManager.position();
	    result = new PathEntry(execPathInfo);
	    break;
	case -86:
	    ExecPathNodeInfo nodeInfo = null;

	    // With a node pool present from minor 9 on, only the meta index is matched first. The node
	    // body is built only when the matcher is null or accepts it.
	    if ((sessionHeader.sessionMinorVersion >= 9)
		    && (poolManager.getOrCreateNodePool(readingStats) != null)) {
		// read path meta index info and match
		ExecPathNodeMetaIndex metaIndex = readNodeMetaIndex();

		if ((matcher == null) || (matcher.match(metaIndex))) {
		    // if matching, consume input
		    nodeInfo = new ExecPathNodeInfo();
		    if (ExecPathNode.isLinkNode(metaIndex.getLastEventType())) {
			nodeInfo.node = new ExecPathLinkNode();
		    } else {
			nodeInfo.node = new ExecPathNode();
		    }

		    // we have the matching info at hand - only extract
		    // missing information
		    ExecPathNode execPathNode = (ExecPathNode) nodeInfo.node;
		    execPathNode.setFlags(metaIndex.getFlags());
		    execPathNode.setApiBitsFromFileSession(metaIndex.getSingleApiBit(), metaIndex.getApiBitSet(),
			    getApiStringMap());
		    execPathNode.setLastEventType(metaIndex.getLastEventType());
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
		// The older layout has no separate meta index. The whole node is deserialized first, and
		// then a meta index is built from it for matching. The node's cost is paid even when it is
		// then dropped.
		nodeInfo = execPathNodePool.deserialize((BufferDispenserInterface) readableBufferManager,
			primitiveResolver, deserializationOptions);
		ExecPathNodeMetaIndex metaIndex = new ExecPathNodeMetaIndex(primitiveResolver,
			nodeInfo.node.getFlags(), (short) (byte) nodeInfo.node.getLastEventType(), -1 /* v1 */,
			nodeInfo.node.getApiBitSet(), -1);
		if ((matcher != null) && (!matcher.match(metaIndex))) {
		    // A rejected node still yields a PathEntry, with null content but with its size, so
		    // callers can step over it.
		    nodeInfo = null;
		}
	    }

	    endPosition = byteBufferManager.position();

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
	// The size counts from the checked start offset to where the manager stands after reading,
	// including the type bytes.
	result.setSize((int) (endPosition - tmpPos));
	return result;
    }

}

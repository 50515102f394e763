/*
 * Reads a stored visit session from a directory. The constructor opens the session file, takes its
 * record 1 as the session info, and builds from it a pool reader manager that opens the visit meta
 * index, visit pool and metric pool on request. Searches and visit reads walk the meta index
 * through an int-offset iterable fed by the visits provider. They then resolve full visits from
 * the visit pool at the offsets the index entries hold. Opened readers are registered in a
 * disposables list shared with the manager, and close() disposes that list. Volatile lifecycle
 * flags gate calls, so use after close throws IllegalStateException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.CacheSizeManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.ManagedCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NoOpManagedCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationRuntimeException;
import com.dynatrace.diagnostics.core.datacenter.storage.SessionStorageVisitContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.WriteVisitPosition;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.ByteBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.DelegatingProgressInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * A reader is usable only between a successful constructor and close(). Once closed it cannot be
 * reopened, since initialize() is called only from the constructor.
 */
public class DefaultVisitSessionFileReader extends BaseSessionFileReader<VisitSessionInfo> implements VisitSessionFileReader<VisitSessionInfo>{
    /**
     * Read through getValue() at each check and false by default. When it is true, or when
     * assertions are enabled for this class, close() records the caller's stack, so that a later
     * use after close can log where the close happened.
     */
    private static final DebugFlag closeStackFlag =
            DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.VisitSessionFileReader.logCloseStackOnCheckClosed", false);

    private static final Logger logger5 = LoggerFactory.make();

    /**
     * Checked for null in the constructor. Used both to locate the session file and by the pool
     * reader manager.
     */
    private final File sessionDir;

    // Loaded on initialization
    private VisitSessionInfo sessionInfo;
    /**
     * One stats object shared by the resolver, the session file reader and the visit and metric
     * readers, so their reads are counted together. visitCount() uses the separate non-analyzer
     * stats instead.
     */
    private final SessionReadingStats readingStats = new SessionReadingStats();
    private VisitSessionResolver sessionResolver;
    /**
     * Starts as true because the session file is opened with this value before the session info is
     * known. initialize() then replaces it with the value stored in the session info and passes
     * that value to the manager.
     */
    private boolean fileReferenceCompression = true;

    // Lifecycle and close management
    private volatile boolean initialized = false;
    /**
     * Volatile because these flags are read outside the lock, for example by the cancel checks of
     * the progress wrappers on iterating threads. closing is true only while close() runs, so
     * calls made during disposal already fail.
     */
    private volatile boolean closed = false;
    private volatile boolean closing = false;

    /**
     * Both collections are passed to the pool reader manager, and the session file reader is added
     * to them here. disposeAll() works only through disposables.
     */
    private final ArrayList<Disposable> disposables = new ArrayList<Disposable>();
    private final Set<PoolFileReader<?, ?>> openReaders = new HashSet<PoolFileReader<?, ?>>();
    /**
     * Written as a side effect of the session reader's readHeader(), so it is set once the session
     * file header has been read.
     */
    private VisitSessionHeader1 sessionHeader;
    private PoolFileReader<VisitSessionInfo, Long> sessionPoolReader;
    private FixedSizePoolFileReaderProvider<VisitMetaIndex,Integer> visitsProvider;
    private FixedSizePoolFileReaderProvider<MetricReferenceInterface, Integer> metricsProvider;
    private VisitSessionPoolFileReaderManager poolFileReaderManager;
    private final VisitStore visitStore;

    /**
     * Cached by loadApplicationConfig() on its first success and returned from then on, even after
     * close.
     */
    private ApplicationConfig applicationConfig = null;

    /**
     * Set on exit of close(). Only set when assertions are enabled or closeStackFlag is set;
     * used for debugging access after close.
     */
    private StackTraceElement[] closeStackTrace = null;

    public DefaultVisitSessionFileReader(File sessionDir, VisitStore visitStore) throws IOException {
        this.sessionDir = Objects.requireNonNull(sessionDir);
        this.visitStore = visitStore;
        initialize();
    }

    /**
     * Synchronized and idempotent. The resolver is created before the session file is opened
     * because that reader takes it as its resolver. The manager must exist before setPoolManager()
     * and createProviders(), since both depend on it. If any later step throws, the finally block
     * disposes whatever was already registered, so a failed constructor leaves no reader open.
     */
    private synchronized final void initialize() throws IOException {
        if (initialized) {
            return;
        }

        this.sessionResolver = new VisitSessionResolver(this, readingStats);
        this.sessionPoolReader = openPoolFileReader(sessionDir, VisitSessionFileEntryFactory.getInstance(), this.readingStats);
        // A missing session file yields null rather than an exception, and nothing has been
        // registered for disposal at that point.
        if (this.sessionPoolReader == null) {
            throw new IOException("Session file not found in " + sessionDir);
        }
        try {
            // the session info is the record with index 1
            this.sessionInfo = this.sessionPoolReader.resolve(1L);
            this.fileReferenceCompression = sessionInfo.getFileReferenceCompression();
            this.poolFileReaderManager = new VisitSessionPoolFileReaderManager(sessionDir, this.sessionResolver, disposables, openReaders, fileReferenceCompression, sessionInfo);
            this.sessionResolver.setPoolManager(poolFileReaderManager);
            createProviders();
            initialized = true;
        } finally {
            if (!initialized) {
                disposeAll();
            }
        }
    }

    /**
     * initialized is checked first, and close() clears it. As a result a closed reader reports
     * CLOSED, while one whose initialization failed reports UNINITIALIZED.
     */
    @Override
    public BaseSessionFileReaderInterface.ReaderState getState() {
        if (initialized) {
            return BaseSessionFileReaderInterface.ReaderState.INITIALIZED;
        }
        if (closed) {
            return BaseSessionFileReaderInterface.ReaderState.CLOSED;
        }
        return BaseSessionFileReaderInterface.ReaderState.UNINITIALIZED;
    }

    @Override
    public boolean isMarkedForClosure() {
        // not needed for non live analysis session readers right now
        return false;
    }

    /**
     * Counts the entries of the visit meta index, or returns 0 when that index is missing or
     * empty. The lock on visitsProvider, which exists once the reader is initialized, serializes
     * counting with anything else locking the same provider. Reads here are tallied under the
     * non-analyzer stats, not this reader's readingStats.
     */
    @Override
    public int visitCount() throws IOException {
        ensureUsable();
        synchronized (visitsProvider) {
            FixedSizePoolFileReader<VisitMetaIndex, Integer> reader = this.poolFileReaderManager.getOrCreateVisitsMetaIndex(SessionReadingStats.nonAnalyzerReadingsStats());
            if (reader == null || reader.isEmpty()) {
                return 0;
            }
            return reader.calcEntryCount();
        }
    }

    /**
     * Checks if the file reader can safely be used.
     *
     * @throws IllegalStateException if the file reader is not initialized, closed or currently closing
     */
    private void ensureUsable() {
        // make sure we're initialized
        ensureInitialized();

        // make sure we're not closed, nor should be closed
        ensureNotClosed();
    }

    private void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("VisitSessionFileReader not initialized");
        }
    }

    /**
     *
     * @throws IllegalStateException if the file reader is closed or in the process of closing.
     */
    private void ensureNotClosed() {
        // Checking closing as well as closed makes calls fail while close() is still disposing
        // readers, not only after it has returned.
        if (closed || closing) {
            // in case of asserts enabled or debug flag... print the stack trace for debugging
            if (this.getClass().desiredAssertionStatus() || closeStackFlag.getValue()) {
                // get the stack trace into a string, so its output is not lazy
                // and lost before the exception is delivered
                String stackTrace = ExceptionHelper.stackTraceToString(closeStackTrace);

                // log the warning to the standard logger
                logger5.warning("VisitSessionFileReader already closed or currently closing by " + stackTrace);
            }

            throw new IllegalStateException("VisitSessionFileReader already closed");
        }
    }

    /**
     * To be used in methods which remain usable after the file reader has been closed,
     * mostly getter-methods.
     *
     * @throws IllegalStateException if the file reader has not yet been initialized, and is not closed.
     */
    private void ensureStartedOrClosed() {
        // Only a reader that was never successfully initialized fails here. After close()
        // initialized is false but closed is true, so getters keep working on the retained session
        // info.
        if (!initialized && !closed) {
            throw new IllegalStateException("VisitSessionFileReader never initialized");
        }
    }

    @Override
    public File getSessionDir() {
        return this.sessionDir;
    }

    @Override
    public VisitSessionInfo getSessionInfo() {
        ensureStartedOrClosed();
        return this.sessionInfo;
    }

    @Override
    public StoredSessionReference getSessionReference() {
        ensureStartedOrClosed();
        return this.sessionInfo.getSessionReference();
    }

    @Override
    @Nullable
    public VisitStore getVisitStore() {
        return visitStore;
    }

    /**
     * Loads the config once through the metrics provider. ensureUsable() runs only on that first
     * load, so a cached config is still returned after close, while a first call made after close
     * throws IllegalStateException.
     */
    @Override
    public ApplicationConfig loadApplicationConfig() throws IOException {
        if (applicationConfig == null) {
            ensureUsable();
            applicationConfig = super.loadApplicationConfig(metricsProvider);
        }
        return applicationConfig;
    }

    @Override
    protected RulesetProvider getRuleSetProvider() {
        return new XMLConfig.EmptyRulesetProvider();
    }

    @Override
    public Application resolveUEMApplication(String applicationName,
            boolean searchEntireProfile) throws IOException {
        // Reuses the cached application config, or loads it, so a first call here also needs an
        // open reader.
        ApplicationConfig appConfig = loadApplicationConfig();
        assert appConfig!=null;
        return getUemApplicationFromSystemProfile(appConfig, applicationName, searchEntireProfile);
    }

    /**
     * Without a query the index is read forward; otherwise the query supplies both the direction
     * and the matching. If the visit meta index cannot be opened, the result is empty. Each
     * matching entry adds its visit id, file offset, start and duration with this session's
     * reference, without reading the visit itself.
     */
    @Override
    public VisitSearchResult searchVisits(SearchVisitsQuery query,
            boolean prepare, ProgressInfoInterface progressInfo)
            throws SerializationException {

        ensureUsable();

        PoolFileReader.Direction direction = PoolFileReader.Direction.FORWARD;
        if (query != null) {
            direction = convertDirection(query.getDirection());
        }

        VisitSearchResult result = new VisitSearchResult();

        // Only checked for null here. The iterable obtains its reader again through
        // visitsProvider, whose getReader() calls ensureUsable().
        PoolFileReader<VisitMetaIndex, Integer> visitsIndexReader = this.poolFileReaderManager.getOrCreateVisitsMetaIndex(readingStats);

        if (visitsIndexReader != null) {
            FixedFileEntryIntOffsetIterable<VisitMetaIndex> matching = new FixedFileEntryIntOffsetIterable<VisitMetaIndex>(this, visitsProvider, query, 512, direction);
            matching.initProgessCapturing(progressInfo);

            for (VisitMetaIndex entry : matching) {
                result.addVisit(entry.getVisitID(), entry.getVisitFileOffset(), sessionInfo.getSessionReference(), entry.start, entry.duration);
            }
        }

        return result;
    }

    /**
     * Builds the meta index iterator at once but reads each visit lazily in next(). Only
     * initialization is checked here; each next() calls ensureUsable(), so a visit requested after
     * close throws IllegalStateException. The progress wrapper also reports cancellation once the
     * reader is closing or closed. Every iterator() call wraps the same entry iterator, so a
     * second loop resumes where the first one stopped.
     */
    @Override
    public Iterable<VisitInterface> readVisits(ProgressInfoInterface progressInfo,
            final LocationIndependentTimeframe timeframe,
            final MatchEntryInterface<VisitMetadataProvider> matching,
            SessionReadDirection direction
            ) throws SerializationException {
        ensureInitialized();

        final FixedFileEntryIntOffsetIterable<VisitMetaIndex> entryIterable =
                new FixedFileEntryIntOffsetIterable<VisitMetaIndex>(this, visitsProvider, matching, 512, convertDirection(direction));
        entryIterable.initProgessCapturing(new DelegatingProgressInfo(progressInfo) {
            @Override
            public boolean isCanceled() {
                // add additional check for closing/closed dataStorage
                return !(initialized) || closing || closed || super.isCanceled();
            }
        });

        final Iterator<VisitMetaIndex> entryIterator = entryIterable.iterator();

        return new Iterable<VisitInterface>() {
            @Override
            public Iterator<VisitInterface> iterator() {
                return new Iterator<VisitInterface>() {
                    @Override
                    public boolean hasNext() {
                        return entryIterator.hasNext();
                    }

                    @Override
                    public VisitInterface next() {
                        VisitMetaIndex entry = entryIterator.next();
                        // Checked exceptions are rethrown as SerializationRuntimeException because
                        // Iterator.next() cannot declare them. The IOException message carries the
                        // visit id.
                        try {
                            ensureUsable();
                            return readVisit(entry);
                        } catch (SerializationException e) {
                            throw new SerializationRuntimeException(e);
                        } catch (IOException e) {
                            throw new SerializationRuntimeException("Unable to read visit with id " + entry.getVisitID(), e);
                        }
                    }

                    @Override
                    public void remove() {
                        entryIterator.remove();
                    }
                };
            }
        };
    }

    /**
     * A null session reference in the identifier is taken as this session. Any other session, or a
     * file position of 0 or less, is rejected with IOException. A valid position is resolved
     * through the session resolver.
     */
    @Override
    public VisitInterface readVisit(VisitIdentifier visitIdentifier) throws IOException {
        ensureUsable();
        if (visitIdentifier.getSessionReference()!=null && !visitIdentifier.getSessionReference().equals(this.sessionInfo.getSessionReference()))
            throw new IOException("Unable to read visit from session "+visitIdentifier.getSessionReference()+" from current session "+sessionInfo.getSessionReference());
        if (visitIdentifier.getFilePos() <= 0) {
            throw new IOException("reading visit with not specified file position not supported, session: " + sessionInfo.getSessionReference());
        }
        return sessionResolver.resolveVisit(visitIdentifier.getFilePos());
    }

    /**
     * Reads the full visit at the offset recorded in the meta index entry. The entry is wrapped in
     * a VisitEntry with a null first argument, and the visit pool resolves that entry. The meta
     * index must not be null.
     */
    public VisitInterface readVisit(VisitMetaIndex visitMetaIndex) throws IOException {
        assert visitMetaIndex != null;
        ensureUsable();
        int fileOffset = visitMetaIndex.getVisitFileOffset();
        VisitEntry visitEntry = new VisitEntry(null, visitMetaIndex);
        return this.poolFileReaderManager.getOrCreateVisitsPool(readingStats).resolve(fileOffset, visitEntry, true).getVisit();
    }

    /**
     * Applies the same checks as readVisit(VisitIdentifier), comparing against
     * getSessionReference(). A valid position is then used directly as the key into the visit meta
     * index reader.
     */
    @Override
    public VisitMetaIndex resolveVisitMetaIndex(final VisitPosition position) throws IOException {
        ensureUsable();
        if (position.getStoredSessionReference() != null && !position.getStoredSessionReference().equals(this.getSessionReference())) {
            throw new IOException("Unable to read visit from session " + position.getStoredSessionReference() + " from current session " + getSessionReference());
        }
        if (position.getPositionInFile() <= 0) {
            throw new IOException("reading visitMetaIndex with not specified file position not supported, session: " + getSessionReference());
        }

        FixedSizePoolFileReader<VisitMetaIndex, Integer> visitMetaIndexReader = this.poolFileReaderManager.getOrCreateVisitsMetaIndex(readingStats);
        return visitMetaIndexReader.resolve(position.getPositionInFile());
    }

    /**
     * Reads all matching visit objects from session.
     */
    @Override
    public Iterable<VisitInterface> recoverVisits(ProgressInfoInterface progressInfo,
            final LocationIndependentTimeframe timeframe,
            final MatchEntryInterface<VisitMetadataProvider> matching,
            SessionReadDirection direction,
            ApplicationSessionInterface applicationSession) throws IOException {
        // Unlike readVisits, this method reads eagerly: every matching visit is resolved into a
        // list before it returns. Cancellation here depends only on initialized and on the
        // caller's progress. applicationSession is dereferenced once per entry, so it must be
        // non-null unless nothing matches.
        ensureUsable();

        final FixedFileEntryIntOffsetIterable<VisitMetaIndex> entryIterable =
                new FixedFileEntryIntOffsetIterable<VisitMetaIndex>(this, visitsProvider, matching, 512, convertDirection(direction));
        entryIterable.initProgessCapturing(new DelegatingProgressInfo(progressInfo) {
            @Override
            public boolean isCanceled() {
                // add additional check for closed dataStorage
                return !(initialized) || super.isCanceled();
            }
        });

        Collection<VisitInterface> visits = new ArrayList<VisitInterface>();
        for(VisitMetaIndex entry : entryIterable){
            int fileOffset = entry.getVisitFileOffset();
            VisitEntry visitEntry = new VisitEntry(null, entry, applicationSession.getSystemSequenceNumber());
            VisitInterface visit = this.poolFileReaderManager.getOrCreateVisitsPool(readingStats).resolve(fileOffset, visitEntry, true).getVisit();
            // Each recovered visit records where it was read from: its id, this session's
            // reference and its file offset.
            visit.getOrCreateProcessingContext(
                        SessionStorageVisitContext.class, SessionStorageVisitContext.DEFAULT_CREATOR).setStoragePosition(new WriteVisitPosition(visit.getVisitID(), getSessionReference(), fileOffset, true));
            visits.add(visit);
        }
        return visits;
    }

    /**
     * Disposes every registered disposable, logging and skipping one that fails, and empties the list.
     */
    private void disposeAll() {
        for (Disposable disposable : this.disposables) {
            try {
                disposable.dispose();
            } catch (Exception e) {
                logger5.log(Level.WARNING, "Failed to dispose " + disposable.getClass().getName(), e);
            }
        }
        disposables.clear();
    }

    /**
     * Synchronized with initialize(). closing is set first so that concurrent calls fail during
     * disposal, and readers are disposed only if initialization had completed. The finally block
     * marks the reader closed even if disposal throws, notifies the state listener, and clears
     * closing last. A second call disposes nothing but notifies the listener again.
     */
    @Override
    public synchronized void close() {
        try {
            closing = true;
            if (initialized) {
                disposeAll();
            }
        }
        finally {
            initialized = false;
            closed = true;

            SessionReaderStateListener readerStateListener = getReaderStateListener();
            if (readerStateListener != null) {
                readerStateListener.sessionClosed(this);
            }

            // in case of asserts enabled or debug flag... keep the stack trace for debugging purposes when the reader is used after close
            if (this.getClass().desiredAssertionStatus() || closeStackFlag.getValue()) {
                // Captured near the end of close(), so a use that races with an ongoing close may
                // find no stack recorded yet.
                closeStackTrace = Thread.currentThread().getStackTrace();
            }
            closing = false;
        }
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Opens the file named by the factory's default file name inside sessionDir, or returns null
     * when that file does not exist. The reader reads forward, has no cache size manager, and is
     * registered for disposal and as an open reader before it is returned.
     */
    private final PoolFileReader<VisitSessionInfo, Long> openPoolFileReader(File sessionDir, PoolFileEntryFactory<VisitSessionInfo, Long> fileEntryFactory, SessionReadingStats readingStats) {
        File sessionFile = new File(sessionDir, fileEntryFactory.defaultFileName());

        if (!sessionFile.exists()) {
            return null;
        }

        PoolFileReader<VisitSessionInfo, Long> poolFileReader = new  PoolFileReader<VisitSessionInfo, Long>(fileEntryFactory, sessionFile, this.sessionResolver, Long.class, this.fileReferenceCompression, (CacheSizeManager) null, PoolFileReader.Direction.FORWARD, readingStats){

            private final int headerSize = FileHeader.getSize() + 16;

            // Within this class the session reader is resolved only for record 1, so a no-op cache
            // is used.
            protected ManagedCache<Long, VisitSessionInfo> createCache( int maxEntries, CacheSizeManager manager ) {
                return NoOpManagedCache.create(); // takes no space anyway
            }

            // Reads the shared file header with the visit meta-session signature, then the session
            // header from the same buffer. The session header is stored in the outer reader's
            // sessionHeader field, and its major and minor versions become this reader's version.
            @Override
            protected void readHeader( ByteBuffer buffer ) throws IOException {
                ReadableBuffer readable = new ReadableBuffer(buffer, false);
                FileHeader.readHeader( new ByteBufferWrapper(buffer), FileHeader.FileSignature.VisitSession_MetaSession);
                sessionHeader = VisitSessionHeaderEntry1.deserializeHeader(readable);
                majorVersion = sessionHeader.sessionMajorVersion;
                minorVersion = sessionHeader.sessionMinorVersion;
            }
            public int getHeaderSize()
            {
                return headerSize;
            }
        };

        disposables.add(poolFileReader);
        openReaders.add(poolFileReader);

        return poolFileReader;
    }

    private void createProviders(){
        // Each getReader() calls ensureUsable(), so an iterable that outlives close() fails with
        // IllegalStateException on its next fetch. Both providers delegate to the manager with
        // this reader's readingStats.
        this.visitsProvider = new FixedSizePoolFileReaderProvider<VisitMetaIndex, Integer>() {
            @Override
            public FixedSizePoolFileReader<VisitMetaIndex, Integer> getReader()
                    throws SerializationException {
                ensureUsable();
                return poolFileReaderManager.getOrCreateVisitsMetaIndex(readingStats);
            }
        };

        this.metricsProvider = new FixedSizePoolFileReaderProvider<MetricReferenceInterface, Integer>(){
            @Override
            public FixedSizePoolFileReader<MetricReferenceInterface, Integer> getReader()
                    throws SerializationException {
                ensureUsable();
                return poolFileReaderManager.getOrCreateMetricPool(readingStats);
            }
        };
    }

    @Override
    public SessionMetaDataInterface.StoredSessionType getStoredSessionType() {
        return SessionMetaDataInterface.StoredSessionType.visit;
    }

}

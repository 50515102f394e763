package com.dynatrace.diagnostics.core.datacenter.filestore.session;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.ci.CIDataContainer;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FileEntryIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo.PathIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug.RawTimeSeriesAndPercentilesDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationRuntimeException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.core.datacenter.storage.SessionStorageVisitContext;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.CategorizationDisabledAttachment;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.DefaultPathCategorizationAttachment;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ReadVisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.exceptions.InvalidFileFormatException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;
import com.dynatrace.diagnostics.types.purepath.SessionReadDirection;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.google.common.base.Preconditions;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Reads a stored purepath session file: root paths and their entries, visits (possibly from other
 * sessions), continuous integration test records and incidents.
 */
public class SessionFileReader extends BaseSessionFileReader<PurePathSessionInfo> implements PercentilesProvider, SessionBasedPurePathMetadataDataProvider, PurePathSessionReaderInterface, VisitSessionFileReader<PurePathSessionInfo>, RawTimeSeriesAndPercentilesDataProvider, Disposable {

    static Logger logger6 = Logger.getLogger(SessionFileReader.class.getName());
    static final int BUFFER_SIZE = 128;
    /**
     * 64 * 1024 * 1024 = 67,108,864 bytes.
     */
    static final long MAX_BUFFER_SIZE_BYTES = 64 * 1024 * 1024;
    /**
     * 1 << 10 = 1024 entries.
     */
    static final int MAX_ENTRY_COUNT = 1 << 10;

    private PoolFileEntryInterface<RootExecPathInfo, Long> rootExecPathPool;

    /**
     * 1024 * 1024 = 1,048,576 bytes. This field is not final and can be changed at runtime.
     */
    static int DEFAULT_READ_BUFFER_SIZE = 1024 * 1024;

    static final int DEFAULT_BATCH_SIZE = 128;

    private final FileSessionPrimitiveResolverInterface primitiveResolver = new Resolvers();
    private AbstractRandomAccessByteBufferManager byteBufferManager;
    private ReadableBufferManager readableBufferManager;

    private PurePathSessionInfo sessionInfo;

    private StoredSessionReference sessionReference;

    /**
     * Every reader in this set is switched along when the read direction changes.
     */
    private final Set<PoolFileReader<?, ?>> openPoolReaders = new HashSet<PoolFileReader<?, ?>>();

    private SessionHeader1 sessionHeader;
    private final VisitStore visitStore;
    /**
     * Guards whether meta index state flags are applied to resolved root paths.
     */
    private boolean initialized = false;
    protected final PoolFileReaderManager poolManager;

    private final PoolFileReader<TestOverviewRecord, Long> testOverviewPool;

    private final PoolFileReader<TestMeasureRecord, Long> testMeasurePool;

    private final PoolFileReader<IncidentRecord, Integer> incidentPool;

    /**
     * Starts forward. It is changed only through setReadDirection, so open pool readers stay in
     * step.
     */
    private PoolFileReader.Direction readDirection = PoolFileReader.Direction.FORWARD;

    private final SessionReadingStats readingStats;
    private final boolean cacheEnabled;
    private final FileSessionReaderProvider sessionReaderProvider;

    private final LookupVisitIdentifier lookupVisitIdentifier = new LookupVisitIdentifier();
    /**
     * Shared counter used to throttle repeated warnings about missing visit sessions.
     */
    private final AtomicLong requestCounter = new AtomicLong(0);

    /**
     * Maps each accepted path entry magic to its byte code. Any other value aborts with the file
     * position.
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
     * Reads the entry at the given position with the entry argument 1.
     */
    public PathEntry readFirstPathEntry(long position, ExecPathNodeSelectorMatcher matcher, SessionReadingOptions readingOptions) throws SerializationException {
        try {
            PathEntry entry = readPathEntry(position, 1, matcher, readingOptions);
            return entry;
        } catch (SerializationException se) {
            throw se;
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    public RootExecPathInfo resolve(PathMetaIndexInfo1 metaIndex, SessionReadingOptions readingOptions) throws IOException {
        ensureNotClosed();

        final long position = metaIndex.rootPathOffset;
        // The magic is verified before deserializing, so a wrong offset fails with the position
        // instead of producing a garbage root path.
        checkPathStartMagic(position);

        RootExecPathInfo rootExecPathInfo = new RootExecPathInfo();
        rootExecPathInfo.metaIndex = metaIndex;
        rootExecPathPool.deserialize(
            rootExecPathInfo,
            readableBufferManager,
            primitiveResolver,
            readingOptions
        );
        rootExecPathInfo.entryCount = metaIndex.entryCount;
        rootExecPathInfo.startPosition = position;

        // A negative count means the meta index did not record the entry count, so it is taken
        // from the path index pool. If that pool is absent, the warning is logged and the count
        // stays negative for callers.
        if(rootExecPathInfo.entryCount < 0) {
            FixedSizePoolFileReader<PathIndexInfo1, Integer> pathIndexPool = this.poolManager.getOrCreatePathIndexPool(readingStats);
            if(pathIndexPool != null) {
                PathIndexInfo1 indexes = pathIndexPool.resolve(metaIndex.id);
                rootExecPathInfo.entryCount = indexes.entryCount;
            } else {
                logger6.warning("Unknown entry count for path at location " + metaIndex.rootPathOffset + " in session " + sessionReference);
            }
        }

        RootExecPath rootPath = RootExecPath.cast(rootExecPathInfo.getExecPath().getRootPath());
        if(rootPath != null) {
            rootPath.setStoredInSession(true);
            rootPath.setStorageLocation(this.getSessionReference(), metaIndex.id);
            rootPath.setTagId(metaIndex.tagId);
            rootPath.setUplink(metaIndex.getUplinkPathIdentifier());
            final long visitId = metaIndex.getVisitId();
            rootPath.setVisitId(visitId);

            // Visits are resolved only when the reading options ask for them and the path carries
            // a non-negative visit id.
            if(SessionReadingOptions.isReadingVisits(readingOptions) && visitId >= 0) {
                VisitInterface vi = resolveRootVisit(rootExecPathInfo);
                if(vi != null) {
                    rootPath.setVisit(vi);
                }
            }
            // State flags from the meta index are applied only once the reader is initialized.
            if (initialized) {
                rootPath.setPurePathState(metaIndex.flags);
            }
            // A path flagged as corrupted always ends up with a reason, falling back to UNKNOWN.
            if(rootPath.isPurePathCorrupted() && rootPath.getPurePathCorruptionReason() == null) {
                rootPath.setPurePathCorruptionReason(PurePathCorruptionReason.UNKNOWN);
            }
            // Zero categorization flags means categorization was off for this path, and that is
            // marked with the shared disabled attachment.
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
        // The in-memory visit store is checked first, which avoids file reads for visits it still
        // holds.
        if(visitStore != null) {
            VisitInterface vi = visitStore.findVisit(visitId);
            if(vi != null) {
                return vi;
            }
        }

        // A visitRef of zero or below means the path has no stored visit, so only the in-memory
        // visit store could have supplied one.
        if(rootExecPathInfo.metaIndex.visitRef <= 0) {
            return null;
        } else {
            int posOfVisit = rootExecPathInfo.metaIndex.visitRef;

            // With the cache off, visitRef is the visit's own file position in this session. With
            // it on, visitRef points to a VisitPosition record, which may name a different session
            // file.
            if(!cacheEnabled) {
                VisitInterface visit = primitiveResolver.resolveVisit(posOfVisit);
                storeVisitPosition(visit, new ReadVisitPosition(primitiveResolver.getSessionReference(), posOfVisit));
                return visit;
            } else {
                VisitPosition position = primitiveResolver.resolveVisitReference(posOfVisit);
                assert position != null : "VisitPosition == null for pos = " + posOfVisit;

                // A visit that has not been written to any session yet cannot be read back, so the
                // path is returned without a visit.
                if(!position.isAlreadyStored()) {
                    return null;
                }

                final Integer positionInFile = position.getPositionInFile();
                final StoredSessionReference storedSessionReference = position.getStoredSessionReference();

                if(storedSessionReference.equals(this.getSessionReference())) {
                    final VisitInterface visit = primitiveResolver.resolveVisit(positionInFile);
                    storeVisitPosition(visit, position);
                    return visit;
                } else {
                    // Without a provider, visits stored in other sessions cannot be reached, so
                    // the path keeps no visit.
                    if(sessionReaderProvider == null) {
                        return null;
                    }
                    try {
                        VisitSessionFileReader visitSessionFileReader = sessionReaderProvider.getOrCreateVisitSessionReader(storedSessionReference);
                        // The lookup identifier is one shared instance, and its file position is
                        // overwritten on every cross-session lookup.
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

    private void storeVisitPosition(VisitInterface visit, VisitPosition position) {
        // Only the first known storage position is kept. A later resolve of the same visit never
        // overwrites it.
        SessionStorageVisitContext sessionStorageVisitContext = visit.getOrCreateProcessingContext(SessionStorageVisitContext.class, SessionStorageVisitContext.DEFAULT_CREATOR);
        if(sessionStorageVisitContext.getStoragePosition() == null) {
            sessionStorageVisitContext.setStoragePosition(position);
        }
    }

    @Override
    @Nullable
    public VisitMetaIndex resolveVisitMetaIndex(VisitPosition visitPosition) throws IOException {
        // Unstored positions return null. A stored position must name a session reference.
        Preconditions.checkNotNull(visitPosition);
        if(!visitPosition.isAlreadyStored()) {
            return null;
        }

        final Integer positionInFile = visitPosition.getPositionInFile();
        final StoredSessionReference storedSessionReference = visitPosition.getStoredSessionReference();

        // Same-session positions are resolved from this file's visit meta index. Others are
        // delegated to the reader of the owning session.
        if(storedSessionReference.equals(this.getSessionReference())) {
            return getVisitMetaIndex(positionInFile);
        } else {
            // Even with assertions disabled, a missing provider yields null instead of failing.
            assert sessionReaderProvider != null;
            if(sessionReaderProvider == null) {
                return null;
            }
            try {
                return sessionReaderProvider.getOrCreateVisitSessionReader(storedSessionReference).resolveVisitMetaIndex(visitPosition);
            } catch(SessionNotFoundException e) {
                // Missing sessions are logged throttled through requestCounter and yield null
                // rather than an error.
                LogUtil.logThrottledErrorMessage(logger6, Level.WARNING, requestCounter, "could not find referenced visit-session: " + storedSessionReference);
                return null;
            }
        }
    }

    private VisitMetaIndex getVisitMetaIndex(int positionInFile) throws IOException {
        this.ensureNotClosed();
        // Positions are non-negative offsets into the visit meta index pool.
        assert positionInFile >= 0;

        FixedSizePoolFileReader<VisitMetaIndex, Integer> pool = this.poolManager.getOrCreateVisitsMetaIndex(readingStats);
        return pool.resolve(positionInFile);
    }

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
        // A single-path selection is served by readPath and leaves the current read direction
        // untouched.
        if (execPathSelector.isSingleSelection()) {
            return this.readPath(execPathSelector, progressInfo, sessionReaderOptions, readingOptions);
        }

        // The direction is applied to the shared pool readers before the pull starts, so it
        // affects every user of this reader.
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
     * Nothing happens unless the direction actually changes. On a change, every open pool reader
     * and the pool manager are switched, and then the byte buffers are rebuilt for the new
     * direction.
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
        // Export always reads forward, with a fresh skip handler built from the selector's
        // analysis rate and a fresh analysis context.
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
        // Only single-path selections are accepted. Anything else throws IllegalArgumentException.
        if (!execPathSelector.isSingleSelection()) {
            throw new IllegalArgumentException("Needed: " + ExecPathSelector.Mode.singleSelection + " got: " + execPathSelector.getMode());
        }
        return new FileBasedPathPull(this, execPathSelector, progressInfo, sessionReaderOptions, readingOptions);
    }

    public RootExecPathInfo findExecPathInfo(PathIdentifier pathIdentifier, SessionReadingOptions readingOptions) throws SerializationException {
        this.ensureNotClosed();
        try {
            // A positive file path id allows a direct lookup. A path disposed before storage was
            // never written, so null is returned. Otherwise the path is searched by agent and tag.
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

        // Reading options are passed as null here. A path that cannot be found yields null.
        RootExecPathInfo rootPath = findExecPathInfo(pathIdentifier, null);
        return rootPath == null ? null : RootExecPath.cast(rootPath.getExecPath().getRootPath());
    }

    public CIDataContainer getContinuousIntegrationBuffer(
        Collection<String> systemProfileNames,
        long startTimestamp,
        long endTimestamp
    ) {
        // These pools come from the pool manager, not from the fields used by the buffer methods
        // below. Both are required, otherwise the call fails with IllegalStateException.
        final PoolFileReader<TestOverviewRecord, Long> testOverviewPool = this.poolManager.getOrCreateTestOverviewRecordPool(this.readingStats);
        final PoolFileReader<TestMeasureRecord, Long> testMeasurePool = this.poolManager.getOrCreateTestMeasureRecordPool(this.readingStats);
        if (testOverviewPool == null || testMeasurePool == null) {
            throw new IllegalStateException("Unable to read continuous integration data from file");
        }
        final List<TestOverviewRecord> overviewRecords = new ArrayList<TestOverviewRecord>();
        final List<TestMeasureRecord> measureRecords = new ArrayList<TestMeasureRecord>();
        try {
            this.ensureNotClosed();
            final Collection<TestOverviewRecord> testOverviewRecords = testOverviewPool.resolveAll();
            for (final TestOverviewRecord testOverviewRecord : testOverviewRecords) {
                final long execTimestamp = testOverviewRecord.getExecTimestamp();
                // Both time bounds are inclusive. With start 1000 and end 2000, a record stamped
                // 2000 is kept and one stamped 2001 is not.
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
            throw new SerializationRuntimeException(e);

        } catch (IOException e) {
            throw new SerializationRuntimeException("Unable to read continuous integration data from file", e);
        }
        // The container is stamped with the current time as its creation time, separate from the
        // requested timeframe.
        return new CIDataContainer(new Timeframe(startTimestamp, endTimestamp), TimeProvider.currentTimeMillis(), overviewRecords, measureRecords);
    }

    public Iterable<TestOverviewRecord> getTestOverviewRecordBuffer(@Nullable final Predicate<TestOverviewRecord> matchPredicate) {
        // Returns a lazy iterable over the pool. A missing pool yields an empty list, and a null
        // predicate matches every record.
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
            ensureNotClosed();
            return fileEntryIterable;
        } catch (SerializationException e) {
            throw new SerializationRuntimeException(e);
        }
    }

    public Iterable<TestMeasureRecord> getTestMeasureRecordBuffer(@Nullable final Predicate<TestMeasureRecord> matchPredicate) {
        // Returns a lazy iterable over the pool. A missing pool yields an empty list, and a null
        // predicate matches every record.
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
        // A null or empty id set returns an empty result without scanning the pool.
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

    public Iterable<IncidentRecord> getIncidentBuffer(@Nullable final Predicate<IncidentRecord> matchPredicate) {
        // A missing incident pool yields an empty list, and a null predicate keeps every incident.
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
        // Unlike the test record buffers, incidents are read eagerly into a list. Each record's
        // key is stamped with this session's reference before it is returned.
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

}

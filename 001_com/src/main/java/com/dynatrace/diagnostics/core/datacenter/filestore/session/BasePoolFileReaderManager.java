/*
 * Opens pool file readers for one stored session directory and keeps their shared bookkeeping.
 * Each reader created here goes into the caller-supplied disposables list and open-readers set,
 * and is given the shared primitive resolvers, the compression flag and the read direction in
 * effect at creation. Cached and fixed-size readers receive this manager as their
 * CacheSizeManager, which hands out object-cache budget from the subclass's AtomicInteger in
 * chunks through getAvailableCache and takes it back through giveBack. Once close has been called,
 * every open path throws IllegalStateException; a file missing from the directory yields null
 * instead of a reader.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.CacheSizeManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.ManagedCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NoOpManagedCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerFactory.AccessPattern;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BasePoolFileReaderManager<T extends StoredSessionMetaData> implements CacheSizeManager {
    /**
     * Assigned before the static block at the end of the class runs, because static initializers
     * run in source order and that block logs through it.
     */
    private static Logger logger = LoggerFactory.make();
    private boolean closed = false;
    protected boolean fileReferencesCompressed = false;
    protected FileSessionPrimitiveResolverInterface primResolvers;
    protected PoolFileReader.Direction readDirection = PoolFileReader.Direction.FORWARD;
    private final File sessionDir;
    private T sessionInfo;
    /**
     * Supplied by the caller and only appended to here, so disposing and tracking the readers
     * stays with the owner of these collections.
     */
    private ArrayList<Disposable> disposables;
    private Set<PoolFileReader<?, ?>> openReaders;
    /**
     * Assigned once in the static block; used as the cache capacity of every reader made by
     * createPoolFileReader.
     */
    protected static final int MINIMUM_LRU_SIZE;
    /**
     * Number of cache entries getAvailableCache reserves, or refuses, in one step.
     */
    private static final int OBJECT_CACHE_CHUNK_SIZE = 128;

    public BasePoolFileReaderManager(final File sessionDir, final FileSessionPrimitiveResolverInterface primResolvers, final boolean fileReferencesCompressed, final ArrayList<Disposable> disposables, final Set<PoolFileReader<?, ?>> openReaders, final T sessionInfo) {
        super();
        this.sessionDir = Objects.requireNonNull(sessionDir);
        this.primResolvers = Objects.requireNonNull(primResolvers);
        this.fileReferencesCompressed = fileReferencesCompressed;
        this.disposables = Objects.requireNonNull(disposables);
        this.openReaders = Objects.requireNonNull(openReaders);
        this.sessionInfo = Objects.requireNonNull(sessionInfo);
    }

    /**
     * Only sets the flag; readers already opened stay open and remain in the disposables list.
     * Later open attempts throw.
     */
    public void close() {
        this.closed = true;
    }

    /**
     * Readers copy the direction when they are created, so a change reaches only readers opened
     * afterwards.
     */
    public void updateReadDirection(final PoolFileReader.Direction direction) {
        this.readDirection = direction;
    }

    protected File getSessionDir() {
        return this.sessionDir;
    }

    protected T getSessionInfo() {
        return this.sessionInfo;
    }

    protected void addDisposable(final Disposable disposable) {
        this.disposables.add(Objects.requireNonNull(disposable));
    }

    /**
     * Disposal errors are logged as warnings and not rethrown, so a caller can go on disposing the
     * remaining pools.
     */
    protected void disposePool(final Disposable pool) {
        try {
            if (pool != null) {
                pool.dispose();
            }
        } catch (Exception e) {
            if (pool != null) {
                BasePoolFileReaderManager.logger.log(Level.WARNING, "Failed to dispose " + pool.getClass().getName(), e);
            } else {
                BasePoolFileReaderManager.logger
                        .log(Level.WARNING, "Failed to dispose SessionFileReader", e);
            }
        }
    }

    /**
     * Subclasses supply the counter holding the remaining cache budget, including its starting
     * value.
     */
    protected abstract AtomicInteger getObjectCacheSize();

    protected int getObjectCacheChunkSize() {
        return OBJECT_CACHE_CHUNK_SIZE;
    }

    /**
     * Subtracts one chunk first and undoes it if the budget went negative. With 200 left:
     * 200-128=72, so 128 is returned; the next call gets 72-128=-56, adds 128 back to reach 72 and
     * returns 0.
     */
    public int getAvailableCache() {
        if (this.getObjectCacheSize().addAndGet(-this.getObjectCacheChunkSize()) < 0) {
            this.getObjectCacheSize().addAndGet(this.getObjectCacheChunkSize());
            return 0;
        }
        return this.getObjectCacheChunkSize();
    }

    /**
     * Adds exactly the given amount back, so callers should return what getAvailableCache handed
     * them.
     */
    public void giveBack(final int reservedCacheSize) {
        this.getObjectCacheSize().addAndGet(reservedCacheSize);
    }

    /**
     * Builds a cached reader whose cache capacity is cacheSize and whose cache-size manager is
     * this object.
     */
    private final <T, OT> PoolFileReader<T, OT> openLruPoolFileReader(final File sessionDir, final String file, final PoolFileEntryFactory<T, OT> poolFileFactory, final int cacheSize, final Class<? extends OT> cacheType, final AccessPattern accessPattern, final SessionReadingStats readingStats) {
        if (this.closed) {
            throw new IllegalStateException("Session is already closed while creating PoolFileReader for " + file);
        }
        final File f = new File(sessionDir, file);
        // A session directory need not contain every pool file; callers get null and must treat
        // the pool as absent.
        if (!f.exists()) {
            return null;
        }
        int bufferSize;
        int bufferCount;
        // Random access gets its own buffer size and count; every other access pattern gets the
        // general defaults.
        switch (accessPattern) {
            case RandomAccess: {
                bufferSize = PoolFileReader.DEFAULT_RANDOM_ACCESS_BUFFER_SIZE.getValue();
                bufferCount = PoolFileReader.DEFAULT_RANDOM_ACCESS_BUFFER_COUNT.getValue();
                break;
            }
            default: {
                bufferSize = PoolFileReader.DEFAULT_BUFFER_SIZE.getValue();
                bufferCount = PoolFileReader.DEFAULT_BUFFER_COUNT.getValue();
                break;
            }
        }
        final PoolFileReader<T, OT> pfr = new PoolFileReader<T, OT>(poolFileFactory, f, this.primResolvers, bufferSize, bufferCount, cacheSize, (Class)cacheType, this.fileReferencesCompressed, this, accessPattern, this.readDirection, readingStats);
        // Registered before returning, so the caller's disposal and open-reader tracking include
        // it even if later steps fail.
        this.disposables.add(pfr);
        this.openReaders.add(pfr);
        return pfr;
    }

    protected final <T, OT> PoolFileReader<T, OT> createPoolFileReader(final File sessionDir, final String file, final PoolFileEntryFactory<T, OT> poolFileFactory, final Class<? extends OT> cacheType, final AccessPattern accessPattern, final SessionReadingStats readingStats) {
        // The cache capacity is always MINIMUM_LRU_SIZE.
        return this.openLruPoolFileReader(sessionDir, file, poolFileFactory, BasePoolFileReaderManager.MINIMUM_LRU_SIZE, cacheType, accessPattern, readingStats);
    }

    /**
     * Buffer size and count are chosen from the access pattern exactly as in
     * openLruPoolFileReader, then the uncached path is taken.
     */
    protected final <T, OT> PoolFileReader<T, OT> createUncachedPoolFileReader(final File sessionDir, final String file, final PoolFileEntryFactory<T, OT> poolFileFactory, final Class<? extends OT> cacheType, final AccessPattern accessPattern, final SessionReadingStats readingStats) {
        int bufferSize;
        int bufferCount;
        switch (accessPattern) {
            case RandomAccess: {
                bufferSize = PoolFileReader.DEFAULT_RANDOM_ACCESS_BUFFER_SIZE.getValue();
                bufferCount = PoolFileReader.DEFAULT_RANDOM_ACCESS_BUFFER_COUNT.getValue();
                break;
            }
            default: {
                bufferSize = PoolFileReader.DEFAULT_BUFFER_SIZE.getValue();
                bufferCount = PoolFileReader.DEFAULT_BUFFER_COUNT.getValue();
                break;
            }
        }
        return this.openUncachedPoolFileReader(sessionDir, file, poolFileFactory, bufferSize, bufferCount, cacheType, accessPattern, readingStats);
    }

    private final <T, OT> PoolFileReader<T, OT> openUncachedPoolFileReader(final File sessionDir, final String file, final PoolFileEntryFactory<T, OT> poolFileFactory, final int bufferSize, final int bufferCount, final Class<? extends OT> cacheType, final AccessPattern accessPattern, final SessionReadingStats readingStats) {
        if (this.closed) {
            throw new IllegalStateException("Session is already closed while creating PoolFileReader for " + file);
        }
        final File f = new File(sessionDir, file);
        if (!f.exists()) {
            return null;
        }
        // Cache size 0, null in place of a cache-size manager, and createCache overridden to
        // return a NoOpManagedCache, so this reader is built without any tie to this manager's
        // cache budget.
        final PoolFileReader<T, OT> pfr = new PoolFileReader<T, OT>(poolFileFactory, f, this.primResolvers, bufferSize, bufferCount, 0, (Class)cacheType, this.fileReferencesCompressed, null, accessPattern, this.readDirection, readingStats) {
            @Override
            protected ManagedCache<OT, T> createCache(final int cacheSize, final CacheSizeManager cacheLimiter) {
                return (ManagedCache<OT, T>)NoOpManagedCache.create();
            }
        };
        this.disposables.add(pfr);
        this.openReaders.add(pfr);
        return pfr;
    }

    protected final <T, OT extends Number> FixedSizePoolFileReader<T, OT> createFixedSizePoolFileReader(final File sessionDir, final PoolFileEntryFactory<T, OT> poolFileFactory, final Class<? extends OT> cacheType, final SessionReadingStats readingStats) {
        // The file name always comes from the factory's defaultFileName.
        return this.openFixedSizePoolFileReader(sessionDir, poolFileFactory.defaultFileName(), poolFileFactory, cacheType, readingStats);
    }

    private final <T, OT extends Number> FixedSizePoolFileReader<T, OT> openFixedSizePoolFileReader(final File sessionDir, final String file, final PoolFileEntryFactory<T, OT> poolFileFactory, final Class<? extends OT> cacheType, final SessionReadingStats readingStats) {
        if (this.closed) {
            throw new IllegalStateException("Session is already closed while creating PoolFileReader for " + file);
        }
        final File f = new File(sessionDir, file);
        if (!f.exists()) {
            return null;
        }
        // Fixed-size readers are built without buffer settings or access pattern, but do get this
        // manager as their cache-size manager.
        final FixedSizePoolFileReader<T, OT> pfr = new FixedSizePoolFileReader<T, OT>(poolFileFactory, f, this.primResolvers, (Class)cacheType, this, this.readDirection, readingStats);
        this.disposables.add(pfr);
        this.openReaders.add(pfr);
        return pfr;
    }

    protected final <T, OT> PoolFileReader<T, OT> createPoolFileReader(final File sessionDir, final PoolFileEntryFactory<T, OT> poolFileFactory, final Class<? extends OT> cacheType, final AccessPattern accessPattern, final SessionReadingStats readingStats) {
        // Resolves the file name from the factory, then uses the cached path with
        // MINIMUM_LRU_SIZE.
        return this.createPoolFileReader(sessionDir, poolFileFactory.defaultFileName(), poolFileFactory, cacheType, accessPattern, readingStats);
    }

    protected final <T, OT> PoolFileReader<T, OT> createUncachedPoolFileReader(final File sessionDir, final PoolFileEntryFactory<T, OT> poolFileFactory, final Class<? extends OT> cacheType, final AccessPattern accessPattern, final SessionReadingStats readingStats) {
        return this.createUncachedPoolFileReader(sessionDir, poolFileFactory.defaultFileName(), poolFileFactory, cacheType, accessPattern, readingStats);
    }

    protected final <T, OT> PoolFileReader<T, OT> createUncachedPoolFileReader(final File sessionDir, final PoolFileEntryFactory<T, OT> poolFileFactory, final int bufferSize, final int bufferCount, final Class<? extends OT> cacheType, final AccessPattern accessPattern, final SessionReadingStats readingStats) {
        // Lets callers set buffer size and count directly instead of taking the access-pattern
        // defaults.
        return this.openUncachedPoolFileReader(sessionDir, poolFileFactory.defaultFileName(), poolFileFactory, bufferSize, bufferCount, cacheType, accessPattern, readingStats);
    }

    static {
        final long maxMem = Runtime.getRuntime().maxMemory();
        // A maximum heap of at most 1073741824 bytes gives a default of 1024 entries; a larger one
        // gives 5120.
        final int minLruSize = (maxMem <= 1073741824L) ? 1024 : 5120;

        // A value set in the system property replaces the heap-based default.
        MINIMUM_LRU_SIZE = SystemPropertyUtil.getIntSystemProperty(
                "com.dynatrace.diagnostics.sessionStorage.minimumLruSize", minLruSize);

        BasePoolFileReaderManager.logger.log(Level.CONFIG, "setting sessionStorage minimumLruSize to "
                + BasePoolFileReaderManager.MINIMUM_LRU_SIZE);
    }
}

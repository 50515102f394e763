/*
 * Opens, on first request, one pool file reader for each kind of data stored in a visit session
 * directory, and keeps it in a field so that later calls return the same reader. The readers are
 * built by the factory methods of BasePoolFileReaderManager. Each factory method gets the session
 * directory, an entry factory, the offset type used as the key and the stats store. The readers
 * come in three kinds: cached variable-size pools with an access pattern, fixed-size pools and
 * uncached pools. All managers share one static object-cache counter, whose size is derived from
 * the JVM heap limit.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.blob.BlobPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.BusinessTransactionDataPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions.TransactionConfigPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.clientlocation.ClientLocationEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.sessionreference.SesssionReferencePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MeasurePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricGroupPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.uem.VisitPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerFactory;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VisitSessionPoolFileReaderManager extends BasePoolFileReaderManager<VisitSessionInfo> {
	private static final Logger logger = LoggerFactory.make();

	/**
	 * Computed once, when the class is loaded, so every manager created later sees the same value,
	 * even if the system property changes afterwards.
	 */
	private static final int cacheSize;
	static {
		// Runtime.maxMemory returns Long.MAX_VALUE when the heap has no limit, which falls into
		// the largest tier below.
		long maxMemory = Runtime.getRuntime().maxMemory();
		// The system property overrides the heap-based default. With a 1 GiB heap the default is
		// 32768, with 1.5 GiB it is 131072, and above 2 GiB it is 524288. The 2048L literal keeps
		// the multiplication in long, because 2048 * 1024 * 1024 equals 2^31 and would overflow
		// int.
		int def = SystemPropertyUtil.getIntSystemProperty("com.dynatrace.diagnostics.sessionStorage.cacheSize", //$NON-NLS-1$
				maxMemory <= 1024 * 1024 * 1024 ? (32 * 1024) : maxMemory <= 2048L * 1024 * 1024 ? (128 * 1024) : (512 * 1024));
		cacheSize = def;
		// Logged at CONFIG level, so the chosen value is visible only when that level is enabled.
		logger.log(Level.CONFIG, "setting sessionStorage cacheSize to " + cacheSize);
	}

	/**
	 * One counter for all managers, seeded from cacheSize, so the sessions read at the same time
	 * share one budget.
	 */
	private static final AtomicInteger objectCacheSize = new AtomicInteger(cacheSize);

	/**
	 * Every pool field stays null until its getter is first called. Only that first call passes
	 * its statStore to the reader. Later calls with a different stats store get back the reader
	 * built with the first one.
	 */
	private PoolFileReader<String, Long> stringPool;
	private FixedSizePoolFileReader<VisitEntry, Integer> visitsPool;
	private FixedSizePoolFileReader<VisitMetaIndex, Integer> visitsMetaIndexPool;
	private PoolFileReader<byte[], Long> blobPool;
	private FixedSizePoolFileReader<MetricReferenceInterface, Integer> metricPool;
	private PoolFileReader<MeasureReferenceInterface<?>, Long> measurePool;
	private FixedSizePoolFileReader<String, Short> sessionReferencePool;
	private FixedSizePoolFileReader<ClientLocationInterface, Integer> locationPool;
	private PoolFileReader<List<BusinessTransactionData>, Long> businessTransactionDataPool;
	private PoolFileReader<TransactionConfigInstance, Long> transactionConfigPool;
	private FixedSizePoolFileReader<MetricGroupReference, Integer> metricGroupPool;

	/**
	 * The parameters are forwarded to the base constructor in a different order: reuseBuffers goes
	 * before disposables and openPoolFileReaders.
	 */
	public VisitSessionPoolFileReaderManager(File sessionDir, FileSessionPrimitiveResolverInterface resolver,
			ArrayList<Disposable> disposables, Set<PoolFileReader<?, ?>> openPoolFileReaders, boolean reuseBuffers,
			VisitSessionInfo sessionInfo) {
		super(sessionDir, resolver, reuseBuffers, disposables, openPoolFileReaders, sessionInfo);
	}

	@Override
	protected AtomicInteger getObjectCacheSize() {
		return objectCacheSize;
	}

	public final PoolFileReader<String, Long> getOrCreateStringPool(SessionReadingStats statStore) {
		if (this.stringPool == null) {
			// The raw cast to PoolFileEntryFactory lets the singleton factory match the generic
			// parameter. This is the only pool opened with RandomAccess; the other variable-size
			// pools use Sequential.
			this.stringPool = createPoolFileReader(this.getSessionDir(), (PoolFileEntryFactory) StringPoolEntryFactory.getInstance(),
					Long.class, BufferManagerFactory.AccessPattern.RandomAccess, statStore);
		}
		return this.stringPool;
	}

	public final FixedSizePoolFileReader<VisitEntry, Integer> getOrCreateVisitsPool(SessionReadingStats statStore) {
		if (this.visitsPool == null) {
			// Fixed-size pools take no access pattern. Visits are addressed by an Integer offset.
			this.visitsPool = createFixedSizePoolFileReader(this.getSessionDir(), VisitPoolEntryFactory.getInstance(),
					Integer.class, statStore);
		}
		return this.visitsPool;
	}

	public final FixedSizePoolFileReader<VisitMetaIndex, Integer> getOrCreateVisitsMetaIndex(SessionReadingStats statStore) {
		if (this.visitsMetaIndexPool == null) {
			// Opened separately from the visits pool. The resolver reads both at the same position
			// to rebuild one visit.
			this.visitsMetaIndexPool = createFixedSizePoolFileReader(this.getSessionDir(), VisitMetaIndexPoolEntryFactory.getInstance(),
					Integer.class, statStore);
		}
		return this.visitsMetaIndexPool;
	}

	public final PoolFileReader<byte[], Long> getOrCreateBlobPool(SessionReadingStats statStore) {
		if (blobPool == null) {
			// Blob byte arrays are read through createUncachedPoolFileReader rather than
			// createPoolFileReader. The business transaction data pool is the only other pool
			// built this way.
			this.blobPool = createUncachedPoolFileReader(this.getSessionDir(), (PoolFileEntryFactory) BlobPoolEntryFactory.getInstance(),
					Long.class, BufferManagerFactory.AccessPattern.Sequential, statStore);
		}
		return this.blobPool;
	}

	public final FixedSizePoolFileReader<MetricReferenceInterface, Integer> getOrCreateMetricPool(SessionReadingStats statStore) {
		if (this.metricPool == null) {
			this.metricPool = createFixedSizePoolFileReader(this.getSessionDir(), MetricPoolEntryFactory.getInstance(),
					Integer.class, statStore);
		}
		return this.metricPool;
	}

	public final PoolFileReader<MeasureReferenceInterface<?>, Long> getOrCreateMeasurePool(SessionReadingStats statStore) {
		if (this.measurePool == null) {
			// A cached variable-size pool that, unlike the string pool, is read with the
			// Sequential access pattern.
			this.measurePool = createPoolFileReader(this.getSessionDir(), MeasurePoolEntryFactory.getInstance(),
					Long.class, BufferManagerFactory.AccessPattern.Sequential, statStore);
		}
		return this.measurePool;
	}

	public final FixedSizePoolFileReader<String, Short> getOrCreateSessionReferencePool(SessionReadingStats statStore) {
		if (this.sessionReferencePool == null) {
			// The only pool keyed by Short, so at most Short.MAX_VALUE + 1 non-negative offsets
			// can be addressed.
			this.sessionReferencePool = createFixedSizePoolFileReader(this.getSessionDir(),
					SesssionReferencePoolEntryFactory.getInstance(), Short.class, statStore);
		}
		return this.sessionReferencePool;
	}

	public final FixedSizePoolFileReader<ClientLocationInterface, Integer> getOrCreateLocationPool(SessionReadingStats statStore) {
		if (this.locationPool == null) {
			this.locationPool = createFixedSizePoolFileReader(this.getSessionDir(), ClientLocationEntryFactory.getInstance(),
					Integer.class, statStore);
		}
		return this.locationPool;
	}

	public final PoolFileReader<List<BusinessTransactionData>, Long> getOrCreateBusinessTransactionDataPool(SessionReadingStats statStore) {
		if (this.businessTransactionDataPool == null) {
			// Uncached like the blob pool. Each offset resolves to a whole List of
			// BusinessTransactionData.
			this.businessTransactionDataPool = createUncachedPoolFileReader(this.getSessionDir(),
					BusinessTransactionDataPoolEntryFactory.getInstance(), Long.class, BufferManagerFactory.AccessPattern.Sequential, statStore);
		}
		return this.businessTransactionDataPool;
	}

	public final PoolFileReader<TransactionConfigInstance, Long> getOrCreateTransactionConfigPool(SessionReadingStats statStore) {
		if (this.transactionConfigPool == null) {
			// Cached, and read sequentially with Long offsets, in the same way as the measure
			// pool.
			this.transactionConfigPool =  createPoolFileReader(this.getSessionDir(),
					TransactionConfigPoolEntryFactory.getInstance(), Long.class, BufferManagerFactory.AccessPattern.Sequential, statStore);
		}
		return this.transactionConfigPool;
	}

	public final FixedSizePoolFileReader<MetricGroupReference, Integer> getOrCreateMetricGroupPool(SessionReadingStats statStore) {
		if (this.metricGroupPool == null) {
			// A fixed-size pool with Integer offsets, like the metric pool.
			this.metricGroupPool =  createFixedSizePoolFileReader(this.getSessionDir(),
					MetricGroupPoolEntryFactory.getInstance(), Integer.class, statStore);
		}
		return this.metricGroupPool;
	}
}

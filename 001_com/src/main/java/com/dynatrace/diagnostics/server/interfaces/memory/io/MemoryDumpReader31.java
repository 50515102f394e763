package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.MemoryMappedBufferManager;
import com.dynatrace.diagnostics.core.serialization.cache.ClassInheritanceCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.IDListPoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.LongPoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileReader;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpAccessor;
import com.dynatrace.diagnostics.server.interfaces.dump.DecloakFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.Decloaker;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpDuplicateStringRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpRootReferenceRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IntStack;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol35;
import com.dynatrace.diagnostics.util.modern.BooleanWrapper;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.IntHashMap;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.map.LRUMap;

/**
 * this class implements a reader for memory-dumps
 * 
 * high-level caching is enabled by default for both, class-objects and
 * object-objects
 */
public class MemoryDumpReader31 implements ExternalSerializerAvailableListener, MemoryDumpReaderInterface {
	private static final Logger logger = Logger.getLogger(MemoryDumpReader31.class.getName());

	/**
	 * Every pool opened by this reader is appended here so closeReadPools() can close them in one
	 * pass; the create*Pool helpers add their own pool, so the list must exist before any helper
	 * runs, and initPools() replaces it on each initialization.
	 */
	protected ArrayList<ConstantResolverInterface<?, ?>> readPools = null;
	private PoolReadingInterface<MemoryDumpMainRecord> mainPool;
	private PoolReadingInterface<String> stringPool;
	private PoolReadingInterface<InheritanceMap> inheritanceMapPool;
	private PoolReadingInterface<MemoryDumpClassRecord> classPool;
	private PoolReadingInterface<MemoryDumpObjectRecord> objectPool;
	/**
	 * The ID-list pools hold linked lists of ints that the iterators read downwards in 4-byte
	 * steps: instance lists per class, referrer and referee lists per record, and dominated-id
	 * lists.
	 */
	private IDListPoolFileReader instanceListPool;
	private IDListPoolFileReader referrerListPool;
	private IDListPoolFileReader refereeListPool;
	private PoolReadingInterface<MemoryDumpRootReferenceRecord> rootsPool;
	private IDListPoolFileReader dominatedListPool;
	private PoolReadingInterface<MemoryDumpClassFieldRecord> fieldPool;
	private PoolReadingInterface<java.lang.Long> valuesIndexPool;
	private PoolReadingInterface<MemoryDumpFieldValueRecord> fieldValuePool;
	/**
	 * The DFS-referee and dominator-referrer pools are not opened by initPools();
	 * createDfsAndDominatorPools() opens them on the first file-backed reference request, and
	 * close() drops them again.
	 */
	private IDListPoolFileReader dfsRefereePool;
	private IDListPoolFileReader domReferrerPool;
	/**
	 * Duplicate-string readers are opened on demand by ensureDuplicateStringReaders() and are not
	 * set to null by close(); their isClosed() state decides whether they are reopened.
	 */
	private PoolFileReader<MemoryDumpDuplicateStringRecord> duplicateStringPool;
	private IDListPoolFileReader duplicateStringIdPool;

	/**
	 * Supplies block sizes, slot counts, the usable memory budget and the object-cache limit; it
	 * is read only while pools and caches are created, so a replacement passed to
	 * updateParamsForNextInit() takes effect at the next initialize().
	 */
	private MemoryDumpWriterInput dumpInput;

	protected boolean useHighLevelClassCache = true;
	/**
	 * Map from class id to resolved class record, created by initialize() and kept across close();
	 * notifyClassRecordUpdate() patches or replaces its entries after writes.
	 */
	protected IntHashMap<MemoryDumpClassRecord> classCache;

	protected boolean useHighLevelObjectCache = true;
	/**
	 * Direct-mapped cache: slot (objectID - lowestObjectID) % length holds one object at a time, a
	 * newer object landing on the same slot overwrites it, and each slot keeps its object id so a
	 * lookup can tell a hit from a colliding entry.
	 */
	private HighLevelCacheObjectRecord[] objectCache;

	protected boolean useReferenceFileCache = true;
	private File directory;
	private CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory;

	/**
	 * Bounds of the object id range, copied from the main record statistics; non-selective dumps
	 * locate an object at pool reference (id - lowestObjectID) + 1, and ObjectsIterator walks up
	 * to highestObjectID.
	 */
	protected int lowestObjectID = 0;
	protected int highestObjectID = 0;

	// true if it is a selective dump
	protected boolean isSelectiveDump = false;

	private MemoryDumpMainRecord mainRecord = null;
	private InheritanceMap inheritanceMap = null;
	private ClassInheritanceCache classInheritanceCache;

	// do we have a dump, collected with version 3.5, or later ?
	private boolean isVersion35OrLater = true;
	/**
	 * Ids from 1 up to this count are class ids and anything above is an object id; isClass()
	 * compares against it.
	 */
	private int classRecordCount = 0;

	/**
	 * Stays true until initialize() finishes and is set back by close(), so the next accessor call
	 * reopens the pools; isClosed() reports this flag.
	 */
	private boolean notInitialized = true;
	/**
	 * Holds the exception caught by initPools() so initialize() can rethrow it as an IOException
	 * instead of continuing with null pools.
	 */
	private Exception initPoolsFailure = null;
	/**
	 * Built on the first getClassByName() call from the class records, keyed by the class name as
	 * loaded (decloaked when decloaking is active); close() keeps it.
	 */
	private Map<String, MemoryDumpClassRecord> classesByName = null;
	/**
	 * Per-class map from hierarchy-wide field index to field record; the LRU keeps at most 1000
	 * classes and the synchronized wrapper serializes access to it.
	 */
	private final Map<Integer, Map<Integer, MemoryDumpClassFieldRecord>> fieldsByClassId = Collections.synchronizedMap(new LRUMap<Integer, Map<Integer, MemoryDumpClassFieldRecord>>(1000));

	/**
	 * Counters updated by loadObjectRecord() on object lookups; getCacheStatistics() hands out
	 * this live instance rather than a snapshot.
	 */
	private MemoryDumpReaderCacheStatistics cacheStatistics = new MemoryDumpReaderCacheStatistics();

	/**
	 * Shared by callers that need an empty reference list; it holds no state, and its reInit()
	 * ignores its arguments.
	 */
	private NonResolvingNullReferenceIterator emptyReferenceIterator = new NonResolvingNullReferenceIterator();
	/**
	 * When set, start positions of referee, referrer and dominated lists are taken from this
	 * provider by object id instead of from the record, and the DFS and dominator file methods
	 * throw without it.
	 */
	private MemoryDumpExternalStartIndexProvider externalStartIndexProvider = null;

	/**
	 * One reference shared by the DFS/dominator-file iterators; their fillBuffer() sets it before
	 * each read, so it carries no position between calls.
	 */
	private FileReference dfsReference = new FileReference(0);

	/**
	 * Read once at construction; it only decides whether details of the DFS and dominator pools
	 * are logged at info level.
	 */
	private boolean isRunningAsOOPAnalyzer = false;
	/**
	 * Slot counts and the object pool block size as finally used after clamping;
	 * estimatePoolBufferBytes() reads them to size the object cache.
	 */
	private int otherIntPoolSlots = 0;
	private int refereeIntPoolSlots = 0;
	private int referrerIntPoolSlots = 0;
	private int dominatedPoolSlots = 0;
	private int objPoolSlots = 0;
	private int objPoolBlockSize = 0;
	/**
	 * Guards createDfsAndDominatorPools() so the two extra pools are opened once per
	 * initialization; close() resets it.
	 */
	private boolean dfsDomPoolsCreated = false;

	// true if the dump uses 4-byte pointers
	private final BooleanWrapper use4BytePointers = new BooleanWrapper();

	/**
	 * Created by the first initialize() that has a decloak factory and kept afterwards; a dummy
	 * decloaker does not switch usesDecloaking on.
	 */
	private Decloaker serverDecloaker = null;
	private Decloaker agentDecloaker = null;
	/**
	 * Filled by decloakClassRecord(): originalClassNames maps a decloaked name back to the stored
	 * one, decloakedClassNames maps a stored name to its decloaked form.
	 */
	private ConcurrentHashMap<String, String> originalClassNames = null;
	private ConcurrentHashMap<String, String> decloakedClassNames = null;
	private final DecloakFactory decloakFactory;
	/**
	 * Once true it stays true; it makes decloakClassRecord() do its work and tells initialize() to
	 * create the name maps.
	 */
	private boolean usesDecloaking = false;

	/**
	 * No file is opened here; the pools are opened lazily by the first initialize() call.
	 */
	MemoryDumpReader31(File directory, MemoryDumpWriterInput dumpInput, boolean useHighLevelClassCache, boolean useHighLevelObjectCache,
			boolean useReferenceFileCache, DecloakFactory decloakFactory) {
		this.directory = directory;
		this.dumpInput = dumpInput;
		this.useHighLevelClassCache = useHighLevelClassCache;
		this.useHighLevelObjectCache = useHighLevelObjectCache;
		this.useReferenceFileCache = useReferenceFileCache;
		this.decloakFactory = decloakFactory;
		isRunningAsOOPAnalyzer = OOPAnalyzerProtocol35.getIsRunningAsOOPAnalyzer();
	}

	/**
	 * Creates every pool and registers it in readPools so close() can release it. An exception is
	 * logged and kept for initialize() to rethrow, and pools not yet reached stay null.
	 */
	protected void initPools() {
		// Clears a failure left by an earlier attempt so a successful retry is not reported as
		// failed.
		initPoolsFailure = null;
		// Pools from a previous initialization are closed before the list that tracks them is
		// replaced below.
		closeReadPools();
		try {
			readPools = new ArrayList<ConstantResolverInterface<?, ?>>(10);
			serializationFactory = MemoryDumpSerializationFactory.getInstance();

			stringPool = this.createReadPool(serializationFactory, String.class, MemoryDumpFileAccess.getStringFile(directory),
					FileHeader.FileSignature.MemoryDump_String, AbstractRandomAccessByteBufferManager.BufferCachingType.backward,
					32768, 1);
			mainPool = this.createUncachedReadPool(serializationFactory, MemoryDumpMainRecord.class,
					MemoryDumpFileAccess.getMainFile(directory), FileHeader.FileSignature.MemoryDump_Main,
					AbstractRandomAccessByteBufferManager.BufferCachingType.forward);
			inheritanceMapPool = this.createUncachedReadPool(serializationFactory, InheritanceMap.class,
					MemoryDumpFileAccess.getIMapFile(directory), FileHeader.FileSignature.MemoryDump_IMap,
					AbstractRandomAccessByteBufferManager.BufferCachingType.forward);

			classPool = this.createClassPool(serializationFactory, directory);
			readPools.add(classPool);

			// Slot counts come from the current dumpInput; the block sizes are read from it again
			// as each pool is created.
			otherIntPoolSlots = dumpInput.getOtherIntPoolsBufferSlots();
			refereeIntPoolSlots = dumpInput.getRefereeIntPoolBufferSlots();
			referrerIntPoolSlots = dumpInput.getReferrerIntPoolBufferSlots();
			dominatedPoolSlots = dumpInput.getNumDominatedSlots();

			// Without the reference file cache each ID-list pool gets one slot, which the buffer
			// managers turn into two buffers.
			if (!useReferenceFileCache) {
				otherIntPoolSlots = 1;
				refereeIntPoolSlots = 1;
				referrerIntPoolSlots = 1;
				dominatedPoolSlots = 1;
			}

			// A zero or negative configured count is raised to 1, so a configured 0 still yields
			// one slot and, doubled, two mapped buffers.
			if (otherIntPoolSlots <= 0) {
				otherIntPoolSlots = 1;
			}

			if (refereeIntPoolSlots <= 0) {
				refereeIntPoolSlots = 1;
			}

			if (referrerIntPoolSlots <= 0) {
				referrerIntPoolSlots = 1;
			}

			if (dominatedPoolSlots <= 0) {
				dominatedPoolSlots = 1;
			}

			// The logged slot counts are doubled because createIDListReadPool() requests
			// numBuffereditems * 2 buffers per manager.
			logger.fine("num nonReferenceIntSlots = " + otherIntPoolSlots * 2 + ", slotSize = "
					+ NumberFormat.getInstance().format(dumpInput.getOtherIntPoolsBufferBlockSize()));
			logger.fine("num refereeIntSlots = " + refereeIntPoolSlots * 2 + ", slotSize = "
					+ NumberFormat.getInstance().format(dumpInput.getReferenceIntPoolsBufferBlockSize()));
			logger.fine("num referrerIntSlots = " + referrerIntPoolSlots * 2 + ", slotSize = "
					+ NumberFormat.getInstance().format(dumpInput.getReferenceIntPoolsBufferBlockSize()));
			logger.fine("num dominatedSlots = " + dominatedPoolSlots * 2 + ", slotSize = "
					+ NumberFormat.getInstance().format(dumpInput.getDominatedBufferBlockSize()));

			// Instance lists use the "other" block size, while referrer and referee lists share
			// the reference block size with their own slot counts.
			this.instanceListPool = this.createIDListReadPool(serializationFactory, Integer.class,
					MemoryDumpFileAccess.getLinkedListInstanceFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList,
					dumpInput.getOtherIntPoolsBufferBlockSize(), otherIntPoolSlots);
			this.referrerListPool = this.createIDListReadPool(serializationFactory, Integer.class,
					MemoryDumpFileAccess.getLinkedListReferrerFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList,
					dumpInput.getReferenceIntPoolsBufferBlockSize(), referrerIntPoolSlots);
			this.refereeListPool = this.createIDListReadPool(serializationFactory, Integer.class,
					MemoryDumpFileAccess.getLinkedListRefereeFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList,
					dumpInput.getReferenceIntPoolsBufferBlockSize(), refereeIntPoolSlots);
			this.dominatedListPool = this.createIDListReadPool(serializationFactory, Integer.class,
					MemoryDumpFileAccess.getLinkedListDominatedFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList,
					dumpInput.getDominatedBufferBlockSize(), dominatedPoolSlots);

			rootsPool = this.createUncachedReadPool(serializationFactory, MemoryDumpRootReferenceRecord.class,
					MemoryDumpFileAccess.getRootsFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList,
					AbstractRandomAccessByteBufferManager.BufferCachingType.forward);

			fieldPool = this.createUncachedReadPool(serializationFactory, MemoryDumpClassFieldRecord.class,
					MemoryDumpFileAccess.getFieldsFile(directory), FileHeader.FileSignature.MemoryDump_Field,
					AbstractRandomAccessByteBufferManager.BufferCachingType.forward);

			// Maps an object id to the file position of its first field-value record;
			// FieldValuesIterator follows the chain from there.
			valuesIndexPool = this.createUncachedReadPool(serializationFactory, Long.class,
					MemoryDumpFileAccess.getValuesIndexFile(directory), FileHeader.FileSignature.MemoryDump_ValuesIndex,
					AbstractRandomAccessByteBufferManager.BufferCachingType.forward);

			fieldValuePool = this.createUncachedReadPool(serializationFactory, MemoryDumpFieldValueRecord.class,
					MemoryDumpFileAccess.getFieldValuesFile(directory), FileHeader.FileSignature.MemoryDump_Values,
					AbstractRandomAccessByteBufferManager.BufferCachingType.backward);

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Failed to initialize memory dump reader", ex);
			initPoolsFailure = ex;
		}
	}

	/**
	 * Closes each pool in readPools; entries that are null or already closed, including a pool
	 * that was registered twice, are skipped, and the list is left for the caller to replace or
	 * drop.
	 */
	private void closeReadPools() {
		if (readPools == null) {
			return;
		}
		for (ConstantResolverInterface<?, ?> pool : readPools) {
			if (pool != null && !pool.isClosed()) {
				try {
					pool.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to close file", e);
				}
			}
		}
	}

	/**
	 * Estimates the bytes the mapped buffers may occupy: block size times slot count for the four
	 * ID-list pools plus the object pool, doubled at the end. Example: other 1,048,576 × 2,
	 * referrer and referee 4,194,304 × 1 each and dominated 1,048,576 × 1 with no object pool sum
	 * to 11,534,336, so 23,068,672 is returned.
	 */
	private long estimatePoolBufferBytes() {
		long estimatedSize = 0;
		estimatedSize += dumpInput.getOtherIntPoolsBufferBlockSize() * otherIntPoolSlots;
		estimatedSize += dumpInput.getReferenceIntPoolsBufferBlockSize() * referrerIntPoolSlots;
		estimatedSize += dumpInput.getReferenceIntPoolsBufferBlockSize() * refereeIntPoolSlots;
		estimatedSize += dumpInput.getDominatedBufferBlockSize() * dominatedPoolSlots;
		// For selective dumps createObjectPool() does not set objPoolBlockSize or objPoolSlots, so
		// this term stays 0 for them.
		if (objectPool != null) {
			estimatedSize += objPoolBlockSize * objPoolSlots;
		}

		estimatedSize *= 2;

		return estimatedSize;
	}

	/**
	 * Opens the reader on first use and does nothing afterwards until close(); notInitialized is
	 * cleared only at the very end, so a failure anywhere leaves the reader uninitialized and the
	 * next call starts over, reopening the pools.
	 */
	protected void initialize() throws IOException {
		if (!notInitialized) {
			return;
		}

		logger.fine("initializing MemoryDumpReader31 for: " + directory.getAbsolutePath());

		// The main record is stored at reference 1 of the main file.
		FileReference mainReference = new FileReference(1);

		initPools();
		// initPools() reports problems through initPoolsFailure instead of throwing, so the
		// failure becomes an IOException here before any null pool is used.
		if (initPoolsFailure != null) {
			throw new IOException("Failed to initialize memory dump reader", initPoolsFailure);
		}

		this.mainRecord = mainPool.resolve(mainReference);
		// Dumps from 3.5 on store typed reference lists (id plus kind and field index) read by
		// NonResolvingReference35Iterator; older dumps are read by
		// NonResolvingReference31Iterator.
		isVersion35OrLater = this.mainPool.getVersion().isVersionGreaterOrEqual(Version.version_3_5_0_release);

		// Files older than version5BytePointers store 4-byte logical pointers, which the iterators
		// convert with the convert4BytePointer helpers; newer files store a low int plus a high
		// byte.
		this.use4BytePointers.set(this.mainPool.getVersion().isVersionLess(MemoryDumpIOFactoryInterface.version5BytePointers));

		mainRecord.setDirectory(this.directory);

		// resolve labels to decloak info
		//
		// server-decloaker and agent-decloaker are initialized only once
		if (decloakFactory != null) {
			// The server decloaker needs a version found in the main record labels; without one it
			// stays null and only the agent decloaker can apply.
			String serverVersion = AbstractResourceDumpAccessor.getVersion(this.mainRecord.getLabels());
			if (serverVersion != null && this.serverDecloaker == null) {
				this.serverDecloaker = decloakFactory.getServerCollectorClientDecloaker(serverVersion, true);
				usesDecloaking |= (serverDecloaker != null && !serverDecloaker.isDummy());
			}
			if (this.agentDecloaker == null) {
				String agentVersion = this.mainRecord.getAgentInfo().getAgentVersion();
				this.agentDecloaker = decloakFactory.getAgentJava15Decloaker(agentVersion, true);
				usesDecloaking |= (agentDecloaker != null && !agentDecloaker.isDummy());
			}

			if (usesDecloaking) {
				// The name maps are created once and survive close(), so names recorded by earlier
				// loads stay resolvable after a reopen.
				if (originalClassNames == null || decloakedClassNames == null) {
					originalClassNames = new ConcurrentHashMap<String, String>();
					decloakedClassNames = new ConcurrentHashMap<String, String>();
				}
			}
		}

		// now create the object-pool, this depends on information stored in the
		// main-record
		this.objectPool = createObjectPool(serializationFactory, directory, this.mainPool, mainRecord);
		readPools.add(objectPool);

		// The object cache is sized once: budget minus estimated pool buffers, capped by the
		// configured limit, 56 bytes per entry, capped by the object count. Example: 104,857,600
		// minus 23,068,672 leaves 81,788,928 bytes, giving 1,460,516 entries, which a dump with
		// 500,000 objects limits to 500,000.
		if (useHighLevelObjectCache && this.objectCache == null) {
			long estMemorySize = dumpInput.getUseableMemory() - estimatePoolBufferBytes();

			if (estMemorySize < 0L) {
				estMemorySize = 0L;
			}
			String cacheInfo = "limited by Memory";

			// A limit of 0 or less means no configured cap applies.
			if (dumpInput.getObjectCacheSizeLimit() > 0 && estMemorySize > dumpInput.getObjectCacheSizeLimit()) {
				estMemorySize = dumpInput.getObjectCacheSizeLimit();
				cacheInfo = "limited by set max cache size";
			}

			// 56 bytes is the per-entry estimate; the log line below converts back to kilobytes
			// with the same figure.
			int numElements = (int) (estMemorySize / 56L);

			if (numElements > mainRecord.getStatisticsInfo().objectRecordCount) {
				numElements = (int) mainRecord.getStatisticsInfo().objectRecordCount;
				cacheInfo = "limited by object count";
			}

			// Zero elements give an empty array, which getCachedObjectRecord() and
			// storeObjectInCache() treat like a cache that is switched off.
			if (numElements <= 0) {
				numElements = 0;
			}

			this.objectCache = new HighLevelCacheObjectRecord[numElements];

			logger.fine("Initializing high-level object cache, size is: " + NumberFormat.getInstance().format(numElements)
					+ " elements, cache-size is approximately "
					+ NumberFormat.getInstance().format(numElements * 56 / 1024) + " KB, " + cacheInfo);
		}

		if (useHighLevelClassCache && this.classCache == null) {
			this.classCache = new IntHashMap<MemoryDumpClassRecord>();
		}

		// The statistics are longs and are narrowed here because object ids are handled as ints
		// throughout this class.
		lowestObjectID = (int) mainRecord.getStatisticsInfo().lowestObjectID;
		highestObjectID = (int) mainRecord.getStatisticsInfo().highestObjectID;

		// Selective dumps address objects directly by id with weak-reference records and bypass
		// the object cache.
		if (mainRecord.getDecodedType() == DumpMainRecord.TYPE_SELECTIVE) {
			isSelectiveDump = true;
		}

		// Sets the class/object boundary used by isClass().
		classRecordCount = (int) mainRecord.getStatisticsInfo().classRecordCount;

		notInitialized = false;
	}

	/**
	 * Opens the DFS-referee and dominator-referrer files on first use and registers them for
	 * close(); their buffer managers use the reference block size and twice the configured slot
	 * count, with a non-positive count raised to 1.
	 */
	private void createDfsAndDominatorPools() {
		if (dfsDomPoolsCreated) {
			return;
		}

		// The slot counts live in final holders so the anonymous pool subclasses below can read
		// them.
		final IntegerWrapper dfsSlots = new IntegerWrapper(dumpInput.getNumDfsRefereePoolBufferSlots());

		if (dfsSlots.getValue() <= 0) {
			dfsSlots.setInt(1);
		}

		final IntegerWrapper domSlots = new IntegerWrapper(dumpInput.getNumDomReferrerPoolBufferSlots());

		if (domSlots.getValue() <= 0) {
			domSlots.setInt(1);
		}

		// the buffer managers of these pools are configured by overwriting
		// createNewBufferManager
		if (this.isRunningAsOOPAnalyzer) {
			logger.info("creating DFSRefereePool with " + dfsSlots.getValue() + " slots");
			logger.info("creating DOMReferrerPool with " + domSlots.getValue() + " slots");
		}

		dfsRefereePool = new IDListPoolFileReader(serializationFactory, Void.class, Void.class, MemoryDumpFileAccess.getDFSRefereeFile(directory),
				FileHeader.FileSignature.MemoryDump_LinkedList, this, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)) {
			// Both createNewBufferManager overloads return the same memory-mapped read manager, so
			// a requested caching type has no effect on these pools.
			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats stats) throws IOException {
				if (isRunningAsOOPAnalyzer) {
					logger.info("creating DfsIntReadPool: BufferSize = " + NumberFormat.getInstance().format(dumpInput.getReferenceIntPoolsBufferBlockSize())
							+ ", Number of Buffers = " + NumberFormat.getInstance().format(dfsSlots.getValue() * 2));
				}

				return new MemoryMappedBufferManager(fileChannel, dumpInput.getReferenceIntPoolsBufferBlockSize(), MemoryMappedBufferManager.BufferMode.read, 1,
						dfsSlots.getValue() * 2, false, stats);
			}

			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(AbstractRandomAccessByteBufferManager.BufferCachingType requestedType,
					SessionReadingStats stats) throws IOException {
				if (isRunningAsOOPAnalyzer) {
					logger.info("creating DfsIntReadPool: BufferSize = " + NumberFormat.getInstance().format(dumpInput.getReferenceIntPoolsBufferBlockSize())
							+ ", Number of Buffers = " + NumberFormat.getInstance().format(dfsSlots.getValue() * 2));
				}

				return new MemoryMappedBufferManager(fileChannel, dumpInput.getReferenceIntPoolsBufferBlockSize(), MemoryMappedBufferManager.BufferMode.read, 1,
						dfsSlots.getValue() * 2, false, stats);
			}
		};
		domReferrerPool = new IDListPoolFileReader(serializationFactory, Void.class, Void.class, MemoryDumpFileAccess.getDOMReferrerFile(directory),
				FileHeader.FileSignature.MemoryDump_LinkedList, this, SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)) {
			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats stats) throws IOException {
				if (isRunningAsOOPAnalyzer) {
					logger.info("creating DomIntReadPool: BufferSize = " + NumberFormat.getInstance().format(dumpInput.getReferenceIntPoolsBufferBlockSize())
							+ ", Number of Buffers = " + NumberFormat.getInstance().format(domSlots.getValue()));
				}

				return new MemoryMappedBufferManager(fileChannel, dumpInput.getReferenceIntPoolsBufferBlockSize(), MemoryMappedBufferManager.BufferMode.read, 1,
						domSlots.getValue() * 2, false, stats);
			}

			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(AbstractRandomAccessByteBufferManager.BufferCachingType requestedType,
					SessionReadingStats stats) throws IOException {
				if (isRunningAsOOPAnalyzer) {
					logger.info("creating DomIntReadPool: BufferSize = " + NumberFormat.getInstance().format(dumpInput.getReferenceIntPoolsBufferBlockSize())
							+ ", Number of Buffers = " + NumberFormat.getInstance().format(domSlots.getValue()));
				}

				return new MemoryMappedBufferManager(fileChannel, dumpInput.getReferenceIntPoolsBufferBlockSize(), MemoryMappedBufferManager.BufferMode.read, 1,
						domSlots.getValue() * 2, false, stats);
			}
		};

		// Registered so closeReadPools() closes them with the other pools.
		readPools.add(dfsRefereePool);
		readPools.add(domReferrerPool);

		dfsDomPoolsCreated = true;
	}

	/**
	 * Refreshes the capacity field from the current cache array and returns the live statistics
	 * object, which keeps changing as objects are loaded.
	 */
	@Override
	public MemoryDumpReaderCacheStatistics getCacheStatistics() {
		if (objectCache != null) {
			cacheStatistics.maxNumCachedObjects = objectCache.length;
		} else {
			cacheStatistics.maxNumCachedObjects = 0;
		}

		return cacheStatistics;
	}

	/**
	 * Replaces the statistics object instead of zeroing it, so an instance returned earlier keeps
	 * its old counts.
	 */
	@Override
	public void clearCacheStatistics() {
		cacheStatistics = new MemoryDumpReaderCacheStatistics();
	}

	/**
	 * Only stored: pools are built from it at the next initialize(), which does nothing while the
	 * reader is open, so close() must come first; an object cache array that already exists is
	 * kept at its size.
	 */
	@Override
	public void updateParamsForNextInit(MemoryDumpWriterInput dumpInput) {
		this.dumpInput = dumpInput;
	}

	/**
	 * Selective dumps get a pool of weak-reference records, cast to an object-record pool since
	 * those records are used as MemoryDumpObjectRecord elsewhere in this class; other dumps get
	 * object records with at least one slot and 1024-byte blocks.
	 */
	@SuppressWarnings("unchecked")
	protected PoolReadingInterface<MemoryDumpObjectRecord> createObjectPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, File directory,
			PoolReadingInterface<MemoryDumpMainRecord> mainReader, MemoryDumpMainRecord mainRecord) {
		PoolReadingInterface<MemoryDumpObjectRecord> objectPool;

		if (mainRecord.getDecodedType() == DumpMainRecord.TYPE_SELECTIVE) {
			objectPool = (PoolReadingInterface) createReadPool(serializationFactory, MemoryDumpWeakRefRecord.class,
					MemoryDumpFileAccess.getObjectsFile(directory), FileHeader.FileSignature.MemoryDump_Object, AbstractRandomAccessByteBufferManager.BufferCachingType.backward,
					dumpInput.getObjPoolBufferBlockSize(), dumpInput.getObjPoolBufferSlots());
		} else {
			// The clamped values are kept in fields because estimatePoolBufferBytes() counts them
			// when sizing the object cache.
			objPoolSlots = dumpInput.getObjPoolBufferSlots();

			if (objPoolSlots <= 0) {
				objPoolSlots = 1;
			}

			objPoolBlockSize = dumpInput.getObjPoolBufferBlockSize();

			if (objPoolBlockSize < 1024) {
				objPoolBlockSize = 1024;
			}

			logger.fine("num objSlots = " + objPoolSlots + ", slotSize = " + objPoolBlockSize);

			objectPool = createReadPool(serializationFactory, MemoryDumpObjectRecord.class,
					MemoryDumpFileAccess.getObjectsFile(directory), FileHeader.FileSignature.MemoryDump_Object, AbstractRandomAccessByteBufferManager.BufferCachingType.backward,
					objPoolBlockSize, objPoolSlots);
		}

		return objectPool;
	}

	protected PoolReadingInterface<MemoryDumpClassRecord> createClassPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, File directory) {
		PoolReadingInterface<MemoryDumpClassRecord> classPool;

		// Class records are resolved by class id as the reference, see loadClassRecord().
		classPool = this.createUncachedReadPool(serializationFactory, MemoryDumpClassRecord.class, MemoryDumpFileAccess.getClassesFile(directory),
				FileHeader.FileSignature.MemoryDump_Class, AbstractRandomAccessByteBufferManager.BufferCachingType.forward);

		return classPool;
	}

	/**
	 * Returns the class record for an id, from classCache when enabled, otherwise from the class
	 * pool at reference = class id; tmpReference is overwritten. A record that cannot be found is
	 * logged and returned as null without caching, so a later call reads the file again.
	 */
	private MemoryDumpClassRecord loadClassRecord(int classID, FileReference tmpReference) throws IOException {
		// classCache is created by initialize(), so with the cache enabled this lookup relies on
		// the caller having initialized the reader.
		MemoryDumpClassRecord classRecord = useHighLevelClassCache ? classCache.get(classID) : null;

		if (classRecord == null) {
			tmpReference.setInt(classID);

			this.initialize();

			classRecord = classPool.resolve(tmpReference);

			if (classRecord == null) {
				logger.log(Level.SEVERE, "Class record with id=" + classID + " not found, #classes in this dump=" + classRecordCount);

				return null;
			}
			
			// Decloaking runs before caching, so cached records already carry the decloaked name.
			decloakClassRecord(classRecord);
			
			// The id is set on the resolved record from the argument.
			classRecord.setClassID(classID);

			if (useHighLevelClassCache) {
				classCache.put(classID, classRecord);
			}
		}

		return classRecord;
	}
	
	/**
	 * Replaces a stored class name with its decloaked form and records both directions in the name
	 * maps. Array classes are split at the first "[]" so only the element type is decloaked: for
	 * X[][] the name X is decloaked and "[][]" is appended to the result.
	 */
	private void decloakClassRecord(MemoryDumpClassRecord classRecord) {
		if (!this.usesDecloaking) {
			return;
		}

		boolean decloaked = false;

		boolean isArrayType = classRecord.getDumpClassInfo().isArrayType();
		String className = classRecord.getClassName();
		String decloakedClassName = null;
		String suffix = null;

		if (isArrayType) {
			int arrayIndexPos = className.indexOf("[]");
			assert arrayIndexPos > 0 : "[] not found in array-class:" + className;
			suffix = className.substring(arrayIndexPos);
			className = className.substring(0, arrayIndexPos);
		}

		if (this.serverDecloaker != null) {
			decloakedClassName = this.serverDecloaker.decloakClass(className);

			// Reference comparison: a change is recognised when the decloaker returns a different
			// String instance than it was given.
			if (decloakedClassName != className) {
				decloaked = true;
			}
		}

		// The agent decloaker is tried only when the server decloaker left the name unchanged.
		if (!decloaked && this.agentDecloaker != null) {
			decloakedClassName = this.agentDecloaker.decloakClass(className);

			if (decloakedClassName != className) {
				decloaked = true;
			}
		}

		if (decloaked) {
			if (isArrayType) {
				decloakedClassName += suffix;
			}

			// Both maps use full names including the array suffix: decloaked to stored for
			// inheritance-map lookups, stored to decloaked for getClassByName().
			this.originalClassNames.put(decloakedClassName, classRecord.getClassName());
			this.decloakedClassNames.put(classRecord.getClassName(), decloakedClassName);

			classRecord.setClassName(decloakedClassName);
		}
	}

	/**
	 * Resolves an object from the high-level cache, by copying cached values into resultRecord, or
	 * else from the object pool. On a pool read the pool's record is returned and resultRecord is
	 * not used, so callers must work with the return value. Lookups on selective dumps count as
	 * misses too.
	 */
	private MemoryDumpObjectRecord loadObjectRecord(int objectID, FileReference tmpReference, MemoryDumpObjectRecord resultRecord) throws IOException {
		HighLevelCacheObjectRecord objectFromCache = null;

		if (useHighLevelObjectCache && !isSelectiveDump) {
			objectFromCache = getCachedObjectRecord(objectID);

			if (objectFromCache != null) {
				cacheStatistics.objCacheHits++;

				resultRecord.dumpObjectInfo.applyValuesFromHighLevelCacheObject(objectFromCache);
				return resultRecord;
			}
		}

		cacheStatistics.objCacheMisses++;

		if (isSelectiveDump) {
			tmpReference.setInt(objectID);
		} else {
			// Non-selective ids are offset into the pool: with lowestObjectID 5000, object 5003 is
			// read at reference 4; selective dumps use the id unchanged.
			tmpReference.setInt((objectID - lowestObjectID) + 1);
		}

		MemoryDumpObjectRecord objectRecord = null;

		initialize();

		objectRecord = objectPool.resolve(tmpReference);

		// A null record is logged and returned as null; nothing is cached for it.
		if (objectRecord == null) {
			logger.log(Level.SEVERE, "got null-record while resolving object-record with id=" + objectID + ", returning invalid object");
			return null;
		}

		objectRecord.setObjectID(objectID);

		if (useHighLevelObjectCache && !isSelectiveDump) {
			// The cache keeps DumpObjectInfo values rather than the record, so later hits are
			// copied into whatever record the caller supplies.
			putObjectRecordIntoCache(objectID, objectRecord.getDumpObjectInfo());
		}

		return objectRecord;
	}

	/**
	 * Funnel through which the accessors and iterators load objects; it adds nothing to
	 * loadObjectRecord().
	 */
	private MemoryDumpObjectRecord resolveObjectRecord(int objectID, FileReference tmpReference, MemoryDumpObjectRecord resultRecord) throws IOException {
		resultRecord = loadObjectRecord(objectID, tmpReference, resultRecord);
		return resultRecord;
	}

	/**
	 * Direct-mapped lookup. With 1000 slots and lowestObjectID 5000, ids 5234, 6234 and 7234 all
	 * map to slot 234, so the stored objectId must equal the requested id for a hit.
	 */
	private HighLevelCacheObjectRecord getCachedObjectRecord(int objectID) {
		HighLevelCacheObjectRecord objectFromCache;

		if (objectCache == null || objectCache.length == 0) {
			return null;
		}

		int cachePosition = (objectID - lowestObjectID) % objectCache.length;
		if (objectCache[cachePosition] == null) {
			return null;
		}

		objectFromCache = objectCache[cachePosition];

		if (objectFromCache.objectId == objectID) {
			return objectFromCache;
		}

		return null;
	}

	/**
	 * Selective dumps are not cached, matching the lookup side in loadObjectRecord().
	 */
	protected void putObjectRecordIntoCache(int objectID, DumpObjectInfo objectInfo) {
		if (isSelectiveDump) {
			return;
		}

		storeObjectInCache(this.objectCache, objectID, objectInfo);
	}

	/**
	 * Uses the same slot formula as getCachedObjectRecord(); an occupied slot is overwritten in
	 * place, evicting its previous object, and its holder is reused instead of a new one being
	 * allocated.
	 */
	private void storeObjectInCache(HighLevelCacheObjectRecord[] cache, int objectID, DumpObjectInfo objectInfo) {
		if (cache == null || cache.length == 0) {
			return;
		}

		int cachePosition = (objectID - lowestObjectID) % cache.length;
		if (cache[cachePosition] == null) {
			cache[cachePosition] = new HighLevelCacheObjectRecord(objectInfo);
		} else {
			cache[cachePosition].applyValuesFromDumpObjectInfo(objectInfo);
		}
	}

	/**
	 * Builds the hierarchy-wide field map for the class of a class or object record (other record
	 * types give class id 0) and stores it in fieldsByClassId.
	 */
	private Map<Integer, MemoryDumpClassFieldRecord> loadFieldMap(MemoryDumpBaseRecord record) throws IOException {
		int classId = 0;

		if (record instanceof MemoryDumpClassRecord) {
			classId = ((MemoryDumpClassRecord) record).getClassID();
		} else if (record instanceof MemoryDumpObjectRecord) {
			classId = ((MemoryDumpObjectRecord) record).getClassID();
		}

		// no fields are resolved for the class ids 1, 2 and 3
		if (classId == 1 || classId == 2 || classId == 3) {
			// The immutable empty map is returned without being stored, so these ids skip the
			// class lookup and the cache on every call.
			return Collections.emptyMap();
		}

		Map<Integer, MemoryDumpClassFieldRecord> fieldMap = new HashMap<Integer, MemoryDumpClassFieldRecord>();
		// The map is registered before it is filled; if the class or inheritance lookup fails it
		// stays cached empty, which resolveField() then uses as is, while getFieldsOfClass()
		// rebuilds an empty map.
		fieldsByClassId.put(classId, fieldMap);

		MemoryDumpClassRecord classRecord = this.getClassRecord(classId);
		if (classRecord != null) {
			InheritanceMap inheritanceMap = getInheritanceMap();
			if (inheritanceMap != null) {
				// The inheritance map is keyed by stored class names, so a decloaked name is
				// translated back first.
				ClassInheritance inheritance = inheritanceMap.getClassInheritance(toOriginalClassName(classRecord.getClassName()));
				// java.lang.Object and array classes go on even without an inheritance entry, but
				// collectInheritedFields() returns at once for a null inheritance, leaving their
				// map empty.
				if (inheritance != null || (classRecord.getClassName().equals("java.lang.Object") || classRecord.getDumpClassInfo().isArrayType())) {
					IntegerWrapper fieldCount = new IntegerWrapper(0);
					// Starts with index offset 0 and isInherited false, so the requested class's
					// own fields are the ones marked as not inherited.
					collectInheritedFields(inheritance, new HashSet<ClassInheritance>(), fieldMap, fieldCount, false);
				}
			} else {
				logger.warning("could not get inheritance map.");
			}
		} else {
			logger.warning("could not find class of record " + record.getDumpRecordInfo().getId() + ", classId=" + classId);
		}
		return fieldMap;
	}

	/**
	 * Maps a field index from a reference entry to its field record through the cached hierarchy
	 * map of the record's class; a negative index, which NonResolvingReference31Iterator reports
	 * for every entry, gives null.
	 */
	@Override
	public MemoryDumpClassFieldRecord resolveField(MemoryDumpBaseRecord currentRecord, int fieldIdx) throws IOException {
		this.initialize();

		if (fieldIdx < 0) {
			return null;
		}

		final int classId;
		if (currentRecord instanceof MemoryDumpClassRecord) {
			classId = ((MemoryDumpClassRecord) currentRecord).getClassID();
		} else if (currentRecord instanceof MemoryDumpObjectRecord) {
			classId = ((MemoryDumpObjectRecord) currentRecord).getClassID();
		} else {
			classId = 0;
		}

		Map<Integer, MemoryDumpClassFieldRecord> fieldMap = fieldsByClassId.get(classId);
		if (fieldMap == null) {
			fieldMap = loadFieldMap(currentRecord);
		}

		return fieldMap.get(fieldIdx);
	}

	/**
	 * Depth-first over the type graph: interfaces, then the superclass chain, then the class's own
	 * fields, so supertype fields get the lowest indexes and each class's local indexes are
	 * shifted by the count collected before it. Example: if the supertypes contribute 3 fields, a
	 * field with local index 1 gets index 4.
	 */
	private void collectInheritedFields(ClassInheritance inheritance, Set<ClassInheritance> processedInterfaces, Map<Integer, MemoryDumpClassFieldRecord> fieldMap,
			IntegerWrapper fieldCount, boolean isInherited) throws IOException {
		if (inheritance == null || inheritance.getClassName() == null || inheritance.getClassName().isEmpty()) {
			return;
		}

		ClassInheritance[] interfaces = inheritance.getInterfaces();
		if (interfaces != null) {
			for (int i = 0; i < interfaces.length; i++) {
				// An interface reached through several paths contributes its fields once; it is
				// marked as processed after its recursion finishes.
				if (!processedInterfaces.contains(interfaces[i])) {
					collectInheritedFields(interfaces[i], processedInterfaces, fieldMap, fieldCount, true);
					processedInterfaces.add(interfaces[i]);
				}
			}
		}

		collectInheritedFields(inheritance.getSuperClass(), processedInterfaces, fieldMap, fieldCount, true);

		// getClassByName() maps the stored name from the inheritance entry to its decloaked form
		// before the lookup.
		MemoryDumpClassRecord classRecord = getClassByName(inheritance.getClassName());
		if (classRecord == null) {
			// Interfaces without a class record are not logged; only classes that cannot be found
			// produce a warning.
			if (!inheritance.isInterface()) {
				logger.warning("could not find class by name: " + inheritance.getClassName());
			}
			return;
		}

		int localCount = 0;
		java.lang.Iterable<MemoryDumpClassFieldRecord> fields = getFieldsOfClass(classRecord, false);
		for (MemoryDumpClassFieldRecord field : fields) {
			field.setInherited(isInherited);
			// The shifted index is written onto the field record and used as the map key.
			field.setFieldIdx(fieldCount.getValue() + field.getFieldIdx());
			fieldMap.put(field.getFieldIdx(), field);
			localCount++;
		}
		// The running count grows by this class's field count, so the next class in the walk
		// starts after it.
		fieldCount.addInt(localCount);
	}

	/**
	 * Returns the stored name for a decloaked one; names without a mapping, or any name when
	 * decloaking is off, come back unchanged.
	 */
	private String toOriginalClassName(String className) {
		if (originalClassNames == null) {
			return className;
		}
		String orig = originalClassNames.get(className);
		if (orig == null) {
			return className;
		}
		return orig;
	}
	
	/**
	 * Reverse of toOriginalClassName(): a stored name becomes its decloaked form, other names come
	 * back unchanged.
	 */
	private String toDecloakedClassName(String className) {
		if (decloakedClassNames == null) {
			return className;
		}
		String decloaked = decloakedClassNames.get(className);
		if (decloaked == null) {
			return className;
		}
		return decloaked;
	}
	
	/**
	 * Dispatches on isClass(), which also initializes the reader; for class ids objectRecord is
	 * ignored, and tmpReference is overwritten in both branches.
	 */
	@Override
	public MemoryDumpBaseRecord getClassOrObjectRecord(int objectID, FileReference tmpReference, MemoryDumpObjectRecord objectRecord) throws IOException {
		if (isClass(objectID)) {
			return loadClassRecord(objectID, tmpReference);
		} else {
			return resolveObjectRecord(objectID, tmpReference, objectRecord);
		}
	}

	/**
	 * Allocates its own reference and object record, so the result is not a record owned by the
	 * caller.
	 */
	@Override
	public MemoryDumpBaseRecord getClassOrObjectRecord(int objectID) throws IOException {
		FileReference tmpReference = new FileReference(1);
		tmpReference.setInt(objectID);

		if (isClass(objectID)) {
			return loadClassRecord(objectID, tmpReference);
		} else {
			return resolveObjectRecord(objectID, tmpReference, new MemoryDumpObjectRecord());
		}
	}

	/**
	 * Any id not above classRecordCount counts as a class, 0 and negative ids included; with 2500
	 * classes, 2500 is a class and 2501 an object.
	 */
	@Override
	public boolean isClass(int id) throws IOException {
		initialize();
		return id <= classRecordCount;
	}

	/**
	 * returns true if the id is the id of the non-reachable root record or of
	 * the gc root record
	 * 
	 * @param id
	 */
	public boolean isVirtualRecord(int id) {
		// Does not initialize the reader; mainRecord is set by initialize(), so this must run
		// after the reader was opened.
		if (mainRecord.getNonReachableRootObjId() == id || mainRecord.getGCRootObjectId() == id) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Passes a fresh reference, so callers holding their own references are not disturbed.
	 */
	@Override
	public MemoryDumpClassRecord getClassRecord(int classID) throws IOException {
		initialize();
		return this.loadClassRecord(classID, new FileReference(0));
	}

	/**
	 * Accepts stored or decloaked names: the argument is mapped to its decloaked form and the
	 * index is keyed by names as loaded. The index is built once by loading every class in id
	 * order, so when two classes share a name the higher id wins.
	 */
	@Override
	public MemoryDumpClassRecord getClassByName(String classname) throws IOException {
		String decloakedName = toDecloakedClassName(classname);
		if (this.classesByName == null) {
			classesByName = new HashMap<String, MemoryDumpClassRecord>();
			for (MemoryDumpClassRecord cls : this.getClassRecords()) {
				classesByName.put(cls.getClassName(), cls);
			}
		}

		return this.classesByName.get(decloakedName);
	}

	/**
	 * Fills the class name of the object info in place, using "<unknown>" when the class record
	 * cannot be found; a null info is ignored.
	 */
	@Override
	public void resolveClassname(DumpObjectInfo objectInfo) throws IOException {
		if (objectInfo == null) {
			return;
		}

		MemoryDumpClassRecord classRecord = getClassRecord(objectInfo.getClassID());

		if (classRecord == null) {
			objectInfo.setClassName("<unknown>");
		} else {
			objectInfo.setClassName(classRecord.getClassName());
		}
	}

	/**
	 * Each call returns a new iterator starting at class id 1.
	 */
	@Override
	public Iterable<MemoryDumpClassRecord> getClassRecords() throws IOException {
		this.initialize();
		return new ClassesIterator();
	}

	@Override
	public MemoryDumpMainRecord getMainRecord() throws IOException {
		this.initialize();
		return this.mainRecord;
	}

	/**
	 * Rejects class ids, then allocates a record of the dump's type, weak-reference for selective
	 * dumps; on a cache miss the returned record is the pool's instance instead.
	 */
	@Override
	public MemoryDumpObjectRecord getObjectRecord(int objectID) throws IOException {
		this.initialize();

		if (isClass(objectID)) {
			throw new IOException("tried to read object-record with a class-id: " + objectID);
		}

		MemoryDumpObjectRecord newRecord;
		if (isSelectiveDump) {
			newRecord = new MemoryDumpWeakRefRecord();
		} else {
			newRecord = new MemoryDumpObjectRecord();
		}
		return resolveObjectRecord(objectID, new FileReference(0), newRecord);
	}

	@Override
	public MemoryDumpObjectRecord getObjectRecord(int objectID, MemoryDumpObjectRecord resultRecord) throws IOException {
		this.initialize();
		return resolveObjectRecord(objectID, new FileReference(0), resultRecord);
	}

	/**
	 * The reference's int value is taken as the object id, and the same reference is then
	 * overwritten with the pool position, so it no longer holds the id afterwards.
	 */
	@Override
	public MemoryDumpObjectRecord getObjectRecord(FileReference tmpReference) throws IOException {
		this.initialize();
		MemoryDumpObjectRecord newRecord;
		if (isSelectiveDump) {
			newRecord = new MemoryDumpWeakRefRecord();
		} else {
			newRecord = new MemoryDumpObjectRecord();
		}

		return resolveObjectRecord(tmpReference.asInt(), tmpReference, newRecord);
	}

	@Override
	public MemoryDumpObjectRecord getObjectRecord(FileReference tmpReference, MemoryDumpObjectRecord resultRecord) throws IOException {
		this.initialize();
		return resolveObjectRecord(tmpReference.asInt(), tmpReference, resultRecord);
	}

	/**
	 * Without a reuse record the iterator allocates a new record per element.
	 */
	@Override
	public Iterable<MemoryDumpObjectRecord> getObjectRecords() throws IOException {
		this.initialize();
		return new ObjectsIterator(null);
	}

	@Override
	public Iterable<MemoryDumpObjectRecord> getObjectRecords(MemoryDumpObjectRecord reuseRecord) throws IOException {
		this.initialize();
		return new ObjectsIterator(reuseRecord);
	}

	/**
	 * The iterator constructor throws an IOException when the class id has no record.
	 */
	@Override
	public Iterable<MemoryDumpObjectRecord> getObjectsOfClass(int classID) throws IOException {
		this.initialize();
		return new InstanceIterator(classID, null);
	}

	@Override
	public Iterable<MemoryDumpObjectRecord> getObjectsOfClass(int classID, MemoryDumpObjectRecord reuse) throws IOException {
		this.initialize();
		return new InstanceIterator(classID, reuse);
	}

	/**
	 * Resolves each referee into a full record by loading it by id; the boolean passed as true
	 * selects the referee list.
	 */
	@Override
	public Iterable<MemoryDumpBaseRecord> getReferees(int objectID, MemoryDumpReferenceKindFilter filter, boolean resolveFieldName) throws IOException {
		this.initialize();
		return new ReferenceIterator(objectID, true, filter, resolveFieldName);
	}

	@Override
	public Iterable<MemoryDumpBaseRecord> getReferees(int objectID, MemoryDumpObjectRecord reuseRecord, MemoryDumpReferenceKindFilter filter, boolean resolveFieldName)
			throws IOException {
		this.initialize();
		return new ReferenceIterator(objectID, true, reuseRecord, filter, resolveFieldName);
	}

	@Override
	public Iterable<MemoryDumpBaseRecord> getReferees(MemoryDumpBaseRecord objectRecord, MemoryDumpObjectRecord reuseRecord, MemoryDumpReferenceKindFilter filter,
			boolean resolveFieldName) throws IOException {
		this.initialize();
		return new ReferenceIterator(objectRecord, true, reuseRecord, filter, resolveFieldName);
	}

	/**
	 * A reusable iterable must be a ReferenceIterator from an earlier getReferees or getReferrers
	 * call; reInit points it at this record's referee list and keeps the resolveFieldName setting
	 * it was created with, ignoring the argument given here.
	 */
	@Override
	public Iterable<MemoryDumpBaseRecord> getReferees(MemoryDumpBaseRecord objectRecord, MemoryDumpObjectRecord reuseRecord, Iterable<MemoryDumpBaseRecord> reuseIterable,
			MemoryDumpReferenceKindFilter filter, boolean resolveFieldName) throws IOException {
		this.initialize();
		if (reuseIterable == null) {
			return getReferees(objectRecord, reuseRecord, filter, resolveFieldName);
		} else {
			ReferenceIterator referenceIterator = (ReferenceIterator) reuseIterable;
			referenceIterator.reInit(objectRecord, true, reuseRecord, filter);
			return referenceIterator;
		}
	}

	/**
	 * A missing reuse record is replaced by a fresh one that the iterator then shares across its
	 * elements.
	 */
	@Override
	public Iterable<MemoryDumpBaseRecord> getAllDominatedRefereesDFS(MemoryDumpBaseRecord record, MemoryDumpObjectRecord reuse) throws IOException {
		this.initialize();

		if (reuse == null) {
			reuse = new MemoryDumpObjectRecord();
		}

		return new DominatorRefereesDFSIterator(record, reuse);
	}

	/**
	 * Same reuse contract as getReferees() with a reuse iterable, but reInit selects the referrer
	 * list.
	 */
	@Override
	public Iterable<MemoryDumpBaseRecord> getReferrers(MemoryDumpBaseRecord objectRecord, MemoryDumpObjectRecord reuseObjectRecord, Iterable<MemoryDumpBaseRecord> reuse,
			MemoryDumpReferenceKindFilter filter, boolean resolveFieldName) throws IOException {
		this.initialize();

		if (reuse == null) {
			return getReferrers(objectRecord, reuseObjectRecord, filter, resolveFieldName);
		}

		ReferenceIterator referenceIterator = (ReferenceIterator) reuse;
		referenceIterator.reInit(objectRecord, false, reuseObjectRecord, filter);

		return referenceIterator;
	}

	@Override
	public Iterable<MemoryDumpBaseRecord> getReferrers(int objectID, MemoryDumpReferenceKindFilter filter, boolean resolveFieldName) throws IOException {
		this.initialize();
		return new ReferenceIterator(objectID, false, filter, resolveFieldName);
	}

	@Override
	public Iterable<MemoryDumpBaseRecord> getReferrers(int objectID, MemoryDumpObjectRecord reuseRecord, MemoryDumpReferenceKindFilter filter, boolean resolveFieldName)
			throws IOException {
		this.initialize();
		return new ReferenceIterator(objectID, false, reuseRecord, filter, resolveFieldName);
	}

	@Override
	public Iterable<MemoryDumpBaseRecord> getReferrers(MemoryDumpBaseRecord objectRecord, MemoryDumpObjectRecord reuseRecord, MemoryDumpReferenceKindFilter filter,
			boolean resolveFieldName) throws IOException {
		this.initialize();
		return new ReferenceIterator(objectRecord, false, reuseRecord, filter, resolveFieldName);
	}

	/**
	 * Returns ids only, without loading the referees. The record's start decides the form: 0
	 * empty, positive a single referee whose kind and field index are stored on the record,
	 * negative a list position whose high byte also comes from the record.
	 */
	@Override
	public Iterable<ReferenceEntry> getRefereesIDs(MemoryDumpBaseRecord objectRecord, ReferenceEntry reuseEntry, Iterable<ReferenceEntry> reuseIterable,
			MemoryDumpReferenceKindFilter filter) throws IOException {
		this.initialize();

		int startIndexLowInt = objectRecord.getStartRefereesLowInt();
		byte startIndexHighByte = objectRecord.getStartRefereesHighByte();
		byte singleRefereeKind = objectRecord.getSingleRefereeKind();
		short singleRefereeFieldIdx = objectRecord.getSingleRefereeFieldIdx();

		// A reusable iterable is taken only for lists; single and empty results come from
		// createReferenceIterator(), which allocates a single-entry iterator or returns the shared
		// empty one.
		if (canReuseIterator(reuseIterable, startIndexLowInt)) {
			NonResolvingReferenceIterator referenceIterator = (NonResolvingReferenceIterator) reuseIterable;
			referenceIterator.reInit(refereeListPool, startIndexLowInt, startIndexHighByte, singleRefereeKind, singleRefereeFieldIdx, reuseEntry, filter);
			return referenceIterator;
		}

		return createReferenceIterator(refereeListPool, startIndexLowInt, startIndexHighByte, singleRefereeKind, singleRefereeFieldIdx, reuseEntry, filter);
	}

	/**
	 * Exact class comparison: the two list iterators qualify, the empty and single-entry ones do
	 * not, and reuse needs the new start to be a list (negative).
	 */
	private boolean canReuseIterator(Iterable<ReferenceEntry> reuseIterable, int startIndexLowInt) {
		if (reuseIterable == null) {
			return false;
		} else if (startIndexLowInt < 0 && (reuseIterable.getClass() == NonResolvingReference31Iterator.class
				|| reuseIterable.getClass() == NonResolvingReference35Iterator.class)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With a provider the record need not be loaded, since the provider entry supplies start, high
	 * byte, kind and field index; without one the full record is loaded just for its start fields.
	 */
	@Override
	public Iterable<ReferenceEntry> getRefereesIDs(int objectID, ReferenceEntry reuseEntry, Iterable<ReferenceEntry> reuseIterable, MemoryDumpReferenceKindFilter filter)
			throws IOException {
		this.initialize();

		if (externalStartIndexProvider != null) {
			MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry entry = externalStartIndexProvider.getRefereeStart(objectID);

			if (canReuseIterator(reuseIterable, entry.startIndexLowInt)) {
				NonResolvingReferenceIterator referenceIterator = (NonResolvingReferenceIterator) reuseIterable;
				referenceIterator.reInit(refereeListPool, entry.startIndexLowInt, entry.startIndexHighByte, entry.singleRefkind, entry.singleRefFieldIdx, reuseEntry,
						filter);
				return referenceIterator;
			}

			return createReferenceIterator(refereeListPool, entry.startIndexLowInt, entry.startIndexHighByte, entry.singleRefkind, entry.singleRefFieldIdx, reuseEntry,
					filter);
		}

		return getRefereesIDs(getClassOrObjectRecord(objectID, new FileReference(objectID), new MemoryDumpObjectRecord()), reuseEntry, reuseIterable, filter);
	}

	/**
	 * Mirror of getRefereesIDs() for a record, reading the referrer start fields and the referrer
	 * list pool.
	 */
	@Override
	public Iterable<ReferenceEntry> getReferrerIDs(MemoryDumpBaseRecord objectRecord, ReferenceEntry reuseEntry, Iterable<ReferenceEntry> reuseIterable,
			MemoryDumpReferenceKindFilter filter) throws IOException {
		this.initialize();

		int startIndexLowInt = objectRecord.getStartReferrersLowInt();
		byte startIndexHighByte = objectRecord.getStartReferrersHighByte();
		byte singleReferrerKind = objectRecord.getSingleReferrerKind();
		short singleReferrerFieldIdx = objectRecord.getSingleReferrerFieldIdx();

		if (canReuseIterator(reuseIterable, startIndexLowInt)) {
			NonResolvingReferenceIterator referenceIterator = (NonResolvingReferenceIterator) reuseIterable;
			referenceIterator.reInit(referrerListPool, startIndexLowInt, startIndexHighByte, singleReferrerKind, singleReferrerFieldIdx, reuseEntry, filter);
			return referenceIterator;
		}

		return createReferenceIterator(referrerListPool, startIndexLowInt, startIndexHighByte, singleReferrerKind, singleReferrerFieldIdx, reuseEntry, filter);
	}

	/**
	 * Mirror of getRefereesIDs() by id, using the provider's referrer start or the loaded record's
	 * referrer fields.
	 */
	@Override
	public Iterable<ReferenceEntry> getReferrerIDs(int objectID, ReferenceEntry reuseEntry, Iterable<ReferenceEntry> reuseIterable, MemoryDumpReferenceKindFilter filter)
			throws IOException {
		this.initialize();

		if (externalStartIndexProvider != null) {
			MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry entry = externalStartIndexProvider.getReferrerStart(objectID);

			if (canReuseIterator(reuseIterable, entry.startIndexLowInt)) {
				NonResolvingReferenceIterator referenceIterator = (NonResolvingReferenceIterator) reuseIterable;
				referenceIterator.reInit(referrerListPool, entry.startIndexLowInt, entry.startIndexHighByte, entry.singleRefkind, entry.singleRefFieldIdx, reuseEntry,
						filter);
				return referenceIterator;
			}

			return createReferenceIterator(referrerListPool, entry.startIndexLowInt, entry.startIndexHighByte, entry.singleRefkind, entry.singleRefFieldIdx, reuseEntry,
					filter);
		}

		FileReference tmpReference = new FileReference(1);
		tmpReference.setInt(objectID);

		return getReferrerIDs(getClassOrObjectRecord(objectID, tmpReference, new MemoryDumpObjectRecord()), reuseEntry, reuseIterable, filter);
	}

	/**
	 * The DFS referee file is addressed through provider start indexes only, so a missing provider
	 * is an error rather than a fallback.
	 */
	@Override
	public Iterable<ReferenceEntry> getRefereeIDsFromDfsRefereeFile(int objectID, ReferenceEntry reuseEntry, Iterable<ReferenceEntry> reuseIterable,
			MemoryDumpReferenceKindFilter filter) throws IOException {
		if (externalStartIndexProvider == null) {
			String error = "internal error: can not get DFS referees without externalReferenceStartIndexProvider";
			logger.severe(error);
			throw new IOException(error);
		}

		return getFileBackedReferences(true, objectID, reuseEntry, reuseIterable, filter);
	}

	@Override
	public Iterable<ReferenceEntry> getReferrerIDsFromDomReferrerFile(int objectID, ReferenceEntry reuseEntry, Iterable<ReferenceEntry> reuseIterable,
			MemoryDumpReferenceKindFilter filter) throws IOException {
		if (externalStartIndexProvider == null) {
			String error = "internal error: can not get DOM Referrer without externalReferenceStartIndexProvider";
			logger.severe(error);
			throw new IOException(error);
		}

		return getFileBackedReferences(false, objectID, reuseEntry, reuseIterable, filter);
	}

	/**
	 * Returns ids from the DFS-referee or dominator-referrer file for an object, opening those
	 * files on first use. Class ids are answered from the ordinary referee or referrer lists, and
	 * for pre-3.5 dumps list positions are read from the ordinary pools as well.
	 */
	private Iterable<ReferenceEntry> getFileBackedReferences(boolean isReferee, int objectID, ReferenceEntry reuseEntry, Iterable<ReferenceEntry> reuseIterable,
			MemoryDumpReferenceKindFilter filter) throws IOException {
		this.initialize();

		if (!dfsDomPoolsCreated) {
			createDfsAndDominatorPools();
		}

		MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry entry = null;
		IDListPoolFileReader readPool = null;

		if (isReferee) {
			entry = externalStartIndexProvider.getRefereeStart(objectID);
			readPool = dfsRefereePool;
		} else {
			entry = externalStartIndexProvider.getReferrerStart(objectID);
			readPool = domReferrerPool;
		}

		// filter out classes.
		if (this.isClass(objectID)) {
			// The provider entry fetched above is not used for classes; their ids come from the
			// ordinary lists.
			if (isReferee) {
				return getRefereesIDs(objectID, reuseEntry, reuseIterable, filter);
			} else {
				return getReferrerIDs(objectID, reuseEntry, reuseIterable, filter);
			}
		}

		// Only the DFS/dominator iterator class is reused here, and only when the new start is a
		// list.
		if (entry.startIndexLowInt < 0 && reuseIterable != null
				&& reuseIterable.getClass() == NonResolvingReference35IteratorForDfsOrDominatorReferenceFile.class) {
			NonResolvingReference35IteratorForDfsOrDominatorReferenceFile dfsRefereeIterator = (NonResolvingReference35IteratorForDfsOrDominatorReferenceFile) reuseIterable;

			dfsRefereeIterator.reInit(readPool, entry.startIndexLowInt, entry.startIndexHighByte, reuseEntry);
			return dfsRefereeIterator;
		}

		if (entry.startIndexLowInt == 0) {
			return emptyReferenceIterator;
		} else if (entry.startIndexLowInt > 0) {
			// A single entry from these files carries no kind or field index, so both are 0.
			return new NonResolvingSingleReferenceIterator(entry.startIndexLowInt, (byte) 0, (short) 0);
		} else if (this.isVersion35OrLater) {
			return new NonResolvingReference35IteratorForDfsOrDominatorReferenceFile(readPool, entry.startIndexLowInt, entry.startIndexHighByte, reuseEntry);
		} else {
			return new NonResolvingReference31Iterator(isReferee ? refereeListPool : referrerListPool, entry.startIndexLowInt, reuseEntry);
		}
	}

	/**
	 * Returns dominated ids, each element being the currentDepth wrapper itself updated in place.
	 * With a provider the start comes from it; otherwise the record is loaded and its own start
	 * fields are used.
	 */
	@Override
	public Iterable<IntegerWrapper> getDominatedIDs(int objectID, IntegerWrapper currentDepth, Iterable<IntegerWrapper> reuse) throws IOException {
		if (externalStartIndexProvider != null) {
			MemoryDumpExternalStartIndexProvider.ExternalStartIndexProviderEntry entry = externalStartIndexProvider.getDominatedStart(objectID);
			int startIndexLowInt = entry.startIndexLowInt;
			byte startIndexHighByte = entry.startIndexHighByte;

			// The iterator keeps the dominatedListPool reference passed here and does not look it
			// up again, so this path relies on the reader being open already.
			if (reuse == null) {
				return new NonResolvingIDListIterator(dominatedListPool, startIndexLowInt, startIndexHighByte, currentDepth);
			}

			// A reusable iterable must be a NonResolvingIDListIterator from an earlier call.
			NonResolvingIDListIterator idlistIterator = (NonResolvingIDListIterator) reuse;

			idlistIterator.reInit(dominatedListPool, startIndexLowInt, startIndexHighByte, currentDepth);
			return idlistIterator;
		}

		FileReference tmpReference = new FileReference(1);
		tmpReference.setInt(objectID);

		MemoryDumpBaseRecord record = this.getClassOrObjectRecord(objectID, tmpReference, new MemoryDumpObjectRecord());

		if (record == null) {
			throw new IOException("record with id " + objectID + " not found");
		}

		return getDominatedIDs(record, currentDepth, reuse);
	}

	/**
	 * Same contract as above, reading the start from the given record, without initializing the
	 * reader.
	 */
	@Override
	public Iterable<IntegerWrapper> getDominatedIDs(MemoryDumpBaseRecord record, IntegerWrapper currentDepth, Iterable<IntegerWrapper> reuse) throws IOException {
		int startIndexLowInt = record.getStartDominatedIDsLowInt();
		byte startIndexHighByte = record.getStartDominatedIDsHighByte();

		if (reuse == null) {
			return new NonResolvingIDListIterator(dominatedListPool, startIndexLowInt, startIndexHighByte, currentDepth);
		}

		NonResolvingIDListIterator idlistIterator = (NonResolvingIDListIterator) reuse;

		idlistIterator.reInit(dominatedListPool, startIndexLowInt, startIndexHighByte, currentDepth);
		return idlistIterator;
	}

	/**
	 * Collects the dominated ids first, then resolves them into new records one by one as the
	 * returned iterator advances.
	 */
	@Override
	public Iterable<MemoryDumpBaseRecord> getDominatedRecords(MemoryDumpBaseRecord record) throws IOException {
		IntegerWrapper dominatedDepth = new IntegerWrapper(0);
		IntStack ids = new IntStack(100, 1000, 2, 10000);

		for (IntegerWrapper id : this.getDominatedIDs(record.getDumpRecordInfo().getId(), dominatedDepth, null)) {
			ids.push(id.getValue());
		}

		return new PredefinedIdsIterator(ids.asArray());
	}

	/**
	 * Empty for a null record or a dominator id of 0 or less; otherwise the dominator is loaded
	 * now and returned as the single element.
	 */
	@Override
	public Iterable<MemoryDumpBaseRecord> getDominatorRecordAsIterable(MemoryDumpBaseRecord record) throws IOException {
		if (record == null) {
			return new NullIterator<MemoryDumpBaseRecord>();
		}

		int domId = record.getDominatorID();

		if (domId <= 0) {
			return new NullIterator<MemoryDumpBaseRecord>();
		} else {
			MemoryDumpBaseRecord domRecord = getClassOrObjectRecord(domId);

			return new SingleRecordIterator(domRecord);
		}
	}

	/**
	 * Roots are filtered by root kind as the iterator advances; a null filter keeps every root.
	 */
	@Override
	public Iterable<MemoryDumpRootReferenceRecord> getRoots(MemoryDumpReferenceKindFilter filter) throws IOException {
		this.initialize();

		return new RootsIterator(filter);
	}

	@Override
	public Iterable<ReferenceEntry> getRootsAsReferenceEntry(MemoryDumpReferenceKindFilter filter) throws IOException {
		this.initialize();

		return new RootsAsReferenceEntryIterator(filter);
	}

	/**
	 * With inherited false the class's own fields are walked through the fields file; with
	 * inherited true the values of the hierarchy map are returned, in HashMap order rather than
	 * index order.
	 */
	@Override
	public Iterable<MemoryDumpClassFieldRecord> getFieldsOfClass(MemoryDumpClassRecord classRecord, boolean inherited) throws IOException {
		this.initialize();

		if (!inherited) {
			return new ClassFieldsIterator(classRecord);
		}

		Map<Integer, MemoryDumpClassFieldRecord> fieldMap = null;
		fieldMap = fieldsByClassId.get(classRecord.getClassID());
		// A cached map that is still empty is rebuilt here, unlike in resolveField().
		if (fieldMap == null || fieldMap.isEmpty()) {
			fieldMap = loadFieldMap(classRecord);
		}
		return fieldMap.values();
	}

	/**
	 * Root placeholder records (GC root and non-reachable root) have no values, and a dump with
	 * neither primitive nor string values returns nothing without touching the value files.
	 */
	@Override
	public Iterable<MemoryDumpFieldValueRecord> getFieldValues(int objectId, boolean included) throws IOException {
		this.initialize();

		if (this.isVirtualRecord(objectId)) {
			return new NullIterator<MemoryDumpFieldValueRecord>();
		}

		if (!mainRecord.isContainsPrimitiveValues() && !mainRecord.isContainsStringValues()) {
			return new NullIterator<MemoryDumpFieldValueRecord>();
		} else {
			return new FieldValuesIterator(objectId, included);
		}
	}

	@Override
	public Iterable<MemoryDumpClassRecord> getClassHierachy(int classID, boolean includeYourselfInList) throws IOException {
		this.initialize();

		return new ClassHierachyIterator(classID, includeYourselfInList);
	}

	@Override
	public Iterable<MemoryDumpClassRecord> getClassHierachy(MemoryDumpClassRecord classRecord, boolean includeYourselfInList) throws IOException {
		this.initialize();

		return new ClassHierachyIterator(classRecord, includeYourselfInList);
	}

	/**
	 * Empty when the dump has no string values or a needed file is absent; without ids the pool's
	 * own iterable is returned, with ids each record gets its object ids attached as it is
	 * reached.
	 */
	@Override
	public Iterable<MemoryDumpDuplicateStringRecord> getDuplicateStrings(boolean includeIds) throws IOException {
		this.initialize();

		if (!mainRecord.isContainsStringValues()) {
			return new NullIterator<MemoryDumpDuplicateStringRecord>();
		}

		if (!this.ensureDuplicateStringReaders(includeIds)) {
			return new NullIterator<MemoryDumpDuplicateStringRecord>();
		}

		if (!includeIds) {
			return duplicateStringPool.resolveAll();
		} else {
			return new DuplicateStringAndIdsIterator();
		}
	}

	@Override
	public int[] getIdsOfDuplicateStringRecord(int position) throws IOException {
		this.initialize();
		if (!this.ensureDuplicateStringReaders(true)) {
			return null;
		}

		// The sign of position is dropped, so -7 and 7 address the same record.
		FileReference tmpReference = new FileReference(Math.abs(position));

		MemoryDumpDuplicateStringRecord dsRecord = duplicateStringPool.resolve(tmpReference);

		return this.getIdsOfDuplicateStringRecord(dsRecord);
	}

	/**
	 * Reads the object ids backwards from the record's id start position in 4-byte steps until a 0
	 * entry, storing them in read order; the array is sized by the duplicate count, and slots not
	 * filled stay 0. Example: from position 400 it reads at 400, 396, 392 and so on.
	 */
	@Override
	public int[] getIdsOfDuplicateStringRecord(MemoryDumpDuplicateStringRecord record) throws IOException {
		this.initialize();
		if (!this.ensureDuplicateStringReaders(true)) {
			return null;
		}

		FileReference tmpReference = new FileReference(record.getIdStartPosition());
		int[] idResult = new int[record.getDuplicateCount()];
		int id = 0;
		int idIndex = 0;
		boolean finished = false;

		while (!finished) {
			id = duplicateStringIdPool.resolveInt(tmpReference);

			if (id != 0) {
				idResult[idIndex++] = id;
				tmpReference.subInt(4);
			} else {
				finished = true;
			}
		}

		return idResult;
	}

	/**
	 * Opens the duplicate-string pool and, when asked, the id pool, reopening either one if
	 * closed; an absent file is logged and reported as false. initialize() runs first because it
	 * recreates readPools after close(), and the new pools are added to that list.
	 */
	private boolean ensureDuplicateStringReaders(boolean ensureIdsReader) throws IOException {
		this.initialize();

		this.serializationFactory = MemoryDumpSerializationFactory.getInstance();

		// initialize duplicate-string readers
		if (duplicateStringPool == null || duplicateStringPool.isClosed()) {
			File dupStringFile = MemoryDumpFileAccess.getDuplicateStringsFile(directory);

			if (!dupStringFile.exists()) {
				logger.warning("could not find duplicat-strings file: " + dupStringFile.getAbsolutePath());
				return false;
			}

			this.duplicateStringPool = new PoolFileReader<MemoryDumpDuplicateStringRecord>(serializationFactory, MemoryDumpDuplicateStringRecord.class,
					MemoryDumpDuplicateStringRecord.class, dupStringFile, FileHeader.FileSignature.MemoryDump_DupString, this,
					SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump));
			readPools.add(duplicateStringPool);
		}

		if (ensureIdsReader) {
			if (duplicateStringIdPool == null || duplicateStringIdPool.isClosed()) {
				File dupStringIDFile = MemoryDumpFileAccess.getDuplicateStringsIDFile(directory);

				if (!dupStringIDFile.exists()) {
					logger.warning("could not find duplicate-strings id-list file: " + dupStringIDFile.getAbsolutePath());
					return false;
				}

				// Unlike the other pools it is given null instead of this reader as listener
				// argument, and both manager overloads use one mapped buffer of 32768 bytes.
				this.duplicateStringIdPool = new IDListPoolFileReader(serializationFactory, Void.class, Void.class,
						MemoryDumpFileAccess.getDuplicateStringsIDFile(directory), FileHeader.FileSignature.MemoryDump_LinkedList, null,
						SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)) {
					@Override
					protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats stats) throws IOException {
						return new MemoryMappedBufferManager(fileChannel, 32768,
								MemoryMappedBufferManager.BufferMode.read, 1, 1, false, stats);
					}

					@Override
					protected AbstractRandomAccessByteBufferManager createNewBufferManager(AbstractRandomAccessByteBufferManager.BufferCachingType requestedType,
							SessionReadingStats stats) throws IOException {
						return new MemoryMappedBufferManager(fileChannel, 32768,
								MemoryMappedBufferManager.BufferMode.read, 1, 1, false, stats);
					}
				};
				readPools.add(duplicateStringIdPool);
			}
		}

		return true;
	}

	/**
	 * Closes the registered pools and drops the pool references, then resets the flags so the next
	 * accessor call reinitializes from scratch. Caches and derived state survive: class and object
	 * caches, field maps, the class-name index, the inheritance map, the main record and the
	 * decloak maps.
	 */
	@Override
	public void close() {
		// Before the first initialization there is nothing to close.
		if (notInitialized) {
			return;
		}

		closeReadPools();
		this.serializationFactory = null;
		this.stringPool = null;
		this.mainPool = null;
		this.inheritanceMapPool = null;
		this.classPool = null;
		this.objectPool = null;
		this.readPools = null;
		this.instanceListPool = null;
		this.referrerListPool = null;
		this.refereeListPool = null;
		this.dominatedListPool = null;
		this.fieldPool = null;
		this.valuesIndexPool = null;
		this.fieldValuePool = null;
		this.dfsRefereePool = null;
		this.domReferrerPool = null;
		notInitialized = true;
		this.dfsDomPoolsCreated = false;
	}

	/**
	 * Also true before first use, since both states share the flag.
	 */
	@Override
	public boolean isClosed() {
		return notInitialized;
	}

	@Override
	public File getDirectory() {
		return this.directory;
	}

	/**
	 * Loads the inheritance map once from reference 1 of its file and keeps it, also across
	 * close(); an absent file gives null with a warning and is checked again on the next call.
	 */
	@Override
	public InheritanceMap getInheritanceMap() throws IOException {
		if (this.inheritanceMap == null) {
			this.initialize();

			if (inheritanceMapPool.getFile().exists() == false) {
				MemoryDumpMainRecord mainRecord = getMainRecord();
				logger.warning("could not find inheritance-map file for memory dump: " + mainRecord.getDumpInfo().getDumpId());

				return null;
			}

			FileReference tmpReference = new FileReference(1);

			inheritanceMap = inheritanceMapPool.resolve(tmpReference);

			// The class-inheritance cache, if externalSerializerAvailable() registered one, is
			// cleared once the map has been resolved.
			if (classInheritanceCache != null) {
				classInheritanceCache.clear();
			}
		}

		return inheritanceMap;
	}

	/**
	 * Callback of ExternalSerializerAvailableListener; pools receive this reader as a constructor
	 * argument. It registers the string pool as an INT-keyed file-cache reader, except for the
	 * inheritance-map file, which gets a ClassInheritanceCache unless the string file is readable
	 * and the main record is raw with a collector version at or below 3.5.0.2008. Nothing happens
	 * while the string pool does not exist.
	 */
	@SuppressWarnings("deprecation") public void externalSerializerAvailable(
			@SuppressWarnings("rawtypes") AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> serializers,
			FileHeader.FileSignature fileSignature, Version version) {
		if (stringPool != null) {
			File stringFile = MemoryDumpFileAccess.getStringFile(this.getDirectory());
			if (fileSignature == FileHeader.FileSignature.MemoryDump_IMap) {
				if (stringFile.canRead() && this.mainRecord.isRawStatus()
						&& this.mainRecord.getCollectorVersion().isVersionLessOrEqual(new Version(3, 5, 0, 2008))) {
					serializers.registerFileCacheReader(stringPool, SerializationCache.ReferenceType.INT);
				} else {
					this.classInheritanceCache = new ClassInheritanceCache(SerializationCache.ReferenceType.INT);
					serializers.registerCache(classInheritanceCache);
				}
			} else {
				serializers.registerFileCacheReader(stringPool, SerializationCache.ReferenceType.INT);
			}
		}
	}

	/**
	 * returns the current class-pool
	 */
	public PoolReadingInterface<MemoryDumpClassRecord> getClassPool() {
		// Null before the first initialize() and after close().
		return this.classPool;
	}

	/**
	 * returns the current object-pool
	 */
	public PoolReadingInterface<MemoryDumpObjectRecord> getObjectPool() {
		return this.objectPool;
	}

	/**
	 * Creates a pool whose only customization is the fixed caching type, registers it in readPools
	 * and returns it; readPools must already exist.
	 */
	protected <Output> PoolReadingInterface<Output> createUncachedReadPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, Class<Output> outputClass, File outputFile,
			FileHeader.FileSignature fileSignature, final AbstractRandomAccessByteBufferManager.BufferCachingType bufferCachingType)
			throws java.lang.IllegalArgumentException, java.lang.IllegalStateException {
		PoolFileReader<Output> pool = new PoolFileReader<Output>(serializationFactory, outputClass, outputClass, outputFile, fileSignature, this, false,
				SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)) {
			@Override
			protected AbstractRandomAccessByteBufferManager.BufferCachingType getRandomAccessBufferCachingType() {
				return bufferCachingType;
			}
		};
		this.readPools.add(pool);
		return pool;
	}

	/**
	 * ID-list pool whose mapped read manager uses the given block size and numBuffereditems * 2
	 * buffers, whichever manager overload the pool calls.
	 */
	protected <Output> IDListPoolFileReader createIDListReadPool(
			CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory, Class<Output> outputClass, File outputFile,
			FileHeader.FileSignature fileSignature, final int blocksize, final int numBuffereditems) throws java.lang.IllegalArgumentException, java.lang.IllegalStateException {
		IDListPoolFileReader pool = new IDListPoolFileReader(serializationFactory, Void.class, Void.class, outputFile, fileSignature, this,
				SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)) {
			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats stats) throws IOException {
				return new MemoryMappedBufferManager(fileChannel, blocksize, MemoryMappedBufferManager.BufferMode.read, 1, numBuffereditems * 2, false, stats);
			}

			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(AbstractRandomAccessByteBufferManager.BufferCachingType requestedType,
					SessionReadingStats stats) throws IOException {
				return new MemoryMappedBufferManager(fileChannel, blocksize, MemoryMappedBufferManager.BufferMode.read, 1, numBuffereditems * 2, false, stats);
			}
		};
		this.readPools.add(pool);
		return pool;
	}

	/**
	 * Like createIDListReadPool() but for long values, passing 2 as the manager's fourth argument
	 * and numBuffereditems buffers without doubling.
	 */
	protected <Output> LongPoolFileReader createLongReadPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Output> outputClass, File outputFile, FileHeader.FileSignature fileSignature, final int blocksize, final int numBuffereditems)
			throws java.lang.IllegalArgumentException, java.lang.IllegalStateException {
		LongPoolFileReader pool = new LongPoolFileReader(serializationFactory, Void.class, Void.class, outputFile, fileSignature, this,
				SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)) {
			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats stats) throws IOException {
				return new MemoryMappedBufferManager(fileChannel, blocksize, MemoryMappedBufferManager.BufferMode.read, 2,
						numBuffereditems, false, stats);
			}

			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(AbstractRandomAccessByteBufferManager.BufferCachingType requestedType,
					SessionReadingStats stats) throws IOException {
				return new MemoryMappedBufferManager(fileChannel, blocksize, MemoryMappedBufferManager.BufferMode.read, 2,
						numBuffereditems, false, stats);
			}
		};
		this.readPools.add(pool);
		return pool;
	}

	/**
	 * Cached pool: the block size goes to both the reader and its mapped manager, which gets
	 * numBuffereditems buffers.
	 */
	protected <Output> PoolReadingInterface<Output> createReadPool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> serializationFactory,
			Class<Output> outputClass, File outputFile, FileHeader.FileSignature fileSignature,
			final AbstractRandomAccessByteBufferManager.BufferCachingType bufferCachingType, final int blocksize, final int numBuffereditems)
			throws java.lang.IllegalArgumentException, java.lang.IllegalStateException {
		PoolFileReader<Output> pool = new PoolFileReader<Output>(serializationFactory, outputClass, outputClass, outputFile, fileSignature, this, blocksize, 0, false,
				SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.ResourceDump)) {
			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(SessionReadingStats stats) throws IOException {
				return new MemoryMappedBufferManager(fileChannel, blocksize, MemoryMappedBufferManager.BufferMode.read, 2, numBuffereditems, false, stats);
			}

			@Override
			protected AbstractRandomAccessByteBufferManager createNewBufferManager(AbstractRandomAccessByteBufferManager.BufferCachingType requestedType,
					SessionReadingStats stats) throws IOException {
				// This overload is not expected to be reached for these pools: it fails an
				// assertion when assertions are enabled and otherwise returns null.
				assert (false);
				return null;
			}
		};

		this.readPools.add(pool);
		return pool;
	}

	/**
	 * Keeps classCache consistent with a write: the current record is loaded from cache or file
	 * and only the fields named by the fixup type are copied onto it before it is cached again.
	 * AllButClassName caches the written record itself, a ReferenceList fixup is ignored with a
	 * warning, and an unknown type throws.
	 */
	@Override
	public void notifyClassRecordUpdate(MemoryDumpClassRecord writeRecord) throws IOException {
		if (!useHighLevelClassCache) {
			return;
		} else if (writeRecord == null) {
			return;
		} else if (classCache == null) {
			return;
		}

		FileReference fileReference = new FileReference(writeRecord.getClassID());
		MemoryDumpClassRecord currentCacheRecord = loadClassRecord(writeRecord.getClassID(), fileReference);

		switch (writeRecord.fixupType) {
		case SizesAndFlags:
			currentCacheRecord.setFlags(writeRecord.getFlags());
			currentCacheRecord.setGCSize(writeRecord.getGCSize());
			break;

		case GCSize:
			currentCacheRecord.setGCSize(writeRecord.getGCSize());
			break;

		case SumGCSize:
			currentCacheRecord.setSumGCSizeInstances(writeRecord.getSumGCSizeInstances());
			break;

		case Dominators:
			currentCacheRecord.setDominatorID(writeRecord.getDominatorID());
			currentCacheRecord.setStartDominatedIDs(writeRecord.getStartDominatedIDsLowInt(), writeRecord.getStartDominatedIDsHighByte());
			break;

		case ReferenceList:
			logger.warning("reference fixup in reader, ignored");
			break;

		case AllButClassName:
			// Returns right away so the written record, not the loaded one, stays in the cache.
			classCache.put(writeRecord.getClassID(), writeRecord);
			return;

		default:
			throw new IllegalArgumentException("invalid fixup-type: " + writeRecord.fixupType);
		}
		classCache.put(writeRecord.getClassID(), currentCacheRecord);
	}

	/**
	 * Applies an object fixup to the high-level cache only: current values are resolved, patched
	 * by fixup type and written back to the object's cache slot. Nothing is stored for selective
	 * dumps, and once the slot is taken by another object the next read comes from the file again.
	 */
	@Override
	public void notifyObjectRecordUpdate(MemoryDumpObjectRecord writeRecord) throws IOException {
		if (!useHighLevelObjectCache) {
			return;
		} else if (writeRecord == null) {
			return;
		}

		FileReference fileReference = new FileReference(writeRecord.getObjectID());
		MemoryDumpObjectRecord resultRecord = null;

		if (isSelectiveDump) {
			resultRecord = new MemoryDumpWeakRefRecord();
		} else {
			resultRecord = new MemoryDumpObjectRecord();
		}

		resultRecord = resolveObjectRecord(writeRecord.getObjectID(), fileReference, resultRecord);

		switch (writeRecord.fixupType) {
		case SizesAndFlags:
			resultRecord.setGCSize(writeRecord.getGCSize());
			resultRecord.setFlags(writeRecord.getFlags());
			break;

		case GCSize:
			resultRecord.setGCSize(writeRecord.getGCSize());
			break;

		case SumGCSize:
		// Class-only fixups have no object counterpart and are ignored with a warning.
		case AllButClassName:
			logger.warning("sum-instances fixup for object record, ignored");
			break;

		case Dominators:
			resultRecord.setDominatorID(writeRecord.getDominatorID());
			resultRecord.setStartDominatedIDs(writeRecord.getStartDominatedIDsLowInt(), writeRecord.getStartDominatedIDsHighByte());
			break;

		case ReferenceList:
			logger.warning("reference fixup in reader, ignored");
			break;

		default:
			throw new IllegalArgumentException("invalid fixup-type: " + writeRecord.fixupType);
		}

		this.putObjectRecordIntoCache(writeRecord.getObjectID(), resultRecord.getDumpObjectInfo());
	}

	/**
	 * Changes how getRefereesIDs, getReferrerIDs and getDominatedIDs by id find start indexes and
	 * enables the DFS and dominator file methods; null switches back to reading the records.
	 */
	@Override
	public void setExternalReferenceStartIndexProvider(MemoryDumpExternalStartIndexProvider provider) {
		externalStartIndexProvider = provider;
	}

	/**
	 * converts a negative logical 4-byte pointer into the low int of the
	 * physical 5-byte file position, non-negative values are returned unchanged
	 */
	public static int convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(int logicalPointer) {
		if (logicalPointer >= 0) {
			return logicalPointer;
		}
		// A logical pointer -n addresses byte offset (n - 1) * 4, computed in long to avoid int
		// overflow: -3 gives |(-3 + 1) * 4| = 8, and the negated low int of 8 is returned so the
		// result keeps the list sign; -1 maps to offset 0.
		return 0 - MemoryDumpWriter31.getLowIntOfFileReference(Math.abs((logicalPointer + 1L) * 4L));
	}

	/**
	 * converts a negative logical 4-byte pointer into the high byte of the
	 * physical 5-byte file position, non-negative values give 0
	 */
	public static byte convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(int logicalPointer) {
		if (logicalPointer >= 0) {
			return 0;
		}
		// Same offset as above; only its high byte is returned.
		return MemoryDumpWriter31.getHighByteOfFileReference(Math.abs((logicalPointer + 1L) * 4L));
	}

	/**
	 * Chooses the iterator for a start value: 0 the shared empty iterator, positive a single entry
	 * carrying the given kind and field index, negative a list read in the 3.5 format or, for
	 * older dumps, the 3.1 format, which ignores the high byte and the filter; the filter reaches
	 * only the 3.5 list iterator.
	 */
	private NonResolvingReferenceIterator createReferenceIterator(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte, byte singleRefKind,
			short singleRefFieldIdx, ReferenceEntry reuseEntry, MemoryDumpReferenceKindFilter filter) throws IOException {
		this.initialize();

		if (startIndexLowInt == 0) {
			return emptyReferenceIterator;
		} else if (startIndexLowInt > 0) {
			return new NonResolvingSingleReferenceIterator(startIndexLowInt, singleRefKind, singleRefFieldIdx);
		} else if (this.isVersion35OrLater) {
			return new NonResolvingReference35Iterator(reader, startIndexLowInt, startIndexHighByte, singleRefKind, singleRefFieldIdx, reuseEntry, filter);
		} else {
			return new NonResolvingReference31Iterator(reader, startIndexLowInt, reuseEntry);
		}
	}

	/**
	 * Reference iterators that reInit() can repoint at another list, so callers can reuse one
	 * instance and its ReferenceEntry.
	 */
	private interface NonResolvingReferenceIterator extends java.lang.Iterable<ReferenceEntry>, java.util.Iterator<ReferenceEntry> {
		public void reInit(IDListPoolFileReader refereeListPool, int startIndexLowInt, byte startIndexHighByte, byte singleRefereeKind, short singleRefereeFieldIdx,
				ReferenceEntry reuseEntry, MemoryDumpReferenceKindFilter filter) throws IOException;
	}

	/**
	 * Visits class ids 1 through classRecordCount in order; a class record that cannot be found
	 * comes back as null rather than being skipped, and IO errors are rethrown unchecked since
	 * next() cannot throw IOException.
	 */
	private class ClassesIterator implements java.lang.Iterable<MemoryDumpClassRecord>, java.util.Iterator<MemoryDumpClassRecord> {
		private FileReference tmpReference;
		private int currentClassID;

		public ClassesIterator() {
			this.tmpReference = new FileReference(1);
			this.currentClassID = 1;
		}

		@Override
		public boolean hasNext() {
			// Reads the count from the main record on each call.
			return mainRecord.getStatisticsInfo().classRecordCount >= currentClassID;
		}

		@Override
		public MemoryDumpClassRecord next() {
			MemoryDumpClassRecord result = null;

			try {
				// Post-increment: the current id is loaded and the counter moves on.
				result = loadClassRecord(this.currentClassID++, this.tmpReference);
			} catch (IOException ex) {
				throw new MemoryDumpIteratorRuntimeException("error while resolving class", ex);
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		@Override
		public Iterator<MemoryDumpClassRecord> iterator() {
			return this;
		}
	}

	/**
	 * Walks a class's own fields as a linked list in the fields file: the first record is read in
	 * the constructor and each next() reads the record at the current one's next position, 0
	 * ending the list. Names read in next() go through the server decloaker and, if unchanged, the
	 * agent decloaker.
	 */
	private class ClassFieldsIterator implements java.lang.Iterable<MemoryDumpClassFieldRecord>, java.util.Iterator<MemoryDumpClassFieldRecord> {
		MemoryDumpClassFieldRecord nextField = null;
		private MemoryDumpClassRecord classRecord = null;
		FileReference tmpReference = new FileReference(1);

		public ClassFieldsIterator(MemoryDumpClassRecord classRecord) throws IOException {
			this.classRecord = classRecord;

			// A start position of 0 means the class declares no fields, leaving the iterator
			// empty.
			if (classRecord.getFieldsStartPosition() == 0) {
				return;
			}

			tmpReference.setInt(classRecord.getFieldsStartPosition());

			nextField = fieldPool.resolve(tmpReference);
		}

		@Override
		public boolean hasNext() {
			return nextField != null;
		}

		@Override
		public MemoryDumpClassFieldRecord next() {
			MemoryDumpClassFieldRecord result = nextField;

			if (nextField.next != 0) {
				tmpReference.setInt(nextField.next);

				try {
					initialize();
					nextField = fieldPool.resolve(tmpReference);

					boolean decloaked = false;
					String fieldname = nextField.getFieldName();
					
					if (MemoryDumpReader31.this.serverDecloaker != null) {
						fieldname = serverDecloaker.decloakField(this.classRecord.getClassName(), nextField.getFieldName());
						// Same reference comparison as in decloakClassRecord().
						if (fieldname != nextField.getFieldName()) {
							decloaked = true;
						}
					}

					if (!decloaked && MemoryDumpReader31.this.agentDecloaker != null) {
						fieldname = agentDecloaker.decloakField(this.classRecord.getClassName(), nextField.getFieldName());
					}
					
					nextField.setFieldName(fieldname);
				} catch (IOException ex) {
					throw new MemoryDumpIteratorRuntimeException("exception while reading class-field", ex);
				}
			} else {
				nextField = null;
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported for fields iterator");
		}

		@Override
		public Iterator<MemoryDumpClassFieldRecord> iterator() {
			return this;
		}

	}

	/**
	 * Visits object ids in ascending order up to highestObjectID, starting at lowestObjectID for
	 * ordinary dumps and at 1 for selective ones.
	 */
	private class ObjectsIterator implements java.lang.Iterable<MemoryDumpObjectRecord>, java.util.Iterator<MemoryDumpObjectRecord> {
		private int nextObjectId;
		private FileReference reference;
		private MemoryDumpObjectRecord reuseRecord = null;

		private int skippedCount = 0;

		public ObjectsIterator(MemoryDumpObjectRecord reuseRecord) throws IOException {
			initialize();

			this.reference = new FileReference(1);
			this.nextObjectId = 1;
			this.reuseRecord = reuseRecord;

			if (isSelectiveDump == false) {
				nextObjectId = lowestObjectID;
			}
		}

		@Override
		public boolean hasNext() {
			boolean result = nextObjectId > 0 && nextObjectId <= highestObjectID;

			// The skipped-objects warning is logged on each call that returns false after skips
			// happened.
			if (!result && skippedCount > 0) {
				logger.warning("skipped " + skippedCount + " invalid objects (null or invalid ClassId)");
			}
			return result;
		}

		@Override
		public MemoryDumpObjectRecord next() {
			MemoryDumpObjectRecord result = null;
			MemoryDumpObjectRecord nextRecord = null;

			try {
				if (reuseRecord == null) {
					if (isSelectiveDump) {
						nextRecord = new MemoryDumpWeakRefRecord();
					} else {
						nextRecord = new MemoryDumpObjectRecord();
					}

					// A null record or one with class id 0 is counted as skipped and the following
					// id is read once in its place if the range allows; that record is returned as
					// read.
					result = resolveObjectRecord(this.nextObjectId++, reference, nextRecord);
					if (result == null || result.getClassID() == 0) {
						skippedCount++;
						if (hasNext()) {
							result = resolveObjectRecord(this.nextObjectId++, reference, nextRecord);
						}
					}
				} else {
					result = resolveObjectRecord(this.nextObjectId++, reference, reuseRecord);
					if (result == null || result.getClassID() == 0) {
						skippedCount++;
						if (hasNext()) {
							result = resolveObjectRecord(this.nextObjectId++, reference, reuseRecord);
						}
					}
				}
			} catch (IOException ex) {
				// nextObjectId was already advanced, so subtracting 1 names the id that failed.
				throw new MemoryDumpIteratorRuntimeException("resolve error while iterating over objects at object " + (this.nextObjectId - 1), ex);
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		@Override
		public Iterator<MemoryDumpObjectRecord> iterator() {
			return this;
		}
	}

	/**
	 * Walks the instance list of one class. The class record's start is 0 for no instances, a
	 * positive object id for exactly one, or a negative list position; the list is read downwards
	 * in 4-byte steps, and a negative entry jumps to the list's continuation elsewhere in the
	 * file.
	 */
	private class InstanceIterator implements java.lang.Iterable<MemoryDumpObjectRecord>, java.util.Iterator<MemoryDumpObjectRecord> {
		FileReference tmpRef = new FileReference(0);
		MemoryDumpObjectRecord reuseRecord;

		int nextID = 0;
		int instanceListIndex = 0;
		byte instanceListHighByte = 0;

		public InstanceIterator(int classID, MemoryDumpObjectRecord reuseRecord) throws IOException {
			tmpRef.setInt(classID);
			this.reuseRecord = reuseRecord;

			initialize();

			MemoryDumpClassRecord classRecord = loadClassRecord(classID, tmpRef);

			if (classRecord == null) {
				throw new IOException("class record not found:" + classID);
			}

			int startInstancesLowInt = classRecord.getStartInstancesLowInt();
			byte startInstancesHighByte = classRecord.getStartInstancesHighByte();

			if (startInstancesLowInt == 0 && startInstancesHighByte == 0) {
				// no instances, this is a valid result
				return;
			}

			if (startInstancesLowInt > 0) {
				// just single element
				this.nextID = startInstancesLowInt;
			} else {
				long instanceListPos = 0;
				// 4-byte-pointer dumps store a logical pointer that is converted to a byte
				// position; newer dumps combine the absolute low int with the stored high byte.
				if (use4BytePointers.get()) {
					instanceListPos = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(startInstancesLowInt)),
							(byte) 0);
				} else {
					instanceListPos = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(startInstancesLowInt), startInstancesHighByte);
				}

				tmpRef.setLong(instanceListPos);

				this.nextID = instanceListPool.resolveInt(tmpRef);

				// The next entry sits 4 bytes below the one just read; its position is kept in two
				// fields because tmpRef is overwritten when the object record is resolved.
				instanceListPos = instanceListPos - 4;
				this.instanceListIndex = MemoryDumpWriter31.getLowIntOfFileReference(instanceListPos);
				this.instanceListHighByte = MemoryDumpWriter31.getHighByteOfFileReference(instanceListPos);
			}
		}

		@Override
		public boolean hasNext() {
			return nextID != 0;
		}

		@Override
		public MemoryDumpObjectRecord next() {
			MemoryDumpObjectRecord result = null;

			if (nextID == 0) {
				// Reading past the end is logged and returns null instead of throwing.
				logger.log(Level.SEVERE, "read beyond end of instances");
				return null;
			}

			try {
				MemoryDumpObjectRecord nextRecord = null;

				if (reuseRecord == null) {
					if (isSelectiveDump) {
						nextRecord = new MemoryDumpWeakRefRecord();
					} else {
						nextRecord = new MemoryDumpObjectRecord();
					}

					// resolveObjectRecord() overwrites tmpRef with the object's pool position,
					// which is why the list position is rebuilt from instanceListIndex below.
					result = resolveObjectRecord(this.nextID, tmpRef, nextRecord);
				} else {
					result = resolveObjectRecord(this.nextID, tmpRef, reuseRecord);
				}

				// read next object-record-id
				MemoryDumpReader31.this.initialize();
				// A saved position of 0 marks that the last entry has been consumed.
				if (this.instanceListIndex == 0 && this.instanceListHighByte == 0) {
					this.nextID = 0;
				} else {
					long instanceListPos = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(this.instanceListIndex, this.instanceListHighByte);
					tmpRef.setLong(instanceListPos);
					this.nextID = instanceListPool.resolveInt(tmpRef);
					if (MemoryDumpReader31.this.use4BytePointers.get()) {
						if (nextID == 0) {
							// do nothing, the list is finished now
						} else if (this.nextID > 0) {
							// A positive entry is an object id; the entry after it lies 4 bytes
							// lower.
							instanceListPos = instanceListPos - 4;
							this.instanceListIndex = MemoryDumpWriter31.getLowIntOfFileReference(instanceListPos);
							this.instanceListHighByte = MemoryDumpWriter31.getHighByteOfFileReference(instanceListPos);
						} else {
							// we have a ReferenceList
							long referenceListPosition = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(
									Math.abs(MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(this.nextID)),
									MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(this.nextID));
							// A negative entry is a logical pointer to the continuation; the id
							// stored there is read and the walk goes on 4 bytes below it.
							tmpRef.setLong(referenceListPosition);
							this.nextID = instanceListPool.resolveInt(tmpRef);

							instanceListPos = referenceListPosition - 4;
							this.instanceListIndex = MemoryDumpWriter31.getLowIntOfFileReference(instanceListPos);
							this.instanceListHighByte = MemoryDumpWriter31.getHighByteOfFileReference(instanceListPos);
						}
					} else {
						instanceListPos = instanceListPos - 4;

						tmpRef.setLong(instanceListPos);
						// In this format each step also reads the int below the current entry,
						// which supplies the high byte when the current entry is a jump.
						int tmp = instanceListPool.resolveInt(tmpRef);

						if (this.nextID == 0 && tmp == 0) {
							// do nothing, the list is finished now
						} else if (this.nextID > 0) {
							// just get the position of the objectRefernce for the next iteration
							this.instanceListIndex = MemoryDumpWriter31.getLowIntOfFileReference(tmpRef.asLong());
							this.instanceListHighByte = MemoryDumpWriter31.getHighByteOfFileReference(tmpRef.asLong());
						} else {
							// we have a ReferenceList
							long referenceListPosition = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(Math.abs(this.nextID)), (byte) tmp);
							// Jump: the absolute low int of the negative id and the low byte of
							// the int below it form the continuation position; the id there is
							// read and the walk goes on below it.
							tmpRef.setLong(referenceListPosition);
							this.nextID = instanceListPool.resolveInt(tmpRef);

							instanceListPos = referenceListPosition - 4;

							this.instanceListIndex = MemoryDumpWriter31.getLowIntOfFileReference(instanceListPos);
							this.instanceListHighByte = MemoryDumpWriter31.getHighByteOfFileReference(instanceListPos);
						}
					}
				}
			} catch (IOException ex) {
				throw new MemoryDumpIteratorRuntimeException("error resolving next entry while iterating over list", ex);
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		@Override
		public Iterator<MemoryDumpObjectRecord> iterator() {
			return this;
		}
	}

	/**
	 * Turns ids from a non-resolving reference iterator into full class or object records, setting
	 * each record's reference kind and, when requested, the field name.
	 */
	private class ReferenceIterator implements java.lang.Iterable<MemoryDumpBaseRecord>, java.util.Iterator<MemoryDumpBaseRecord> {
		private NonResolvingReferenceIterator referenceIterator = null;
		private MemoryDumpObjectRecord reuseRecord = null;
		private FileReference tmpRef = new FileReference(1);
		private boolean resolveFieldName = false;
		private MemoryDumpBaseRecord baseRecord = null;
		boolean isReferee = false;

		public ReferenceIterator(int objectID, boolean isReferee, MemoryDumpReferenceKindFilter filter, boolean resolveFieldName) throws IOException {
			this(objectID, isReferee, null, filter, resolveFieldName);
		}

		public ReferenceIterator(MemoryDumpBaseRecord record, boolean isReferee, MemoryDumpObjectRecord reuseRecord, MemoryDumpReferenceKindFilter filter,
				boolean resolveFieldName) throws IOException {
			init(record, isReferee, reuseRecord, filter, resolveFieldName);
		}

		public ReferenceIterator(int objectID, boolean isReferee, MemoryDumpObjectRecord reuseRecord, MemoryDumpReferenceKindFilter filter, boolean resolveFieldName)
				throws IOException {
			// The record is loaded first because its start fields select the list.
			init(getClassOrObjectRecord(objectID), isReferee, reuseRecord, filter, resolveFieldName);
		}

		void init(MemoryDumpBaseRecord record, boolean isReferee, MemoryDumpObjectRecord reuseRecord, MemoryDumpReferenceKindFilter filter, boolean resolveFieldName)
				throws IOException {
			this.resolveFieldName = resolveFieldName;
			this.baseRecord = record;
			this.isReferee = isReferee;

			IDListPoolFileReader poolReader = null;
			int startIndexLowInt = 0;
			byte startIndexHighByte = 0;
			byte singleRefereeKind = 0;
			short singleRefereeFieldIdx = 0;

			if (isReferee) {
				poolReader = refereeListPool;
				startIndexLowInt = record.getStartRefereesLowInt();
				startIndexHighByte = record.getStartRefereesHighByte();
				singleRefereeKind = record.getSingleRefereeKind();
				singleRefereeFieldIdx = record.getSingleRefereeFieldIdx();
			} else {
				poolReader = referrerListPool;
				startIndexLowInt = record.getStartReferrersLowInt();
				startIndexHighByte = record.getStartReferrersHighByte();
				singleRefereeKind = record.getSingleReferrerKind();
				singleRefereeFieldIdx = record.getSingleReferrerFieldIdx();
			}

			// A new ReferenceEntry is handed to the inner iterator, which fills it in place on
			// each next().
			this.referenceIterator = createReferenceIterator(poolReader, startIndexLowInt, startIndexHighByte, singleRefereeKind, singleRefereeFieldIdx,
					new ReferenceEntry(), filter);
		}

		public void reInit(MemoryDumpBaseRecord record, boolean isReferee, MemoryDumpObjectRecord reuseRecord, MemoryDumpReferenceKindFilter filter) throws IOException {
			this.reuseRecord = reuseRecord;
			this.isReferee = isReferee;
			this.baseRecord = record;

			if (isReferee) {
				referenceIterator.reInit(refereeListPool, record.getStartRefereesLowInt(), record.getStartRefereesHighByte(), record.getSingleRefereeKind(),
						record.getSingleRefereeFieldIdx(), new ReferenceEntry(), filter);
			} else {
				referenceIterator.reInit(referrerListPool, record.getStartReferrersLowInt(), record.getStartReferrersHighByte(), record.getSingleReferrerKind(),
						record.getSingleReferrerFieldIdx(), new ReferenceEntry(), filter);
			}
		}

		@Override
		public boolean hasNext() {
			return referenceIterator.hasNext();
		}

		@Override
		public MemoryDumpBaseRecord next() {
			MemoryDumpBaseRecord nextRecord = null;

			if (!hasNext()) {
				logger.severe("read beyond end in ReferenceIterator!");
				return null;
			}

			ReferenceEntry nextEntry = referenceIterator.next();

			tmpRef.setInt(nextEntry.id);

			try {
				if (reuseRecord == null) {
					nextRecord = getClassOrObjectRecord(nextEntry.id, tmpRef, new MemoryDumpObjectRecord());
				} else {
					nextRecord = getClassOrObjectRecord(nextEntry.id, tmpRef, reuseRecord);
				}

				nextRecord.getDumpRecordInfo().setReferenceKind(nextEntry.refKind);

				if (this.resolveFieldName) {
					MemoryDumpClassFieldRecord fieldRecord = null;

					if (isReferee) {
						// For referees the field belongs to the base record, which holds the
						// reference; for referrers it belongs to the referrer being returned.
						fieldRecord = resolveField(this.baseRecord, nextEntry.refFieldIdx);
					} else {
						fieldRecord = resolveField(nextRecord, nextEntry.refFieldIdx);
					}

					nextRecord.getDumpRecordInfo().setFieldName(MemoryDumpClassFieldRecord.resolveFieldName(fieldRecord, nextEntry.refFieldIdx));
				}
			} catch (IOException e) {
				throw new MemoryDumpIteratorRuntimeException("error resolving object " + tmpRef.asInt() + " while iterating over references", e);
			}

			return nextRecord;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		@Override
		public Iterator<MemoryDumpBaseRecord> iterator() {
			return this;
		}
	}

	/**
	 * Reads an id list into a 4-entry buffer where a 0 entry marks the end; the list runs
	 * downwards in 4-byte steps and a negative entry redirects to another position. Each element
	 * is returned in the same IntegerWrapper.
	 */
	private class NonResolvingIDListIterator implements java.lang.Iterable<IntegerWrapper>, java.util.Iterator<IntegerWrapper> {
		private IntegerWrapper result;
		private int[] buffer = new int[4];
		private int bufferIndex = 0;
		private int physicalLowInt = 0;
		private byte physicalHighByte = 0;
		private IDListPoolFileReader reader = null;
		private FileReference tmpReference = null;

		public NonResolvingIDListIterator(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte, IntegerWrapper result) throws IOException {
			assert startIndexHighByte >= 0;

			this.reader = reader;
			setStart(startIndexLowInt, startIndexHighByte);
			this.result = result;
		}

		public void reInit(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte, IntegerWrapper result) throws IOException {
			assert startIndexHighByte >= 0;

			this.reader = reader;
			this.bufferIndex = 0;
			setStart(startIndexLowInt, startIndexHighByte);
			this.result = result;
		}

		private void setStart(int startIndexLowInt, byte startIndexHighByte) throws IOException {
			// 0 means empty; a positive start is a single id, followed by a terminator; a negative
			// start is a list position that is read at once.
			if (startIndexLowInt == 0 && startIndexHighByte == 0) {
				buffer[0] = 0;
			} else if (startIndexLowInt > 0) {
				// single referee... easy case
				buffer[0] = startIndexLowInt;
				buffer[1] = 0;
			} else {
				physicalLowInt = Math.abs(startIndexLowInt);
				physicalHighByte = startIndexHighByte;
				fillBuffer();
			}
		}

		private void fillBuffer() throws IOException {
			bufferIndex = 0;

			initialize();

			if (tmpReference == null) {
				tmpReference = new FileReference(0);
			}

			while (bufferIndex < buffer.length) {
				// Each step reads the entry and the int 4 bytes below it: two zeros end the list,
				// a positive entry is an id, and a negative entry is a jump.
				long physicalPosition = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(physicalLowInt), physicalHighByte);
				tmpReference.setLong(physicalPosition);
				int referenceID = reader.resolveInt(tmpReference);
				tmpReference.setLong(physicalPosition - 4);
				int referenceIDPrev = reader.resolveInt(tmpReference);

				if (referenceID == 0 && referenceIDPrev == 0) {
					buffer[bufferIndex] = 0;
					bufferIndex = 0;
					return;
				} else if (referenceID > 0) {
					// single referee... easy case
					buffer[bufferIndex++] = referenceID;

					// set the position to the previous entry
					physicalPosition = physicalPosition - 4;
					physicalLowInt = MemoryDumpWriter31.getLowIntOfFileReference(physicalPosition);
					physicalHighByte = MemoryDumpWriter31.getHighByteOfFileReference(physicalPosition);
				} else {
					// In 4-byte dumps the int below the entry is a logical pointer to convert;
					// otherwise the entry's absolute value is the low int and the int below
					// supplies the high byte.
					if (use4BytePointers.get()) {
						physicalLowInt = convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(referenceIDPrev);
						physicalHighByte = convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(referenceIDPrev);
					} else {
						physicalLowInt = Math.abs(referenceID);
						physicalHighByte = (byte) referenceIDPrev;
					}

					assert physicalHighByte >= 0;
				}
			}

			bufferIndex = 0;
		}

		@Override
		public boolean hasNext() {
			return buffer[bufferIndex] != 0;
		}

		@Override
		public IntegerWrapper next() {
			if (!hasNext()) {
				logger.severe("read beyond end in ReferenceIterator!");
				return null;
			}

			result.setInt(buffer[bufferIndex]);

			bufferIndex++;

			// A full buffer with no terminator means more entries may follow, so it is refilled
			// from the saved position; a buffer that ended early already holds its 0 terminator.
			if (bufferIndex == buffer.length && buffer[bufferIndex - 1] != 0) {
				// refill the buffers
				try {
					fillBuffer();
				} catch (IOException e) {
					throw new MemoryDumpIteratorRuntimeException("exception while reading reference list", e);
				}
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		@Override
		public Iterator<IntegerWrapper> iterator() {
			return this;
		}
	}

	/**
	 * Reads reference lists of pre-3.5 dumps: plain ids downwards in 4-byte steps, a negative
	 * entry being a logical 4-byte pointer to continue at. Entries carry no kind or field, so each
	 * is returned with kind 0 and field index -1, and the filter and high byte are ignored.
	 */
	private class NonResolvingReference31Iterator implements java.lang.Iterable<ReferenceEntry>, java.util.Iterator<ReferenceEntry>, NonResolvingReferenceIterator {
		private final int bufferSize = 64;
		/**
		 * Number of usable buffer slots: 1 for an empty list, 2 for a single id and 64 for a list;
		 * reInit() restores 64 before setStart() lowers it.
		 */
		private byte bufferSizeCounter = (byte) bufferSize;
		private FileReference tmpReference = new FileReference(0);
		private ReferenceEntry result;
		private int[] buffer = new int[bufferSizeCounter];
		private int bufferIndex = 0;
		private long physicalReadIndex = 0;
		private IDListPoolFileReader reader = null;

		public NonResolvingReference31Iterator(IDListPoolFileReader reader, int startIndexLowInt, ReferenceEntry result) throws IOException {
			this.reader = reader;
			setStart(startIndexLowInt);
			this.result = result;
		}

		@Override
		public void reInit(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte, byte singleRefereeKind, short singleRefereeFieldIdx,
				ReferenceEntry result, MemoryDumpReferenceKindFilter filter) throws IOException {
			this.reader = reader;
			this.bufferIndex = 0;
			this.physicalReadIndex = 0;
			this.tmpReference.setInt(0);

			bufferSizeCounter = 64;
			setStart(startIndexLowInt);
			this.result = result;
		}

		private void setStart(int startIndexLowInt) throws IOException {
			if (startIndexLowInt == 0) {
				buffer[0] = 0;
				bufferSizeCounter = 1;
			} else if (startIndexLowInt > 0) {
				// single referee... easy case
				buffer[0] = startIndexLowInt;
				buffer[1] = 0;
				bufferSizeCounter = 2;
			} else {
				this.physicalReadIndex = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(startIndexLowInt)),
						(byte) 0);
				fillBuffer();
			}
		}

		private void fillBuffer() throws IOException {
			bufferIndex = 0;

			initialize();

			while (bufferIndex < bufferSizeCounter) {
				tmpReference.setLong(physicalReadIndex);
				int referenceID = reader.resolveInt(tmpReference);

				if (referenceID == 0) {
					buffer[bufferIndex] = 0;
					bufferIndex = 0;
					return;
				} else if (referenceID > 0) {
					buffer[bufferIndex++] = referenceID;
					physicalReadIndex -= 4;
				} else {
					physicalReadIndex = Math.abs(MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(referenceID)),
							(byte) 0));
				}
			}

			bufferIndex = 0;
		}

		@Override
		public boolean hasNext() {
			return buffer[bufferIndex] != 0;
		}

		@Override
		public ReferenceEntry next() {
			if (!hasNext()) {
				logger.severe("read beyond end in ReferenceIterator!");
				return null;
			}

			result.id = buffer[bufferIndex];
			result.refKind = 0;
			result.refFieldIdx = -1;

			bufferIndex++;

			// Only a completely used buffer triggers a refill, which continues from
			// physicalReadIndex.
			if (bufferIndex == bufferSizeCounter && buffer[bufferIndex - 1] != 0) {
				// refill the buffers
				try {
					fillBuffer();
				} catch (IOException e) {
					throw new MemoryDumpIteratorRuntimeException("exception while reading reference list", e);
				}
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		@Override
		public Iterator<ReferenceEntry> iterator() {
			return this;
		}
	}

	/**
	 * Reads typed reference lists: each entry is an id plus a word encoding kind and field index,
	 * and entries are read downwards 8 bytes at a time. Entries whose kind the filter rejects are
	 * skipped without using a buffer slot.
	 */
	private class NonResolvingReference35Iterator implements java.lang.Iterable<ReferenceEntry>, java.util.Iterator<ReferenceEntry>, NonResolvingReferenceIterator {
		private ReferenceEntry result;
		private int[] buffer = new int[4];
		private byte[] buffer_refKind = new byte[4];
		private short[] buffer_refFieldIdx = new short[4];

		private int bufferIndex = 0;
		private long physicalPosition = 0;
		private IDListPoolFileReader reader = null;
		private MemoryDumpReferenceKindFilter filter = null;
		private FileReference tmpReference = null;

		public NonResolvingReference35Iterator(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte, byte singleRefereeKind,
				short singleRefereeFieldIdx, ReferenceEntry result, MemoryDumpReferenceKindFilter filter) throws IOException {
			this.reader = reader;
			setStart(startIndexLowInt, startIndexHighByte, singleRefereeKind, singleRefereeFieldIdx, filter);
			this.result = result;
		}

		@Override
		public void reInit(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte, byte singleRefereeKind, short singleRefereeFieldIdx,
				ReferenceEntry result, MemoryDumpReferenceKindFilter filter) throws IOException {
			this.reader = reader;
			this.bufferIndex = 0;
			this.physicalPosition = 0;

			setStart(startIndexLowInt, startIndexHighByte, singleRefereeKind, singleRefereeFieldIdx, filter);
			this.result = result;
		}

		private void setStart(int startIndexLowInt, byte startIndexHighByte, byte singleRefereeKind, short singleRefereeFieldIdx, MemoryDumpReferenceKindFilter filter)
				throws IOException {
			this.filter = filter;

			if (startIndexLowInt == 0 && startIndexHighByte == 0) {
				buffer[0] = 0;
			} else if (startIndexLowInt > 0) {
				// A single reference whose kind the filter rejects makes the result empty.
				if (filter != null && !filter.accept(singleRefereeKind)) {
					// fill with null-entries
					buffer[0] = 0;
				} else {
					// single referee... easy case
					buffer[0] = startIndexLowInt;
					buffer[1] = 0;
					buffer_refKind[0] = singleRefereeKind;
					buffer_refFieldIdx[0] = singleRefereeFieldIdx;
				}
			} else {
				this.physicalPosition = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(startIndexLowInt), startIndexHighByte);
				fillBuffer();
			}
		}

		private void fillBuffer() throws IOException {
			bufferIndex = 0;

			initialize();

			while (bufferIndex < buffer.length) {
				if (tmpReference == null) {
					tmpReference = new FileReference(0);
				}

				tmpReference.setLong(physicalPosition);
				int referenceID = reader.resolveInt(tmpReference);
				tmpReference.setLong(physicalPosition - 4);
				int referenceIDPrev = reader.resolveInt(tmpReference);

				if (referenceID == 0 && referenceIDPrev == 0) {
					buffer[bufferIndex] = 0;
					bufferIndex = 0;
					return;
				} else if (referenceID > 0) {
					byte refKind = 0;
					short refIdx = 0;

					final int refKindRaw;

					// With 4-byte pointers the kind word lies 4 bytes above the id; otherwise it
					// is the int 4 bytes below, already read as referenceIDPrev.
					if (MemoryDumpReader31.this.use4BytePointers.get()) {
						tmpReference.setLong(physicalPosition + 4);
						refKindRaw = reader.resolveInt(tmpReference);
					} else {
						refKindRaw = referenceIDPrev;
					}

					// getReferenceKind and getReferenceIdx split the raw word into kind and field
					// index.
					refKind = MemoryDumpWriter31.getReferenceKind(refKindRaw);

					// we set the buffer entries only if there is no filter
					// present, or the entry matches the filtercriteria
					if (filter == null || filter.accept(refKind)) {
						refIdx = MemoryDumpWriter31.getReferenceIdx(refKindRaw);
						buffer[bufferIndex] = referenceID;
						buffer_refKind[bufferIndex] = refKind;
						buffer_refFieldIdx[bufferIndex] = refIdx;

						bufferIndex++;
					}

					// always skip the refkFieldIndex
					physicalPosition = physicalPosition - 4 - 4;
				} else {
					if (MemoryDumpReader31.this.use4BytePointers.get()) {
						// A 4-byte jump entry -n continues at byte (n + 1) * 4, so -3 continues at
						// 16; in the other format the low byte of the int below supplies the high
						// byte.
						physicalPosition = (Math.abs(Math.abs(referenceID)) + 1L) * 4L;
					} else {
						byte highByte = (byte) referenceIDPrev;
						assert highByte >= 0;
						physicalPosition = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(referenceID), highByte);
					}
				}
			}

			bufferIndex = 0;
		}

		@Override
		public boolean hasNext() {
			return buffer[bufferIndex] != 0;
		}

		@Override
		public ReferenceEntry next() {
			if (!hasNext()) {
				logger.severe("read beyond end in ReferenceIterator!");
				return null;
			}

			result.id = buffer[bufferIndex];
			result.refKind = buffer_refKind[bufferIndex];
			result.refFieldIdx = buffer_refFieldIdx[bufferIndex];
			bufferIndex++;

			if (bufferIndex == buffer.length && buffer[bufferIndex - 1] != 0) {
				// refill the buffers
				try {
					fillBuffer();
				} catch (IOException e) {
					throw new MemoryDumpIteratorRuntimeException("exception while reading reference list", e);
				}
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		@Override
		public Iterator<ReferenceEntry> iterator() {
			return this;
		}
	}

	/**
	 * Reads id lists of the DFS-referee and dominator-referrer files in the same layout as
	 * NonResolvingIDListIterator's 5-byte format. Only the id of the result entry is set; kind and
	 * field index keep whatever the entry already held.
	 */
	private class NonResolvingReference35IteratorForDfsOrDominatorReferenceFile implements java.lang.Iterable<ReferenceEntry>, java.util.Iterator<ReferenceEntry> {
		private ReferenceEntry result;
		private int[] buffer = new int[4];
		private int bufferIndex = 0;
		private long physicalPosition = 0;
		private IDListPoolFileReader reader = null;

		public NonResolvingReference35IteratorForDfsOrDominatorReferenceFile(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte,
				ReferenceEntry result) throws IOException {
			this.reader = reader;
			setStart(startIndexLowInt, startIndexHighByte);
			this.result = result;
		}

		public void reInit(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte, ReferenceEntry result) throws IOException {
			this.reader = reader;
			this.bufferIndex = 0;
			this.physicalPosition = 0;

			// The shared dfsReference is cleared here; fillBuffer() sets it before each read
			// anyway.
			MemoryDumpReader31.this.dfsReference.setInt(0);

			setStart(startIndexLowInt, startIndexHighByte);
			this.result = result;
		}

		private void setStart(int startIndexLowInt, byte startIndexHighByte) throws IOException {
			if (startIndexLowInt == 0 && startIndexHighByte == 0) {
				buffer[0] = 0;
			} else if (startIndexLowInt > 0) {
				// single referee... easy case
				buffer[0] = startIndexLowInt;
				buffer[1] = 0;
			} else {
				this.physicalPosition = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(startIndexLowInt), startIndexHighByte);
				fillBuffer();
			}
		}

		private void fillBuffer() throws IOException {
			bufferIndex = 0;

			initialize();

			while (bufferIndex < buffer.length) {
				MemoryDumpReader31.this.dfsReference.setLong(physicalPosition);
				int referenceID = reader.resolveInt(MemoryDumpReader31.this.dfsReference);

				MemoryDumpReader31.this.dfsReference.setLong(physicalPosition - 4);
				int referenceIDPrev = reader.resolveInt(MemoryDumpReader31.this.dfsReference);

				if (referenceID == 0 && referenceIDPrev == 0) {
					buffer[bufferIndex] = 0;
					bufferIndex = 0;
					return;
				} else if (referenceID > 0) {
					buffer[bufferIndex++] = referenceID;
					physicalPosition = physicalPosition - 4;
				} else {
					byte highByte = (byte) referenceIDPrev;
					assert highByte >= 0;
					physicalPosition = MemoryDumpWriter31.combineLowIntAndHighByteOfFileReference(Math.abs(referenceID), highByte);
				}
			}

			bufferIndex = 0;
		}

		@Override
		public boolean hasNext() {
			return buffer[bufferIndex] != 0;
		}

		@Override
		public ReferenceEntry next() {
			if (!hasNext()) {
				logger.severe("read beyond end in ReferenceIterator!");
				return null;
			}

			result.id = buffer[bufferIndex];
			bufferIndex++;

			if (bufferIndex == buffer.length && buffer[bufferIndex - 1] != 0) {
				// refill the buffers
				try {
					fillBuffer();
				} catch (IOException e) {
					throw new MemoryDumpIteratorRuntimeException("exception while reading reference list", e);
				}
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing of data is not supported by the MemoryDumpReader");
		}

		@Override
		public Iterator<ReferenceEntry> iterator() {
			return this;
		}
	}

	/**
	 * Follows the chain of value records of one object: the values index gives the first record's
	 * position and each record's next position leads on, 0 ending the chain. With names requested,
	 * string values are named "stringValue" and other values get the name of the field their index
	 * resolves to.
	 */
	private class FieldValuesIterator implements java.lang.Iterable<MemoryDumpFieldValueRecord>, java.util.Iterator<MemoryDumpFieldValueRecord> {
		private int objectId = 0;
		private boolean includeName = false;
		private MemoryDumpBaseRecord dumpRecord = null;
		private MemoryDumpFieldValueRecord nextRecord = null;
		private FileReference tmpRef = new FileReference(1);

		public FieldValuesIterator(int objectId, boolean withFieldName) throws IOException {
			load(objectId, withFieldName);
		}

		private void load(int objectId, boolean withFieldName) throws IOException {
			this.includeName = withFieldName;
			this.objectId = objectId;

			if (withFieldName) {
				this.dumpRecord = MemoryDumpReader31.this.getClassOrObjectRecord(objectId);
			}

			tmpRef.setInt(objectId);
			// The values index is keyed by the object id itself, without the lowestObjectID offset
			// used for object records.
			Long valuesIndex = valuesIndexPool.resolve(tmpRef);

			// No index or an index of 0 means the object has no stored values.
			if (valuesIndex == null || valuesIndex == 0) {
				return;
			}

			tmpRef.setLong(valuesIndex);

			initialize();

			nextRecord = fieldValuePool.resolve(tmpRef);
			nextRecord.setObjId(objectId);

			if (withFieldName && dumpRecord != null) {
				// type 9 marks a string value
				if (nextRecord.getType() == MemoryDumpFieldValueRecord.TYPE_STRING) {
					nextRecord.setFieldName("stringValue");
				} else {
					MemoryDumpClassFieldRecord fieldRecord = MemoryDumpReader31.this.resolveField(dumpRecord, nextRecord.getFieldIdx());
					if (fieldRecord != null) {
						nextRecord.setFieldName(fieldRecord.getFieldName());
					}
				}
			}
		}

		@Override
		public boolean hasNext() {
			return nextRecord != null;
		}

		@Override
		public MemoryDumpFieldValueRecord next() {
			// The following record is read before the current one is returned, so hasNext() only
			// checks for null.
			long next = nextRecord.getNext();
			MemoryDumpFieldValueRecord result = nextRecord;

			if (next == 0) {
				nextRecord = null;
				return result;
			}

			try {
				tmpRef.setLong(next);
				initialize();

				nextRecord = fieldValuePool.resolve(tmpRef);
				nextRecord.setObjId(objectId);

				if (includeName && dumpRecord != null) {
					if (nextRecord.getType() == MemoryDumpFieldValueRecord.TYPE_STRING) {
						nextRecord.setFieldName("stringValue");
					} else {
						MemoryDumpClassFieldRecord fieldRecord = MemoryDumpReader31.this.resolveField(dumpRecord, nextRecord.getFieldIdx());
						if (fieldRecord != null) {
							nextRecord.setFieldName(fieldRecord.getFieldName());
						}
					}
				}
			} catch (IOException e) {
				throw new MemoryDumpIteratorRuntimeException("exception while iterating over field-values", e);
			}

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported for FieldValuesIterator");
		}

		@Override
		public Iterator<MemoryDumpFieldValueRecord> iterator() {
			return this;
		}

	}

	/**
	 * Prefetches the next root whose kind passes the filter, so hasNext() only checks the
	 * prefetched record; next() at the end returns null.
	 */
	private class RootsIterator implements java.lang.Iterable<MemoryDumpRootReferenceRecord>, java.util.Iterator<MemoryDumpRootReferenceRecord> {
		private MemoryDumpReferenceKindFilter filter = null;
		private MemoryDumpRootReferenceRecord nextRecord = null;
		private Iterator<MemoryDumpRootReferenceRecord> innerIterator = null;

		public RootsIterator(MemoryDumpReferenceKindFilter filter) throws IOException {
			initialize();

			this.filter = filter;
			Iterable<MemoryDumpRootReferenceRecord> records = rootsPool.resolveAll();
			this.innerIterator = records.iterator();

			prepareNext();
		}

		private void prepareNext() {
			this.nextRecord = null;

			while (innerIterator.hasNext() && nextRecord == null) {
				MemoryDumpRootReferenceRecord record = innerIterator.next();

				if (this.filter == null) {
					nextRecord = record;
				} else {
					byte kind = record.getRootKind();
					if (filter.accept(kind)) {
						nextRecord = record;
					}
				}
			}
		}

		@Override
		public boolean hasNext() {
			return nextRecord != null;
		}

		@Override
		public MemoryDumpRootReferenceRecord next() {
			MemoryDumpRootReferenceRecord result = nextRecord;

			prepareNext();

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported for roots-iterator");
		}

		@Override
		public Iterator<MemoryDumpRootReferenceRecord> iterator() {
			return this;
		}
	}

	/**
	 * Wraps RootsIterator and creates a new ReferenceEntry per root, with the object id and the
	 * root kind as reference kind; the field index keeps its default.
	 */
	private class RootsAsReferenceEntryIterator implements java.lang.Iterable<ReferenceEntry>, java.util.Iterator<ReferenceEntry> {
		private RootsIterator innerIterator = null;

		public RootsAsReferenceEntryIterator(MemoryDumpReferenceKindFilter filter) throws IOException {
			this.innerIterator = new RootsIterator(filter);
		}

		@Override
		public boolean hasNext() {
			return this.innerIterator.hasNext();
		}

		@Override
		public ReferenceEntry next() {
			MemoryDumpRootReferenceRecord record = this.innerIterator.next();
			ReferenceEntry result = new ReferenceEntry();
			result.id = record.getObjectID();
			result.refKind = record.getRootKind();
			return result;
		}

		@Override
		public void remove() {
			this.innerIterator.remove();
		}

		@Override
		public Iterator<ReferenceEntry> iterator() {
			return this;
		}
	}

	/**
	 * Walks the superclass chain through the inheritance map, translating names both ways because
	 * the map uses stored names and getClassByName() accepts them. It ends when a class is absent
	 * from the map, has no superclass, or the superclass has no record.
	 */
	private class ClassHierachyIterator implements java.lang.Iterable<MemoryDumpClassRecord>, java.util.Iterator<MemoryDumpClassRecord> {
		private MemoryDumpClassRecord start = null;
		private MemoryDumpClassRecord nextClass = null;
		private InheritanceMap inheritanceMap = null;

		public ClassHierachyIterator(MemoryDumpClassRecord classRecord, boolean includeYourselfInList) throws IOException {
			init(classRecord, includeYourselfInList);
		}

		public ClassHierachyIterator(int classID, boolean includeYourselfInList) throws IOException {
			init(MemoryDumpReader31.this.getClassRecord(classID), includeYourselfInList);
		}

		private void init(MemoryDumpClassRecord classRecord, boolean includeYourselfInList) throws IOException {
			this.start = classRecord;
			this.inheritanceMap = getInheritanceMap();

			if (includeYourselfInList) {
				this.nextClass = classRecord;
			} else {
				// Without the class itself the walk starts at its superclass; with no inheritance
				// map the walk is empty.
				if (inheritanceMap != null) {
					ClassInheritance inheritance = inheritanceMap.getClassInheritance(toOriginalClassName(classRecord.getClassName()));
					if (inheritance != null && inheritance.getSuperClass() != null) {
						nextClass = getClassByName(inheritance.getSuperClass().getClassName());
					}
				}
			}
		}

		@Override
		public boolean hasNext() {
			return nextClass != null;
		}

		@Override
		public MemoryDumpClassRecord next() {
			MemoryDumpClassRecord result = nextClass;

			try {
				ClassInheritance inheritance = this.inheritanceMap.getClassInheritance(toOriginalClassName(this.nextClass.getClassName()));

				if (inheritance == null) {
					nextClass = null;
					return result;
				} else {
					inheritance = inheritance.getSuperClass();
				}

				if (inheritance != null) {
					nextClass = getClassByName(inheritance.getClassName());
				} else {
					nextClass = null;
				}
			} catch (IOException ex) {
				throw new MemoryDumpIteratorRuntimeException("error while iterating over class-hierachy of " + this.start.getClassName(), ex);
			}

			return result;
		}

		/**
		 * remove() does nothing here, unlike the other iterators, which throw.
		 */
		@Override
		public void remove() {
		}

		@Override
		public Iterator<MemoryDumpClassRecord> iterator() {
			return this;
		}

	}

	/**
	 * Empty in every case; next() returns null instead of throwing.
	 */
	private static class NullIterator<T> implements java.lang.Iterable<T>, java.util.Iterator<T> {
		@Override
		public Iterator<T> iterator() {
			return this;
		}

		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public T next() {
			return null;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * A null record gives an empty iterator; next() after the single element throws
	 * NoSuchElementException.
	 */
	private static class SingleRecordIterator implements java.lang.Iterable<MemoryDumpBaseRecord>, java.util.Iterator<MemoryDumpBaseRecord> {
		private MemoryDumpBaseRecord record = null;
		private boolean hasRecord = false;

		public SingleRecordIterator(MemoryDumpBaseRecord record) {
			this.record = record;
			if (record != null) {
				this.hasRecord = true;
			}

		}

		@Override
		public Iterator<MemoryDumpBaseRecord> iterator() {
			return this;
		}

		@Override
		public boolean hasNext() {
			return hasRecord;
		}

		@Override
		public MemoryDumpBaseRecord next() {
			if (this.hasRecord) {
				this.hasRecord = false;
				return record;
			} else {
				throw new java.util.NoSuchElementException();
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Resolves the given ids one by one into new class or object records as the caller advances;
	 * null or empty ids give an empty iterator.
	 */
	private class PredefinedIdsIterator implements java.lang.Iterable<MemoryDumpBaseRecord>, java.util.Iterator<MemoryDumpBaseRecord> {
		private int[] ids = null;
		private boolean hasNext = false;
		private int index = 0;

		public PredefinedIdsIterator(int[] ids) {
			this.ids = ids;

			if (ids != null && ids.length > 0) {
				this.hasNext = true;
			}
		}

		@Override
		public Iterator<MemoryDumpBaseRecord> iterator() {
			return this;
		}

		@Override
		public boolean hasNext() {
			return hasNext;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public MemoryDumpBaseRecord next() {
			try {
				MemoryDumpBaseRecord result = getClassOrObjectRecord(ids[index++]);

				if (index >= ids.length) {
					hasNext = false;
				}

				return result;
			} catch (IOException ex) {
				throw new MemoryDumpIteratorRuntimeException(ex);
			}
		}
	}

	/**
	 * Pre-order depth-first walk of the dominator tree below a record, the record itself excluded:
	 * a stack holds one dominated-id iterator per level, and after a record is returned its own
	 * dominated ids are pushed so its subtree comes before its siblings.
	 */
	private class DominatorRefereesDFSIterator implements java.lang.Iterable<MemoryDumpBaseRecord>, java.util.Iterator<MemoryDumpBaseRecord> {
		private java.util.Stack<Iterator<IntegerWrapper>> stack = null;
		private MemoryDumpObjectRecord reuseRecord = null;
		private FileReference tmpReference = new FileReference(0);

		public DominatorRefereesDFSIterator(MemoryDumpBaseRecord record, MemoryDumpObjectRecord reuseRecord) throws IOException {
			this.reuseRecord = reuseRecord;
			stack = new Stack<Iterator<IntegerWrapper>>();

			Iterator<IntegerWrapper> dominatedIDs = MemoryDumpReader31.this.getDominatedIDs(record.getDumpRecordInfo().getId(), new IntegerWrapper(0), null).iterator();
			stack.push(dominatedIDs);
		}

		@Override
		public boolean hasNext() {
			if (stack.isEmpty()) {
				return false;
			}

			Iterator<IntegerWrapper> top = stack.peek();

			// Exhausted levels are popped here so hasNext() reflects whether any level still has
			// ids.
			while (top != null && !top.hasNext()) {
				stack.pop();

				if (stack.isEmpty()) {
					top = null;
				} else {
					top = stack.peek();
				}
			}

			if (stack.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public MemoryDumpBaseRecord next() {
			MemoryDumpBaseRecord result = null;

			while (result == null && !stack.isEmpty()) {
				Iterator<IntegerWrapper> top = stack.peek();

				if (top.hasNext()) {
					IntegerWrapper nextId = top.next();

					try {
						tmpReference.setInt(nextId.getValue());
						// On a cache hit this is the shared reuse record, so a caller that keeps
						// records must copy them before the next call.
						result = getClassOrObjectRecord(nextId.getValue(), tmpReference, this.reuseRecord);
						// Each level gets its own wrapper and iterator, since getDominatedIDs()
						// returns its values in place.
						stack.push(getDominatedIDs(nextId.getValue(), new IntegerWrapper(0), null).iterator());
					} catch (IOException ex) {
						throw new MemoryDumpIteratorRuntimeException("exception while iterating", ex);
					}
				} else {
					stack.pop();
				}
			}

			return result;
		}

		@Override
		public Iterator<MemoryDumpBaseRecord> iterator() {
			return this;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported");
		}
	}

	/**
	 * Stateless empty iterator; reInit() ignores its arguments so a reused instance stays empty,
	 * and next() throws.
	 */
	public static class NonResolvingNullReferenceIterator implements java.lang.Iterable<ReferenceEntry>, java.util.Iterator<ReferenceEntry>, NonResolvingReferenceIterator {
		public NonResolvingNullReferenceIterator() {

		}

		@Override public void reInit(IDListPoolFileReader reader, int startIndexLowInt, byte startIndexHighByte, byte singleRefereeKind, short singleRefereeFieldIdx,
				ReferenceEntry result, MemoryDumpReferenceKindFilter filter) throws IOException {
		}

		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public ReferenceEntry next() {
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Iterator<ReferenceEntry> iterator() {
			return this;
		}
	}

	/**
	 * The iterator is itself the returned entry. returnedOnce is true while the entry is still
	 * pending: hasNext() reports it and next() clears it.
	 */
	public static class NonResolvingSingleReferenceIterator extends ReferenceEntry implements NonResolvingReferenceIterator {
		private boolean returnedOnce = true;

		public NonResolvingSingleReferenceIterator(int id, byte refKind, short refFieldIdx) {
			this.id = id;
			this.refKind = refKind;
			this.refFieldIdx = refFieldIdx;
		}

		@Override public void reInit(IDListPoolFileReader reader, int id, byte startIndexHighByte, byte refKind, short refFieldIdx, ReferenceEntry result,
				MemoryDumpReferenceKindFilter filter) throws IOException {
			this.id = id;
			this.refKind = refKind;
			this.refFieldIdx = refFieldIdx;
			this.returnedOnce = true;
		}

		@Override
		public boolean hasNext() {
			return this.returnedOnce;
		}

		@Override
		public ReferenceEntry next() {
			if (!this.returnedOnce) {
				throw new NoSuchElementException();
			}

			this.returnedOnce = false;
			return this;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Iterator<ReferenceEntry> iterator() {
			return this;
		}
	}

	/**
	 * Hands out duplicate-string records with their object ids attached, reading the id list of
	 * each record when it is reached.
	 */
	private class DuplicateStringAndIdsIterator implements java.lang.Iterable<MemoryDumpDuplicateStringRecord>, java.util.Iterator<MemoryDumpDuplicateStringRecord> {
		private java.util.Iterator<MemoryDumpDuplicateStringRecord> duplicateStringIterator = null;

		public DuplicateStringAndIdsIterator() throws IOException {
			this.duplicateStringIterator = duplicateStringPool.resolveAll().iterator();
		}

		@Override
		public boolean hasNext() {
			return this.duplicateStringIterator.hasNext();
		}

		@Override
		public MemoryDumpDuplicateStringRecord next() {
			MemoryDumpDuplicateStringRecord record = this.duplicateStringIterator.next();

			try {
				// A failed id read is rethrown unchecked because next() cannot throw IOException.
				record.setObjectIds(MemoryDumpReader31.this.getIdsOfDuplicateStringRecord(record));
			} catch (IOException ex) {
				throw new MemoryDumpIteratorRuntimeException("error while resolving ids of duplicate-string record", ex);
			}

			return record;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Iterator<MemoryDumpDuplicateStringRecord> iterator() {
			return this;
		}
	}
}

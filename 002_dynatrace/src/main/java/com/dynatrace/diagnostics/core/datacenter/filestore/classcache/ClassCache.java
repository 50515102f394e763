/*
 * Keeps class and module metadata in an on-disk cache directory and serves it through several
 * in-memory layers: MetaClass objects by key, an LRU map from class key to file offset, an LRU
 * string pool and a map of module index entries. init must run before any other call: it opens a
 * ClassCacheReader and ClassCacheWriter on the directory, upgrading an outdated cache by copying
 * it through a backup directory, then starts a writing thread and a reading thread that share the
 * reader, the writer, the PoolCache adapter and the statistics object. Lookups try memory first,
 * then the writing thread's pending items, then the offset cache and finally the file index,
 * retrying a failed file read once after flushing the writer's buffers. New classes and modules
 * are handed to the writing thread instead of being written inline. close stops both threads,
 * flushes and closes the files, and clears the directory when told the cache is corrupt.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.classcache;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitivePoolCacheAdapter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaClassIndex1;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaModuleIndex1;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaModule;
import com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.collections.WeakEntryMap;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDog;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDogNotificationType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassCache implements ClassCacheInterface {
	/**
	 * Read once, when the class is loaded, from a system property; it is false unless the property
	 * is set to "true".
	 */
	public static final boolean CLASS_CACHE_CLEANUP_DISABLED = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.classcache.disableCleanup", "false"));
	
	/**
	 * Both switches are read once at class load; debugEnabled adds size logging in the constructor
	 * and in logCacheInfo, measurePerformance turns on the lookup timing in findMetaClass and
	 * MetaClassIterable.
	 */
	static final boolean debugEnabled = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.core.DebugClassCache", "false"));
	static final boolean measurePerformance = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.core.MeasureClassCachePerformance", "false"));

	/**
	 * The upgrade in init creates this directory as a sibling of the cache directory, not inside
	 * it.
	 */
	private final static String backupDirName = "classes_backup";

	private static final Logger logger = Logger.getLogger(ClassCache.class.getName());

	private File cacheDir;
	private ClassCacheReader reader;
	private ClassCacheWriter writer;
	/**
	 * Shared statistics object, handed to both worker threads in init and refreshed by
	 * getClassCacheInfo.
	 */
	private final ClassCacheInfo info = new ClassCacheInfo(measurePerformance);
	
	// class cache sizes
	private int maxCacheEntries = 10000;

	/**
	 * Built during field initialization, so it takes the value maxCacheEntries has at that moment,
	 * 10000; the constructor's later recalculation only sizes classOffsetCache.
	 */
	private final Map<MetaClassKey, MetaClass> metaClassCache = Collections.synchronizedMap(new WeakEntryMap<MetaClassKey, MetaClass>(maxCacheEntries));
	/**
	 * Shared by every MetaClassIterable that getMetaClasses(Set) returns, so a class already
	 * resolved from file by offset is reused instead of being read again.
	 */
	private final WeakEntryMap<Long, MetaClass> metaClassByOffset = new WeakEntryMap<Long, MetaClass>(new ConcurrentHashMap<Long, MetaClass>());

	private final static float memoryFactor = 1.0f;
	/**
	 * Counter passed to LogUtil to throttle the "MetaModule not found" warning in
	 * writeMetaModuleFromCache.
	 */
	private AtomicLong throttleCounter = new AtomicLong(0);
	/**
	 * Constants for the constructor's sizing: memoryFactor percent of the max heap in MB, times
	 * entriesPerMb, clamped between minCacheSize and maxCacheSize.
	 */
	private final static int entriesPerMb = 9500;
	private final static int minCacheSize = 10000;
	private final static int maxCacheSize = 150000;
	

	/**
	 * LRU map from class key to its record offset in the class file; created in the constructor,
	 * filled through PoolCache.putMetaClassOffset and consulted before the slow index scan.
	 */
	private Map<MetaClassKey, Long> classOffsetCache;
	/**
	 * Filled by loadModuleIndex and PoolCache.putMetaModuleIndex; being present here is what
	 * isMetaModuleAvailable and addMetaModule treat as "module already stored".
	 */
	private final Map<MetaModuleKey, MetaModuleIndex1> moduleIndexCache = Collections.synchronizedMap(new HashMap<MetaModuleKey, MetaModuleIndex1>());
	private Map<Long, String> stringCache;
	private PoolCache poolCache;
	private ClassCacheWritingThread writingThread;
	private ClassCacheReadingThread readingThread;
	/**
	 * Set by close before it takes the lock, so a running scan in getMetaClasses or an open
	 * MetaClassIterator sees it and stops; each of those resets it to false when they stop.
	 */
	private volatile boolean closing;

	/**
	 * Serializes the index scan in getMetaClasses(TaskFeedbackInterface, Set) against close, so
	 * the files are not closed halfway through a scan.
	 */
	private final Object lock = new Object();
	private WatchDog watchDog;
	private long watchDogInterval;
	
	class Resolvers extends ClassCachePrimitiveResolverAdapter {
		@Override
		public MetaClassStorageItem resolveClassCacheClass(Long offset) throws IOException {
			return null;
		}

		/**
		 * Resolves strings from the LRU string pool only; null means a miss, and each call counts
		 * an access, plus a hit when found.
		 */
		@Override
		public String resolveString(Long offset) throws IOException {
			String string = stringCache.get(offset);
			info.incStringCacheAccesses();
			if (string != null) {
				info.incStringCacheHits();
			}
			return string;
		}
	}

	/**
	 * Adapter handed to the reader, writer and both threads, through which they put offsets,
	 * classes, strings and module entries into this object's maps.
	 */
	class PoolCache extends PrimitivePoolCacheAdapter {
		@Override
		public void putClass(Long offset, MetaClass mc) {
		}

		@Override
		public void putString(Long offset, String string) {
			stringCache.put(offset, string);
		}

		public Map<Long, String> getStringIndexCache() {
			return stringCache;
		}

		public Long getMetaClassOffset(MetaClassKey key) {
			return classOffsetCache.get(key);
		}

		@Override
		public void putMetaClassOffset(MetaClassKey key, Long offset) {
			classOffsetCache.put(key, offset);
		}

		@Override
		public void putMetaClass(MetaClassKey key, MetaClass mc) {
			metaClassCache.put(key, mc);
		}

		public void purgeStringCache() {
			stringCache.clear();
		}

		public void putMetaModuleIndex(MetaModuleKey key, MetaModuleIndex1 index) {
			moduleIndexCache.put(key, index);
		}

		/**
		 * Returns 0 rather than null for a module that is not indexed, so callers get a number in
		 * every case.
		 */
		public Long getMetaModuleOffset(MetaModuleKey key) {
			MetaModuleIndex1 info = moduleIndexCache.get(key);
			if (info != null) {
				return info.getOffset();
			}
			return 0L;
		}

		/**
		 * Same as getMetaModuleOffset but for the bytecode location; getModuleBytecode passes this
		 * value straight to getBytecode.
		 */
		public Long getMetaModuleByteOffset(MetaModuleKey key) {
			MetaModuleIndex1 info = moduleIndexCache.get(key);
			if (info != null) {
				return info.getBytesOffset();
			}
			return 0L;
		}
		
		public boolean hasMetaModuleIndex(MetaModuleKey key) {
			return moduleIndexCache.get(key) != null;
		}
	}

	public ClassCache(WatchDog watchDog, long watchDogInterval, File cacheDirectory) {
		this.watchDog = watchDog;
		this.watchDogInterval = watchDogInterval;
		this.cacheDir = cacheDirectory;
		// Example: a 4096 MB heap gives cacheMemory 40.96, times 9500 is 389120, clamped to
		// 150000; a 512 MB heap gives 5.12 times 9500, 48640 entries.
		final int maxMemoryMb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
		final float cacheMemory = maxMemoryMb / 100f * memoryFactor;
		maxCacheEntries = Math.max(minCacheSize, Math.min(maxCacheSize, (int) (cacheMemory * entriesPerMb)));
		int max = maxCacheEntries;
		try {
			// The system property, when it parses, replaces the computed size for the class offset
			// cache only; a bad number is logged and the computed size kept.
			String system = System.getProperty("com.dynatrace.diagnostics.core.MetaClassOffsetCacheSize");
			if (system != null) {
				max = Integer.parseInt(system);
				if (logger.isLoggable(Level.INFO)) {
					logger.info("MetaClassOffsetCacheSize set to " + max + " entries.");
				}
			}
		} catch (NumberFormatException e) {
			logger.warning("Illegal MetaClassOffsetCacheSize");
		}
		if (debugEnabled && logger.isLoggable(Level.INFO)) {
			logger.info("Logging class cache information is enabled");
		}
		if (measurePerformance && logger.isLoggable(Level.INFO)) {
			logger.info("Measuring class cache performance is enabled");
		}

		if (debugEnabled) {
			logger.info("Maximum Memory available: " + maxMemoryMb + "MB");
			logger.info("Memory used for class cache: estimated " + cacheMemory + "MB");
			logger.info("-> class index cache size: " + max);
		}
		// Wrapped in a synchronized map because the reading and writing threads fill it through
		// PoolCache while callers read it.
		classOffsetCache = Collections.synchronizedMap(Cache.<MetaClassKey, Long>newLeastRecentlyUsedCache(max));
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#init()
	 */
	@Override
	public void init() throws IOException {
		init(true);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#init(boolean)
	 */
	@Override
	public void init(boolean allowUpgrade) throws IOException {
		// An 8192-entry LRU string pool, recreated on every init so no strings from an earlier
		// cache survive.
		stringCache = Cache.newLeastRecentlyUsedCache(8 * 1024);
		stringCache = Collections.synchronizedMap(stringCache);
		poolCache = new PoolCache();
		reader = new ClassCacheReader(cacheDir, poolCache, new Resolvers());
		try {
			// The writer's constructor is where an outdated on-disk format shows up as
			// UnsupportedVersionException.
			writer = new ClassCacheWriter(cacheDir, poolCache, reader);
		} catch (UnsupportedVersionException ex) {
			if (allowUpgrade) {
				logger.info("Detected an outdated class cache version. Upgrading to current version...");
				// Any leftover backup directory from an earlier attempt is deleted first so the
				// rename below has a free target.
				File backupDir = new File(cacheDir.getParentFile(), backupDirName);
				FileTools.deleteDirectory(backupDir);
				reader.close();
				// reset some internal cache data
				this.purgeCaches();
				// move directory
				cacheDir.renameTo(backupDir);
				// now create a new empty dir
				cacheDir.mkdirs();
				// open the old cache for reading
				reader = new ClassCacheReader(backupDir, null, new Resolvers());
				// open new cache without reader, no buffered writing
				writer = new ClassCacheWriter(cacheDir, null);
				// One counter spans both loops, so buffers are flushed every 10 modules and then
				// every 100 classes counted on from the module total.
				int count = 0;
				// convert bottom up - first write all class modules
				for (MetaModuleIndex1 index : reader.getMetaModuleIndexIterator()) {
					MetaModule module = reader.resolveModule(index.getOffset(), index.getBytesOffset());
					writer.writeMetaModule(module);
					if (count % 10 == 0) {
						writer.flushBuffers();
					}
					count++;
				}
				// now resolve and write out all classes
				for (MetaClassIndex1 index : reader.getMetaClassIndexIterator()) {
					// Classes whose index marks them as .NET types are not carried over to the new
					// cache.
					if (!index.isDotNetType()) {
						MetaClass metaClass = reader.resolve(index.offset);
						// The old class's bytecode is read through getBytecode, which uses the
						// current reader, the one opened on the backup directory.
						metaClass.setByteCodeOriginal(getBytecode(metaClass.getByteCodeFileOffset()));
						writer.writeClass(metaClass, index.timestamp);
						if (count % 100 == 0) {
							writer.flushBuffers();
						}
						count++;
					}
				}
				// The upgraded cache gets a fresh metadata record: creation and last cleanup both
				// set to now and a cleanup size of 0.
				writer.updateMetadata(new ClassCacheMetadata(System.currentTimeMillis(), 0, System.currentTimeMillis()));
				writer.flushBuffers();
				writer.close();
				reader.close();
				//start 'upgraded' class cache
				purgeCaches();
				// Reopened with poolCache and Resolvers like a normal start, since the conversion
				// reader and writer above ran without the in-memory caches.
				reader = new ClassCacheReader(cacheDir, poolCache, new Resolvers());
				writer = new ClassCacheWriter(cacheDir, poolCache, reader);
				//upgrade done, cleanup old archive dir
				FileTools.deleteDirectory(backupDir);
				logger.info("Successfully upgraded existing class cache to latest version");
			} else {
				throw ex;
			}
		}
		// Both threads receive the same reader, poolCache and info; only the writing thread gets
		// the writer.
		writingThread = new ClassCacheWritingThread(watchDog, writer, reader, poolCache, info);
		writingThread.start();
		readingThread = new ClassCacheReadingThread(watchDog, reader, poolCache, info);
		readingThread.start();
		if (watchDog != null) {
			watchDog.register(writingThread, WatchDogNotificationType.EXIT23, watchDogInterval);
			watchDog.register(readingThread, WatchDogNotificationType.EXIT23, watchDogInterval);
		}
		// Cleared before the module index is loaded so iterators and scans created after a reinit
		// are not stopped by a close from the previous run.
		closing = false;
		loadModuleIndex();
	}
	
	/**
	 * Copies classes accepted by filter from another ClassCache into this one; only ClassCache
	 * sources work, anything else throws IllegalArgumentException. Classes belonging to a module
	 * are collected per module and written together with that module, the others are written one
	 * by one; ignoreClasses decides whether an unreadable entry is skipped with a warning or
	 * aborts the copy.
	 */
	public void fill(ClassCacheInterface fromInterface, Predicate<MetaClassIndex1> filter, boolean ignoreClasses) throws IOException {
		
		if(fromInterface instanceof ClassCache) {
			
			ClassCache from = (ClassCache) fromInterface;
			
			int count = 0;
			MetaModuleKey lastKey = null;
			Map<MetaClassKey, Long> metaModuleClasses = new HashMap<MetaClassKey, Long>();
			for (MetaClassIndex1 indexEntry : from.reader.getMetaClassIndexIterator()) {
				if (filter.eval(indexEntry)) {
					MetaClass metaClass;
					try {
						metaClass = from.reader.resolve(indexEntry.offset);
					} catch (SerializationException e) {
						if (ignoreClasses) {
							// skip this class
							logger.warning("error while reading class-cache entry for class offset = " + indexEntry.offset + ", ignoring this class");
							continue;
						} else {
							throw e;
						}
					}
					MetaModuleKey metaModuleKey = metaClass.getModuleKey();
					// True when the module key differs from the previous one, nulls included: null
					// then K is a change, K then null is a change, K then K or null then null is
					// not. The finished group is written before starting the next one.
					if ((lastKey != null) && !lastKey.equals(metaModuleKey) 
							|| ((metaModuleKey != null) && !metaModuleKey.equals(lastKey))) {
						if (lastKey != null) {
							writeMetaModuleFromCache(from, lastKey, metaModuleClasses);
							// A written module counts as 10 units toward the flush every 100
							// units.
							count = count + 10;
						}
						lastKey = metaModuleKey;
						metaModuleClasses.clear();
					}
					if (metaModuleKey != null) {
						// only collect index data, the classes are written with their module
						metaModuleClasses.put(indexEntry, indexEntry.timestamp);
					} else {
						// Bytecode is loaded only for the write and set back to null afterwards,
						// so a class object that had none before does not keep the bytes.
						boolean hadBytecode = (metaClass.getByteCodeOriginal() == null ? false : true);
						if (!hadBytecode) {
							//not loaded bytecode, load it now
							metaClass.setByteCodeOriginal(from.getBytecode(metaClass.getByteCodeFileOffset()));
						}
						writer.writeClass(metaClass, indexEntry.timestamp);
						if (!hadBytecode) {
							metaClass.setByteCodeOriginal(null);
						}
						count++;
					}
					if (count % 100 == 0) {
						writer.flushBuffers();
					}
				}
			}
			if (lastKey != null) {
				writeMetaModuleFromCache(from, lastKey, metaModuleClasses);
			}
			// copy meta data
			writer.updateMetadata(from.getClassCacheReader().getClassCacheMetadata());
			writer.flushBuffers();
		} else {
			throw new IllegalArgumentException("Unsupported class cache " + fromInterface.getClass());
		}
	}

	private void writeMetaModuleFromCache(ClassCache from, MetaModuleKey lastKey, Map<MetaClassKey, Long> metaModuleClasses) throws IOException {
		// Loads the module with bytecode from the source; a missing module is only logged
		// (throttled) and its collected classes are not written.
		MetaModule module = from.findMetaModule(lastKey, true);
		if (module == null) {
			LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttleCounter, "MetaModule not found: " + lastKey.toString());
		} else {
			writer.writeMetaModule(module, metaModuleClasses);
		}
	}
	
	/**
	 * Copies each module index entry from the file into moduleIndexCache, the entry serving as
	 * both key and value; any failure is rethrown as an IOException so init fails as a whole.
	 */
	private void loadModuleIndex() throws IOException {
		try {
			for (MetaModuleIndex1 index : reader.getMetaModuleIndexIterator()) {
				poolCache.putMetaModuleIndex(index, index);
			}
		} catch (Exception e) {
			throw new IOException("Unable to initialize ModuleCache!", e);
		}
	}

	/**
	 * Memory-only lookup that never touches a file; it updates the hit statistics used by
	 * getClassCacheInfo.
	 */
	public MetaClass getMetaClass(MetaClassKey key) {
		info.incClassCacheAccesses();
		MetaClass metaClass = metaClassCache.get(key);
		if (metaClass != null) {
			info.incClassCacheHits();
		}
		return metaClass;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#findMetaClass(com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassKey, com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassListener)
	 */
	@Override
	public void findMetaClass(MetaClassKey key, MetaClassListener listener) {
		// A memory hit calls the listener at once on the caller's thread; otherwise the lookup is
		// handed to the reading thread and this call returns without calling the listener, and
		// after close nothing is called.
		MetaClass metaClass = getMetaClass(key);
		if (metaClass != null) {
			listener.metaClassFound(metaClass);
			return;
		}
		if (isClosed()) {
			return;
		}
		readingThread.findClass(key, listener);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#findMetaClass(com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassKey, boolean, boolean)
	 */
	@Override
	public MetaClass findMetaClass(MetaClassKey key, boolean searchWriterThread, boolean searchIndex) throws IOException {
		info.incClassCacheAccesses();

		MetaClass metaClass = metaClassCache.get(key);
		if (metaClass != null) {
			info.incClassCacheHits();
			return metaClass;
		}

		// Classes queued but not yet written are only visible through the writing thread, so this
		// is checked before any file offset.
		if (searchWriterThread) {
			metaClass = writingThread.getMetaClass(key);
			if (metaClass != null) {
				return metaClass;
			}
		}

		if (searchIndex) {
			// After close this returns the null found so far instead of touching closed files.
			if (isClosed()) {
				return metaClass;
			}
			info.incClassIndexCacheAccesses();
			Long o = classOffsetCache.get(key);
			if (o != null) {
				info.incClassIndexCacheHits();
				try {
					metaClass = reader.resolve(o);
				} catch (IOException e) {
					logger.info("unable to resolve class \"" + key.getClassName() + "\" from class file. retry after flushing buffers.");
					flushWriter();
					metaClass = reader.resolve(o);
				}
				return metaClass;
			}

			// load index with r/o access from classcache
			long start = 0;
			if (measurePerformance) {
				start = TimeProvider.currentTimeMillis();
			}
			// Slow path: the reader searches the index for the key; null from it makes this method
			// return null.
			Long fileOffset = reader.findMetaClassOffset(key);

			if (fileOffset != null) {
				metaClass = reader.resolve(fileOffset);
			}

			if (measurePerformance) {
				long end = TimeProvider.currentTimeMillis();
				info.getClassLookupTimeFromFile().add(end - start);
			}
		}

		return metaClass;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#getMetaModuleKeyIterator()
	 */
	@Override
	public Collection<MetaModuleKey> getMetaModuleKeyIterator() {
		// Live key view of a synchronized map; under the Collections.synchronizedMap contract,
		// iterating it needs a lock on that map while other threads add modules.
		return moduleIndexCache.keySet();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#isMetaModuleAvailable(com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaModuleKey)
	 */
	@Override
	public boolean isMetaModuleAvailable(MetaModuleKey key) {
		return moduleIndexCache.containsKey(key);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#findMetaModule(com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaModuleKey, boolean)
	 */
	@Override
	public MetaModule findMetaModule(MetaModuleKey key, boolean loadBytecode) throws IOException {
		MetaModuleIndex1 index = null;
		// A module still waiting to be written is taken from the writing thread before the index
		// is consulted.
		MetaModule metaModule = writingThread.getMetaModule(key);
		if (metaModule != null) {
			return metaModule;
		}
		if (isClosed()) {
			return metaModule;
		}
		index = moduleIndexCache.get(key);

		if (index != null) {
			long bytesOffset = 0;
			// Passing 0 as the bytes offset makes the reader resolve the module without its
			// bytecode.
			if (loadBytecode) {
				bytesOffset = index.getBytesOffset();
			}
			try {
				metaModule = reader.resolveModule(index.getOffset(), bytesOffset);
			} catch (IOException e) {
				logger.info("unable to resolve module \"" + key.getName() + "\" from module file. retry after flushing buffers.");
				flushWriter();
				metaModule = reader.resolveModule(index.getOffset(), bytesOffset);
			}
			return metaModule;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#addMetaModule(com.dynatrace.diagnostics.metadata.MetaModule)
	 */
	@Override
	public void addMetaModule(MetaModule metaModule) {
		MetaModuleKey key = metaModule.getKey();
		// Modules already in the index are ignored; the check and the enqueue are separate steps,
		// so two concurrent calls can both enqueue the same new module.
		if (!moduleIndexCache.containsKey(key)) {
			// written asynchronously by the writing thread
			writingThread.writeModule(key, metaModule);
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#touchMetaClasses(java.util.Set)
	 */
	@Override
	public void touchMetaClasses(Set<MetaClassKey> keys) {
		writingThread.touchMetaClasses(keys);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#addMetaClass(com.dynatrace.diagnostics.metadata.MetaClass, boolean)
	 */
	@Override
	public MetaClass addMetaClass(MetaClass metaClass, boolean writeBytecode) {
		// Returns the instance that ends up cached for the key: an existing one that already has
		// written bytecode (offset above 0) or was added with writeBytecode false, otherwise the
		// given one.
		MetaClassKey key = metaClass.getKey();
		// item has been touched
		writingThread.touchMetaClass(metaClass.getKey());
		MetaClass mc = this.getMetaClass(key);
		if ((mc != null) && ((mc.getByteCodeFileOffset() > 0) || !writeBytecode)) {
			// already here
			return mc;
		} else {
			// A negative bytecode offset means the bytes have not been stored yet, so only then is
			// the class queued for writing.
			if (writeBytecode && metaClass.getByteCodeFileOffset() < 0) {
				writingThread.writeClass(key, metaClass);
			}
			// Collections.synchronizedMap locks on the map itself, so this block excludes every
			// other access to metaClassCache while the entry is checked again and put.
			synchronized (this.metaClassCache) {
				// check again, now synced
				mc = metaClassCache.get(key);
				if ((mc != null) && ((mc.getByteCodeFileOffset() > 0) || !writeBytecode)) {
					// yes, it is there
					return mc;
				} else {
					// no, not yet there, so add it
					metaClassCache.put(key, metaClass);
				}
			}
		}
		return metaClass;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#getBytecode(long)
	 */
	@Override
	public byte[] getBytecode(long bytecodeOffset) throws IllegalArgumentException, IOException {
		// A negative offset marks a class with no stored bytecode; it is rejected before any read.
		if (bytecodeOffset < 0) {
			throw new IllegalArgumentException("Unable to resolve bytecode for a MetaClass with no bytecode offset set.");
		}
		try {
			// Like the class lookups, one failed read is retried after flushing the writer's
			// buffers.
			return reader.resolveByteCode(bytecodeOffset);
		} catch (IOException e) {
			// retry
			flushWriter();
			return reader.resolveByteCode(bytecodeOffset);
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#getModuleBytecode(com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaModuleKey)
	 */
	@Override
	public byte[] getModuleBytecode(MetaModuleKey key) throws IllegalArgumentException, IOException {
		return getBytecode(poolCache.getMetaModuleByteOffset(key));
	}

	/** Returns {@link MetaClass} instances, first those of the class index,
	 *  then the remaining given meta classes.
	 * 
	 */
	static class MetaClassIterator implements Iterator<MetaClass> {

		/**
		 * The index entries are yielded first; metaClassIterator, which may be null, supplies the
		 * remaining classes once the index is used up.
		 */
		private final Iterator<MetaClassIndex1> classIndexIterator;
		private final Iterator<MetaClass> metaClassIterator;
		private final ClassCache cache;

		/**
		 * Set by hasNext once the index iterator is empty; next relies on it to switch source, so
		 * hasNext must be called before each next.
		 */
		boolean indexExhausted;
		private int progressCount;
		
		private TaskFeedbackInterface progressFeedback;
		private int progressStart;
		private int progressRange;
		private int progressTotal;
		
		/**
		 * Optional; without it next reports no progress. Progress moves from progressStart across
		 * progressRange minus progressStart spread over progressTotal elements.
		 */
		public void initProgressCapturing(TaskFeedbackInterface feedback, int progressStart, int progressRange, int progressTotal) {
			this.progressFeedback = feedback;
			this.progressStart = progressStart;
			this.progressRange = progressRange;
			this.progressTotal = progressTotal;
		}

		public MetaClassIterator(ClassCache cache, Iterator<MetaClassIndex1> classIndexIterator, Iterator<MetaClass> metaClassIterator) {
			super();
			this.classIndexIterator = classIndexIterator;
			this.metaClassIterator = metaClassIterator;
			this.cache = cache;
		}

		@Override
		public synchronized boolean hasNext() {
			// A pending close ends iteration early, and the flag is consumed here by resetting it.
			if (cache.closing || cache.isClosed()) {
				cache.closing = false;
				return false;
			}
			if (!classIndexIterator.hasNext()) {
				indexExhausted = true;
			}
			if (indexExhausted && ((metaClassIterator == null) || !metaClassIterator.hasNext())) {
				return false;
			}
			return true;
		}
		
		@Override
		public synchronized MetaClass next() {
			if (progressFeedback != null) {
				progressCount++;
				// Example with start 20, range 80 and total 120: each element adds 60/120, so
				// element 60 reports 50 and element 120 reports 80.
				int ctr = (int) ((double) (progressRange - progressStart) / (double) progressTotal * (double) progressCount);
				progressFeedback.setProgress(progressStart + ctr);
			}
			if (!indexExhausted) {
				MetaClassIndex1 index = classIndexIterator.next();
				try {
					// The index entry is both key and location, so a class already in memory is
					// returned without a file read.
					MetaClass result = this.cache.resolveMetaClass(index, index);
					assert result != null;
					return result;
				} catch (IOException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "Unable to resolve class from class cache", e);
					}
				}
				// skip this class
				return null;
			} else {
				return metaClassIterator.next();
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Class index is readonly!");
		}
	}

	/** Iterator over MetaClasses, that lazily loads MetaClass instances from the
	 *  Classcache when needed.
	 * 
	 */
	public static class MetaClassIterable implements Iterable<MetaClass>, Iterator<MetaClass> {
		// current
		MetaClass current;

		/**
		 * Offsets come from a TreeSet in getMetaClasses, so classes not preloaded are read in
		 * ascending offset order.
		 */
		private final Iterator<Long> offsetIterator;

		private final ClassCacheReader reader;

		/**
		 * Classes already in memory or pending in the writing thread, returned before any file
		 * read.
		 */
		private final Iterator<MetaClass> preloadedIterator;

		/**
		 * False when some requested keys could not be found anywhere; the iterator then holds
		 * fewer classes than requested.
		 */
		private final boolean complete;

		private long totalTime;

		/**
		 * The shared metaClassByOffset map: checked before each read and filled after it.
		 */
		private final WeakEntryMap<Long, MetaClass> offsetMap;
		
		public MetaClassIterable(ClassCacheReader reader, Iterable<Long> offsetIterable, boolean complete, WeakEntryMap<Long, MetaClass> metaClassByOffset) {
			this(reader, offsetIterable, Collections.<MetaClass> emptyList(), complete, metaClassByOffset);
		}

		public MetaClassIterable(ClassCacheReader reader, Iterable<Long> offsetIterable, Iterable<MetaClass> preloadedIterable, boolean complete, WeakEntryMap<Long, MetaClass> metaClassByOffset) {
			this.offsetIterator = offsetIterable.iterator();
			this.preloadedIterator = preloadedIterable.iterator();
			this.reader = reader;
			this.complete = complete;
			this.offsetMap = metaClassByOffset;
		}

		@Override
		public synchronized boolean hasNext() {
			return preloadedIterator.hasNext() || offsetIterator.hasNext();
		}

		@Override
		public synchronized MetaClass next() {
			// Elapsed time is added in finally for every call, preloaded elements and errors
			// included.
			long start = 0;
			if (measurePerformance) {
				start = System.nanoTime();
			}
			try {
				if (preloadedIterator.hasNext()) {
					return preloadedIterator.next();
				}
				if (offsetIterator.hasNext()) {
					Long offset = offsetIterator.next();
					MetaClass metaClass = offsetMap.get(offset);
					if (metaClass != null) {
						return metaClass;
					}
					metaClass = reader.resolve(offset);
					offsetMap.put(offset, metaClass);
					return metaClass;
				}
				throw new NoSuchElementException();
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "IO error while reading from ClassCache.", e);
				}
				// skip this class
				return null;
			} finally {
				if (measurePerformance) {
					totalTime += System.nanoTime() - start;
				}
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Class index is readonly!");
		}

		@Override
		public Iterator<MetaClass> iterator() {
			// Returns itself, so the classes can be walked only once; a second for-each loop sees
			// an exhausted iterator.
			return this;
		}

		/**
		 * @return true, if the iterator is complete (all keys could be resolved)
		 */
		public boolean isComplete() {
			return this.complete;
		}

		/**
		 * Returns the total time this iterator took while reading classes from
		 * the ClassCache.
		 * 
		 * @return time in nanoseconds.
		 */
		public long getTime() {
			return totalTime;
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#getMetaClasses(java.util.Set)
	 */
	@Override
	public MetaClassIterable getMetaClasses(Set<MetaClassKey> keys) {
		// Sorts every key into one of three groups: classes already at hand (preloaded), known
		// file offsets, or unknown keys for the index scan.
		Set<MetaClassKey> notFound = new HashSet<MetaClassKey>();
		Set<Long> offsets = new TreeSet<Long>();
		List<MetaClass> preloaded = new LinkedList<MetaClass>();
		MetaClass metaClass;
		for (MetaClassKey key : keys) {
			// check cache first
			metaClass = metaClassCache.get(key);
			if (metaClass != null) {
				preloaded.add(metaClass);
				continue;
			}
			// then search writing thread
			metaClass = writingThread.getMetaClass(key);
			if (metaClass != null) {
				preloaded.add(metaClass);
				continue;
			}
			Long offset = classOffsetCache.get(key);
			if (offset == null) {
				notFound.add(key);
			} else {
				offsets.add(offset);
			}
		}

		if (!notFound.isEmpty()) {
			// slow lookup in index!
			for (MetaClassIndex1 index : reader.indexIterable(null, PoolFileReader.Direction.FORWARD)) {
				// remove returns true, if the key has been removed
				if (notFound.remove(index)) {
					offsets.add(index.offset);
					if (notFound.isEmpty()) {
						break;
					}
				}
			}
		}
		if (!notFound.isEmpty() && logger.isLoggable(Level.WARNING)) {
			logger.warning("Couldn't find all MetaClasses in classCache!");
			for (MetaClassKey missingKey : notFound) {
				logger.warning(" " + missingKey.getClassName());
			}
			logger.warning("missing.");
		}
		// Keys missing even after the full scan are logged and mark the result incomplete; the
		// rest is still returned.
		return new MetaClassIterable(reader, offsets, preloaded, notFound.isEmpty(), metaClassByOffset);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#getMetaClasses(com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface, java.util.Set)
	 */
	@Override
	public Iterable<MetaClass> getMetaClasses(final TaskFeedbackInterface feedback, Set<MetaClassBrowserKey> keys) {
		// keys null means every class in the index; an empty set returns an empty list at once.
		// Found keys are removed from the caller's set, so after the call it holds only the keys
		// not in the index.
		if (isClosed()){
			return new ArrayList<MetaClass>(0);
		}
		// The index scan takes the first 20 progress points; the returned iterator reports the
		// rest through MetaClassIterator. Example: with 1000 indexed classes, 500 scanned entries
		// report 10.
		final int allocatedIndexPhase = 20;
		int currentProgress = 0;
		int classCount = 0;
		final FixedFileEntryIntOffsetIterable<MetaClassIndex1> allClasses = reader.indexIterable(null, PoolFileReader.Direction.FORWARD);
		final LinkedHashMap<MetaClassBrowserKey, MetaClassIndex1> resultMap = new LinkedHashMap<MetaClassBrowserKey, MetaClassIndex1>();
		final Set<MetaClass> missing = new LinkedHashSet<MetaClass>();
		// The index size is taken before the lock; the loop below takes the lock and checks for
		// close and user cancel on every entry.
		classCount = allClasses.size();
		synchronized (lock) {
			if ((keys != null) && keys.isEmpty()) {
				return new ArrayList<MetaClass>(0);
			}
			int requestedCount = 0;
			if (keys != null) {
				requestedCount = keys.size();
			}
			for (MetaClassIndex1 meta : allClasses) {
				if (closing) {
					closing = false;
					return new ArrayList<MetaClass>(0);
				}
				if (feedback.isCanceled()) {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("ClassCache Request getMetaClasses aborted by user");
					}
					return new ArrayList<MetaClass>(0);
				}
				if ((keys == null) || keys.contains(meta)) {
					// Results are keyed by class name and type, so index entries sharing both keep
					// only the last one seen.
					resultMap.put(new MetaClassBrowserKey(meta.getClassName(), meta.getType()), meta);
				}
				currentProgress++;
				feedback.setProgress((int) ((double) allocatedIndexPhase / (double) classCount * currentProgress));
			}
			if (keys != null) {
				keys.removeAll(resultMap.keySet());
			}
			// Classes still queued for writing are added when all classes are asked for or when
			// the index did not supply the requested count.
			if ((keys == null) || (resultMap.size() != requestedCount)) {
				// add classes still waiting to be written
				for (Map.Entry<MetaClassKey, ? extends MetaClass> entry : writingThread.getWaitingClasses().entrySet()) {
					MetaClassKey key = entry.getKey();
					if ((keys != null) && !keys.contains(key)) {
						continue;
					}
					MetaClass mc = entry.getValue();
					missing.add(mc);
				}
			}
			// Each call to iterator builds a new MetaClassIterator over the same results, with its
			// own progress count.
			return new Iterable<MetaClass>() {
				@Override
				public Iterator<MetaClass> iterator() {
					MetaClassIterator iterator = new MetaClassIterator(ClassCache.this, resultMap.values().iterator(), missing.iterator());
					iterator.initProgressCapturing(feedback, allocatedIndexPhase, 80, resultMap.size() + missing.size());
					return iterator;
				}
			};
		}
	}

	/**
	 * Memory is tried first; after close the method returns null instead of reading from a closed
	 * reader.
	 */
	private MetaClass resolveMetaClass(MetaClassKey key, MetaClassIndex1 index) throws IOException {
		MetaClass metaClass = getMetaClass(key);
		if (metaClass != null) {
			return metaClass;
		}
		if (isClosed()) {
			return metaClass;
		}
		metaClass = reader.resolve(index.offset);
		return metaClass;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#close(boolean)
	 */
	@Override
	public void close(boolean isCorrupt) throws IOException {
		// Set before the lock is taken so a scan holding the lock in getMetaClasses can notice it
		// and return, letting close proceed.
		closing = true;
		if (watchDog != null) {
			watchDog.unregister(readingThread);
			watchDog.unregister(writingThread);
		}
		synchronized (lock) {
			if(writingThread != null) {
				writingThread.close();
			}
			if(readingThread != null) {
				readingThread.close();
			}
			boolean interrupted = false;
			// Keeps joining after an interrupt until both threads have ended, then sets the
			// interrupt flag again so the caller can still see it.
			while (true) {
				try {
					if(writingThread != null) {
						writingThread.join();
					}
					if(readingThread != null) {
						readingThread.join();
					}
					break;
				} catch (InterruptedException e) {
					logger.warning("Interrupted while joining writing/reading threads");
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			// Buffers are flushed only after both threads are gone, so nothing is written to the
			// writer after this, and then the files are closed.
			this.flushWriter();
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
		// A corrupt cache is wiped after the files are closed; failure to clear the directory is
		// reported as an IOException naming the path.
		if (isCorrupt) {
			clearCacheDirectory();
		}
	}

	public boolean isClosed() {
		// Closed as soon as any one of the four components reports closed, not only after a full
		// close.
		return reader.isClosed() || writer.isClosed() || writingThread.isClosed() || readingThread.isClosed() ;
	}
	
	private void clearCacheDirectory() throws IOException {
		reader.clearCaches();
		classOffsetCache.clear();
		// The reader's caches and the offset cache are cleared first so no offset into the deleted
		// files stays in memory.
		if (!FileTools.clearDirectory(cacheDir)) {
			throw new IOException("Unable to delete existing class cache! Please delete directory " + cacheDir.getAbsolutePath());
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#flush()
	 */
	@Override
	public void flush() throws IOException {
		// The writing thread's queue is flushed first, then the writer's buffers, so queued items
		// reach the file.
		writingThread.flush();
		this.flushWriter();
	}

	private void flushWriter() throws IOException {
		if (writer != null) {
			writer.flushBuffers();
		}
	}

	/**
	 * Logs nothing unless debug logging was enabled at class load.
	 */
	public void logCacheInfo() {
		if (debugEnabled) {
			logger.info("class cache index - size:" + classOffsetCache.size() + ", accesses: " + info.getClassIndexCacheAccesses() + ", hits: "
					+ info.getClassIndexCacheHits());

			logger.info("string cache - size:" + stringCache.size() + ", accesses: " + info.getStringCacheAccesses() + ", hits: "
					+ info.getStringCacheHits());
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#purgeCaches()
	 */
	@Override
	public void purgeCaches() {
		// Empties only the string pool; class, offset and module maps keep their entries.
		poolCache.purgeStringCache();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#getClassCacheInfo()
	 */
	@Override
	public ClassCacheInfo getClassCacheInfo() {
		// Memory cache sizes are taken at call time; the file-based values come from the reader,
		// and an IO failure there is only logged, leaving those values as they were.
		info.setClassCacheSize(metaClassCache.size());
		info.setClassIndexCacheSize(classOffsetCache.size());
		try {
			ClassCacheMetadata metadata = reader.getClassCacheMetadata();
			if (metadata != null) {
				info.setClassCacheSizeBytesAfterLastCleanup(metadata.getSizeOfLastCleanup());
				info.setLastCleanUpTimestamp(metadata.getTimeOfLastCleanup());
				info.setClassCacheCreationTimestamp(metadata.getClassCacheCreationDate());
			}
			info.setClassCacheSizeBytes(reader.size());
		} catch (IOException e) {
			logger.log(Level.WARNING, "Unable to read metadata from class cache", e);
		}
		return info;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#clearAllCaches()
	 */
	@Override
	public void clearAllCaches() {
		// Clears the class, offset and string caches and the reader's caches, but not
		// moduleIndexCache, which still describes what is on disk.
		this.purgeCaches();
		metaClassCache.clear();
		classOffsetCache.clear();
		if (reader != null) {
			reader.clearCaches();
		}
	}

	public ClassCacheReader getClassCacheReader() {
		return reader;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface#indicateCleanUpFinished(boolean)
	 */
	@Override
	public void indicateCleanUpFinished(boolean isRealSize) {
		// Records a finished cleanup: the time is now, the creation date is kept from the old
		// metadata, and the size is measured only when isRealSize is true.
		long sizeOfLastCleanup = 0;
		long timeOfLastCleanup = System.currentTimeMillis();
		long classCacheCreationDate = 0;
		ClassCacheMetadata metadata = reader.getClassCacheMetadata();
		if (metadata != null) {
			classCacheCreationDate = metadata.getClassCacheCreationDate();
		}
		if (isRealSize) {
			try {
				sizeOfLastCleanup = reader.size();
			} catch (IOException e) {
				logger.log(Level.WARNING, "Unable to get size of class cache", e);
			}
		} else if (metadata != null) {
			sizeOfLastCleanup = metadata.getSizeOfLastCleanup();
		}
		ClassCacheMetadata metaData = new ClassCacheMetadata(timeOfLastCleanup, sizeOfLastCleanup, classCacheCreationDate);
		try {
			// A failed metadata write is logged and not thrown, so a cleanup still counts as
			// finished for the caller.
			writer.updateMetadata(metaData);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Unable to update class cache metadata", e);
		}
	}
}

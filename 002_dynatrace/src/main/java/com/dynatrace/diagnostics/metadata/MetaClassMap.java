package com.dynatrace.diagnostics.metadata;

import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCache;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassBrowserKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaModuleKey;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaClassIndex1;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.scheduling.DummyTaskFeedbackInterface;
import com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.BytesFormatter;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facade over one ClassCacheInterface. Every access takes the read lock, so calls may run
 * concurrently; the write lock is only taken to init the cache or replace it. cleanUp is the only
 * place that swaps the instance at runtime.
 */
public class MetaClassMap implements MetadataManager {

	private static final Logger logger = Logger.getLogger(MetaClassMap.class.getName());

	private static final DebugFlagUtils.DebugFlag ignoreDiskSpaceShortage = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.classcache.ignoreDiskspaceShortage", false);

	/**
	 * Basic synchronization using {@link ReentrantReadWriteLock}. All methods
	 * will synchronized either on readLock or writeLock.
	 * 
	 * The "read" lock is held by the lifecycle and facade methods that use
	 * the current class cache; the "write" lock is held while the class cache
	 * instance is replaced.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private final Lock readLock = lock.readLock();
	private final Lock writeLock = lock.writeLock();

	/**
	 * May only been changed using {@link #writeLock writeLock}.
	 */
	private ClassCacheInterface cache;

	private File cacheDir;
	private File newCacheDir;
	/**
	 * Holds the original class cache files while a cleaned class cache is
	 * being applied.
	 */
	private File backupDir;

	private final WatchDog watchDog;
	private final long timeout;

	private MetaClassMap() {
		watchDog = null;
		timeout = -1;
	}

	/**
	 * Creates cacheDir when it is missing and throws RuntimeException if that fails. The cache is
	 * created here but stays uninitialized until init() is called.
	 */
	public MetaClassMap(WatchDog watchDog, long timeout, File cacheDir) {
		try {
			writeLock.lock();

			this.watchDog = watchDog;
			this.timeout = timeout;
			this.cacheDir = cacheDir;
			if (!this.cacheDir.exists()) {
				boolean dirCreated = this.cacheDir.mkdirs();
				if (!dirCreated) {
					throw new RuntimeException("Unable to create class cache as the directory "
							+ this.cacheDir.getAbsolutePath() + " cannot be created. " + "Please check the permissions");
				}
			}

			newCacheDir = new File(this.cacheDir, "new");
			backupDir = new File(this.cacheDir, "bak");

			// restore a leftover backup from an interrupted cleanup
			if (backupDir.exists() && (backupDir.listFiles(dtsfFilter).length >= 5)) {
				restoreBackup(backupDir, cacheDir);
			}

			this.cache = createCache();
		} finally {
			writeLock.unlock();
		}
	}

	private ClassCache createCache() {
		return new ClassCache(watchDog, timeout, cacheDir);
	}

	/**
	 * @throws {@link RuntimeException}
	 *             if not able to create a new class cache.
	 */
	public void init() {
		try {
			writeLock.lock();
			// On IOException the cache is closed with file deletion and initialized again, so a
			// corrupted cache starts empty. A second failure becomes a RuntimeException.
			cache.init(true);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Unable to initialize ClassCache. Probably the cache is corrupted -> "
					+ "clearing class cache", e);
			try {
				cache.close(true);
				cache.init(true);
			} catch (Exception e1) {
				throw new RuntimeException("An exception occurred while creating a new class cache", e1);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Removes elements from the class cache.
	 * 
	 * @param cutoff
	 *            Data with timestamp before this cutoff is deleted if not in
	 *            {@code requiredMetaClasses}
	 * @param requiredMetaClasses
	 *            The data of those classes will be kept if deletion would
	 *            happend otherwise.
	 */
	@Override
	public void cleanUp(long cutoff, Set<MetaClassKey> requiredMetaClasses) {
		if (requiredMetaClasses == null) {
			requiredMetaClasses = Collections.<MetaClassKey> emptySet();
		}

		// The copy is written to the new directory while the old files are kept, so free space
		// must be at least the current cache size. Otherwise the cleanup is skipped unless the
		// debug flag is set.
		if (cacheDir.getFreeSpace() < this.getClassCacheInfo().getClassCacheSizeBytes()) {
			if (!ignoreDiskSpaceShortage.getValue()) {
				logger.log(Level.WARNING, "Skipping class cache cleanup because there isn't sufficient "
						+ "space available (" + new BytesFormatter().format(this.getClassCacheInfo()
								.getClassCacheSizeBytes(), true) + " required)");
				return;
			} else {
				logger.log(Level.INFO, "Running class cache cleanup although there isn't sufficient "
						+ "space available (" + new BytesFormatter().format(this.getClassCacheInfo()
								.getClassCacheSizeBytes(), true) + " required)");

			}
		}

		/*
		 * 1. Create new ClassCache instance. All new puts are only for this
		 * class cache.
		 */

		final ClassCacheInterface oldCache = cache;

		// clear and create target class cache directory
		FileTools.deleteDirectory(newCacheDir);
		newCacheDir.mkdirs();

		// The target cache gets no watchdog and a timeout of -1, unlike caches from createCache().
		ClassCache cache = new ClassCache(null, -1, newCacheDir);
		try {
			cache.init(false);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Unable to create new target class cache for class cache cleanup. "
					+ "Skipping cleanup.", e);
			return;
		}

		try {
			// Puts from here on reach the delegator that wraps the old and new caches. The swap
			// needs the write lock so that no read-locked call sees the field change mid-use.
			writeLock.lock();
			/*
			 * setting the cache (src class cache and target class cache) has to
			 * take place in the writeLock, because within readLocked
			 * methods the instance of the class cache can change, nevertheless
			 * the referenced class cache is still in use
			 */
			this.cache = new MultiClassCacheDelegator(oldCache, cache);
		} finally {
			writeLock.unlock();
		}

		/*
		 * 2. Copy all required data to new class cache. All reads from old
		 * class cache.
		 */

		boolean failed = false;
		try {
			// the source class cache needs a flush before transferRequiredData
			// so that all cached data has been written to disk
			oldCache.flush();
			
			transferRequiredData(oldCache, cache, cutoff, requiredMetaClasses, true);

			cache.flush();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Unable to remove not required classes from class cache", e);
			failed = true;
		}

		/*
		 * 3. Rename actual class cache to backup; rename new class cache to
		 * actual class cache
		 */

		/*
		 * 4. Delete backup. If there is any exception after this point,
		 * everything has to be restored.
		 */

		boolean success = false;
		// The write lock is held through close, file moves, restore and re-init. Because the lock
		// is reentrant, init() in the finally block can take it again.
		writeLock.lock();
		try {
			/*
			 * Close current ClassCache
			 */
			closeClassCacheOnCleanup(this.cache);
			// Rename /new to cache
			if (!failed && applyNewClassCache(newCacheDir, backupDir, cacheDir)) {
				success = true;
				// The backup is deleted only after the new cache has been initialized. Any failure
				// leaves bak behind for the finally block to restore.
				FileTools.deleteDirectory(backupDir);
			}

		} catch (Exception e) {
			/*
			 * the backup will be restored in the finally block and an instance
			 * of the original class cache will be loaded
			 */
			logger.log(Level.WARNING, "Unable to apply the newly cleaned class cache", e);
		} finally {
			try {
			// Delete new
			FileTools.deleteDirectory(newCacheDir);

			// bak exists here only when a move or init failed after the old files were moved, or
			// when deleting it failed. Its files are moved back over cacheDir.
			if (backupDir.exists()) {
				// Rename backup to cache
				restoreBackup(backupDir, cacheDir);
			}

			// On failure the field still references the closed delegator or the failed cache, so a
			// fresh cache is built from cacheDir and initialized.
			if (!success) {
				// we have reverted the process by restoring from backup
				this.cache = createCache();
				init();
			}

			this.cache.indicateCleanUpFinished(success);

			if (success) {
				logger.info("Finished class cache cleanup with success. "
						+ "New class cache size is " + ClassCacheInfo.bytesToMB(this.cache.getClassCacheInfo()
								.getClassCacheSizeBytes()) + " MB");
			} else {
				logger.info("Class cache cleanup failed. "
						+ "Current class cache size is " + ClassCacheInfo.bytesToMB(this.cache.getClassCacheInfo()
								.getClassCacheSizeBytes()) + " MB");
			}
			} finally {
			writeLock.unlock();
			}
		}
	}

	private final FilenameFilter dtsfFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(".dtsf");
		}
	};

	/**
	 * @return True if the move was successful, otherwise false..
	 */
	private boolean restoreBackup(File backup, File target) {
		logger.info("Restoring class cache backup...");
		IOException ex = null;
		try {
			// The backup directory is removed only when every file moved. On failure it is kept
			// and false is returned.
			if (moveFilesToDirectory(backup, target, dtsfFilter)) {
				FileTools.deleteDirectory(backup);
				return true;
			}
		} catch (IOException e) {
			ex = e;
		}

		logger.log(Level.WARNING, "Unable to restore class cache backup. Keeping backup in directory "
				+ backup.getAbsolutePath() + ". Please try to restore the class cache manually", ex);

		return false;
	}

	/**
	 * Called during {@link #cleanUp(long, Set)}.
	 */
	protected void closeClassCacheOnCleanup(ClassCacheInterface cache) throws IOException {
		cache.close(false);
	}

	/**
	 * Called during {@link #cleanUp(long, Set)}: moves the current class cache
	 * files to the backup directory and the new ones to the cache directory,
	 * then initializes the new class cache.
	 */
	protected boolean applyNewClassCache(File newDir, File backupDir, File cacheDir) throws IOException {
		// If the first move fails, its own rollback has already put the files back. If the second
		// move fails, the old files stay in bak until the caller restores them.
		if (!moveFilesToDirectory(cacheDir, backupDir, dtsfFilter)) {
			return false;
		}

		if (!moveFilesToDirectory(newDir, cacheDir, dtsfFilter)) {
			return false;
		}

		try {
			// This assigns the field; the caller holds the write lock.
			cache = createCache();
			cache.init(false);
		} catch (Exception e) {
			// Close new ClassCache
			try {
				cache.close(false);
			} catch (IOException e1) {
				// Nothing we can do about it
			}

			logger.log(Level.WARNING, "Unable to initialize newly created class cache. "
					+ "Restoring backup of the original class cache", e);
			return false;
		}

		return true;
	}

	/**
	 * Moves the files from {@code source} to {@code target}.
	 * 
	 * If some issue occurs, all files will be moved back to {@code source}.
	 */
	protected boolean moveFilesToDirectory(File source, File target, FilenameFilter filter) throws IOException {
		// Only regular files that match the filter are moved. On the first failed delete or
		// rename, the files already moved go back to source. A failed undo throws IOException.
		if (!target.exists()) {
			target.mkdir();
		}
		final File[] files = source.listFiles(filter);
		boolean error = false;
		final Collection<File> moved = new ArrayList<File>();
		for (File file : files) {
			if (!file.isFile()) {
				// directories are skipped
				continue;
			}

			final File out = new File(target, file.getName());
			// An existing file with the same name in target is deleted first.
			if (out.exists() && !out.delete()) {
				error = true;
				break;
			}

			if (!file.renameTo(out)) {
				error = true;
				break;
			}

			moved.add(out);
		}

		if (error) {
			for (File movedFile : moved) {
				if (!movedFile.renameTo(new File(source, movedFile.getName()))) {
					throw new IOException("Unable to undo move operation from directory "
							+ source.getAbsolutePath() + " to target directory " + target.getAbsolutePath()
							+ ", after the move operation did not finish with success");
				}
			}
		}

		return !error;
	}

	/**
	 * Called during {@link #cleanUp(long, Set)}: fills {@code cache} with the
	 * entries of {@code source} that are newer than {@code cutoff} or
	 * contained in {@code requiredMetaClasses}.
	 */
	protected void transferRequiredData(final ClassCacheInterface source, final ClassCache cache,
			final long cutoff, final Set<MetaClassKey> requiredMetaClasses, boolean fillUnused)
			throws IOException {
		cache.fill(source, new Predicate<MetaClassIndex1>() {
			@Override
			public boolean eval(MetaClassIndex1 eval) {
				// An entry is kept if its timestamp is at least cutoff, or if it is in
				// requiredMetaClasses. With cutoff 1000, timestamp 999 is dropped unless required,
				// and 1000 is kept.
				if (eval.timestamp < cutoff) {
					if (!requiredMetaClasses.contains(eval)) {
						return false;
					}
				}
				return true;
			}
		}, fillUnused);
	}

	/**
	 * @param metaClasses
	 * @see ClassCacheInterface#touchMetaClasses(Set)
	 */
	public void touchMetaClasses(Set<MetaClassKey> metaClasses) {
		try {
			readLock.lock();

			cache.touchMetaClasses(metaClasses);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public MetaClass putMetaClass(MetaClass metaClass, boolean writeJarBinary) {
		try {
			readLock.lock();

			return cache.addMetaClass(metaClass, writeJarBinary);
		} finally {
			readLock.unlock();
		}
	}

	public ClassCache.MetaClassIterable getMetaClasses(Set<MetaClassKey> metaClassKeys) {
		try {
			readLock.lock();

			return cache.getMetaClasses(metaClassKeys);
		} finally {
			readLock.unlock();
		}
	}

	public Iterable<MetaClass> getMetaClasses(TaskFeedbackInterface feed, Set<MetaClassBrowserKey> keys) {
		try {
			readLock.lock();

			Iterable<MetaClass> res = null;
			res = cache.getMetaClasses(feed, keys);

			// purgeCaches runs after the lookup, still under the read lock.
			cache.purgeCaches();

			return res;
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public void shutdown() throws IOException {
		shutdown(false);
	}

	/**
	 * Any failure, checked or not, is rethrown as SerializationException.
	 */
	public void shutdown(boolean deleteFiles) throws IOException {
		try {
			readLock.lock();

			cache.close(deleteFiles);
		} catch (Exception e) {
			throw new SerializationException(e);
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Looks up the meta class for the given key in the class cache. Returns
	 * null if it cannot be resolved.
	 */
	public MetaClass getMetaClass(MetaClassKey metaClassKey) {
		try {
			readLock.lock();

			// An IOException is logged and turns into null.
			return cache.findMetaClass(metaClassKey, true, true);
		} catch (IOException e) {
			logger.log(Level.WARNING, "could not resolve class: " + metaClassKey.getClassName() + " bytecode: "
					+ metaClassKey.getMd5Sum());
			return null;
		} finally {
			readLock.unlock();
		}
	}

	public void findMetaClass(MetaClassKey metaClassKey, MetaClassListener metaClassListener) {
		try {
			readLock.lock();

			cache.findMetaClass(metaClassKey, metaClassListener);
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * call this method instead of
	 * {@link #getMetaClass(MetaClassKey metaClassKey)} if you just want to
	 * resolve the class, but avoid a normal lookup
	 */
	@Override
	public MetaClass getMetaClassWithoutLookup(MetaClassKey metaClassKey) {
		try {
			readLock.lock();
			return cache.findMetaClass(metaClassKey, false, false);
		} catch (IOException e) {
			logger.log(Level.WARNING,
					"could not resolve class: " + metaClassKey.getClassName() + " bytecode: "
							+ metaClassKey.getMd5Sum());
			return null;
		} finally {
			readLock.unlock();
		}
	}

	public byte[] getBytecode(MetaClassKey metaClassKey) {
		try {
			readLock.lock();

			// getMetaClass takes the read lock again, which the reentrant lock allows.
			MetaClass mc = getMetaClass(metaClassKey);
			/*
			 * without an MD5 sum, fall back to a lookup by class name and
			 * type; the last match is used
			 */
			if (mc == null && metaClassKey.getMd5Sum() == null) {
				MetaClassBrowserKey mcbkey = new MetaClassBrowserKey(metaClassKey.getClassName(),
						metaClassKey.getType());
				Set<MetaClassBrowserKey> keys = New.<MetaClassBrowserKey> HashSet(mcbkey);
				// When several classes match, the last one iterated wins.
				for (MetaClass facade : cache.getMetaClasses(new DummyTaskFeedbackInterface(), keys)) {
					mc = facade;
				}
			}
			if (mc == null) {
				return null;
			}
			byte[] bc = mc.getByteCodeOriginal();
			if (bc != null) {
				return bc;
			}
			// Without original bytecode and with a negative file offset, there is nothing to read,
			// so null is returned.
			if (mc.getByteCodeFileOffset() < 0) {
				return null;
			}
			bc = cache.getBytecode(mc.getByteCodeFileOffset());
			return bc;
		} catch (Exception e) {
			logger.log(Level.WARNING, "could not resolve bytecode for class: " + metaClassKey.getClassName(), e);
			return null;
		} finally {
			readLock.unlock();
		}
	}

	public MetaModule getMetaModule(MetaModuleKey orgMetaModuleID, boolean loadBytecode) throws IOException {
		try {
			readLock.lock();
			return cache.findMetaModule(orgMetaModuleID, loadBytecode);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public boolean isMetaModuleAvailable(MetaModuleKey moduleKey) {
		try {
			readLock.lock();

			return cache.isMetaModuleAvailable(moduleKey);
		} finally {
			readLock.unlock();
		}
	}

	public Collection<MetaModuleKey> getMetaModuleKeyIterator() {
		try {
			readLock.lock();
			return cache.getMetaModuleKeyIterator();
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public void putMetaModule(MetaModule module) {
		try {
			readLock.lock();

			cache.addMetaModule(module);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public byte[] getModuleBytes(MetaModuleKey orgMetaModuleID) {
		// Both IllegalArgumentException and IOException are logged and return null.
		try {
			readLock.lock();

			byte[] bytes = cache.getModuleBytecode(orgMetaModuleID);
			return bytes;
		} catch (IllegalArgumentException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "could not loat meta module: " + orgMetaModuleID.getName(), e);
			}
			return null;

		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "could not loat meta module: " + orgMetaModuleID.getName(), e);
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public ClassCacheInfo getClassCacheInfo() {
		try {
			readLock.lock();

			return cache.getClassCacheInfo();
		} finally {
			readLock.unlock();
		}
	}

	public void flush() {
		try {
			readLock.lock();
			cache.flush();
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "unable to flush class cache data", e);
			}
		} finally {
			readLock.unlock();
		}
	}

	public void clearCaches() {
		try {
			readLock.lock();
			cache.clearAllCaches();
		} finally {
			readLock.unlock();
		}
	}
}

/*
 * Scans a repository folder for subfolders named prefix plus version and builds one info object
 * for each parsable folder through createUpdateInfo. It loads each info's bundles and keeps the
 * compatible ones in a set sorted in reverse natural order. loadUpdates performs a scan that
 * deletes stale updates. reloadUpdates rescans without deleting and carries the in-use mark over
 * to the new objects. Subclasses decide compatibility and may react when the first active update
 * failed to load.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

import org.osgi.framework.Version;

abstract class UpdateInfoLoader<T extends ConfigurableUpdateInfo> {

	private static final BootstrapLogger logger = BootstrapLogger.getLogger();
	/**
	 * Replaced as a whole by setUpdates and never changed in place, so readers see either the old
	 * set or the new one.
	 */
	private volatile SortedSet<T> updates;
	private File folder;
	private final String folderPrefix;
	private final Version installedVersion;

	UpdateInfoLoader(File updatesRepoFolder, Version installedVersion, String folderPrefix) {
		this.folder = updatesRepoFolder;
		this.installedVersion = installedVersion;
		this.folderPrefix = folderPrefix;
		updates = new TreeSet<>();
	}

	private static <C> Comparator<C> reverseComparator() {
		return Collections.<C> reverseOrder();
	}

	void loadUpdates() {
		setUpdates(scanFolder(folder, true));
	}

	/**
	 * Stale updates are deleted only when deleteStale is true; otherwise they are kept if
	 * compatible. Incompatible updates are logged and dropped. An unreadable folder throws out of
	 * loadUpdate and aborts the whole scan.
	 */
	Collection<T> scanFolder(final File fixpackRepoFolder, final boolean deleteStale) {
		File[] fixpackDirs = listUpdateFolders();
		SortedSet<T> updates = new TreeSet<>(UpdateInfoLoader.<T> reverseComparator());
		for (File updateDir : fixpackDirs) {
			T updateInfo = loadUpdate(updateDir);
			if (updateInfo == null) {
				continue;
			}
			if (updateInfo.shouldBeDeleted() && deleteStale) {
				removeStaleUpdate(updateInfo);
			} else {
				if (isCompatible(updateInfo.getVersion())) {
					updates.add(updateInfo);
				} else {
					logger.warning(String.format(
							"The %s located in '%s' is not considered,"
									+ " because its version is '%s' but the dT root installation is of version '%s'",
							updateInfo.getUpdateType(), updateInfo.getDirectory().getAbsolutePath(), updateInfo.getVersion(), installedVersion));
				}
			}
		}
		// Only the first active update in sort order is checked for a loading failure.
		T newestFixpack = findActive(updates);
		if (newestFixpack != null && newestFixpack.hasUpdateLoadingFailed()) {
			onLoadingFailed(fixpackRepoFolder, deleteStale, newestFixpack, updates);
		}

		return updates;
	}

	// Called when the active update could not be loaded; does nothing by default
	void onLoadingFailed(File fixpackRepoFolder, boolean deleteStale, T updateInfo, Collection<T> updates) {
	}
	abstract boolean isCompatible(Version version);

	private File[] listUpdateFolders() {
		File[] fixpackDirs = folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory() && file.getName().startsWith(folderPrefix);
			}
		});
		// listFiles returns null when the folder is missing or is not a directory; this is turned
		// into an empty array.
		return fixpackDirs == null ? new File[0] : fixpackDirs;
	}

	/**
	 * A failed deletion is logged without the exception, and the update is left out of the result
	 * either way.
	 */
	private void removeStaleUpdate(T fixpack) {
		try {
			fixpack.removeFromDisk();
			logger.info(String.format("Successfully deleted fixpack '%s'", fixpack.getId()));
		} catch (IOException e) {
			logger.warning(String.format("Failed to delete fixpack '%s' located in '%s'", fixpack.getId(),
					fixpack.getDirectory().getAbsolutePath()));
		}
	}

	/**
	 * Copies the updates into a fresh set, so the caller's collection and its order do not matter.
	 * Updates that compare as equal collapse into one.
	 */
	void setUpdates(Collection<T> updates) {
		SortedSet<T> sortedUpdates = new TreeSet<>(UpdateInfoLoader.<T>reverseComparator());
		sortedUpdates.addAll(updates);

		this.updates = sortedUpdates;
	}

	/**
	 * Returns the first active update in sort order, or null when there is none.
	 */
	public T getNewestUpdate() {
		return findActive(updates);
	}

	private T findActive(SortedSet<T> updates) {
		for (T entry : updates) {
			if (entry.isActive()) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Equivalent to getNewestUpdate() != null.
	 */
	boolean hasActiveUpdate() {
		for (T updateInfo : updates) {
			if (updateInfo.isActive()) {
				return true;
			}
		}
		return false;
	}

	Version getInstalledVersion() {
		return installedVersion;
	}

	/**
	 * The view stays bound to the set that is current at call time; a later setUpdates does not
	 * change it.
	 */
	Collection<T> getUpdates() {
		return Collections.unmodifiableCollection(updates);
	}

	File getFolder() {
		return folder;
	}

	/**
	 * Returns the first update in sort order that is marked in use, or null.
	 */
	T findInUse() {
		for (T updateInfo : updates) {
			if (updateInfo.isInUse()) {
				return updateInfo;
			}
		}

		return null;
	}

	/**
	 * An unreadable folder throws IllegalArgumentException, and a folder name that does not parse
	 * yields null. Bundles are not loaded for updates marked for deletion. A loading failure marks
	 * the update as failed instead of dropping it, so scanFolder can react to it.
	 */
	final T loadUpdate(File updateDir) {
		if (!updateDir.canRead()) {
			throw new IllegalArgumentException("Cannot access update folder " + updateDir.getAbsolutePath());
		}
		Version version = parseFolderVersion(updateDir, folderPrefix);
		if (version == null) {
			logger.log(Level.WARNING, "Cannot parse version from folder name: " + updateDir.getName());
			return null;
		}

		T updateInfo = createUpdateInfo(version, updateDir);

		if (!updateInfo.shouldBeDeleted()) {
			try {
				updateInfo.loadBundles();
			} catch (UpdateLoadingException e) {
				logger.log(Level.WARNING, String.format("Could not load %s %s", updateInfo.getUpdateType(), updateInfo.getVersion()), e);
				updateInfo.markUpdateLoadingAsFailed();
			}
		}

		return updateInfo;
	}

	static Version parseFolderVersion(File fixpackDir, String folderPrefix) {
		String fixpackVersionStr = fixpackDir.getName().replaceFirst(folderPrefix, "");
		try {
			return Version.parseVersion(fixpackVersionStr);
		} catch (IllegalArgumentException e) {
			logger.log(Level.WARNING, String.format(
					"The version '%s' of fixpack in folder '%s' is not a valid OSGi version, ignoring fixpack",
					fixpackVersionStr, fixpackDir.getAbsolutePath()), e);
			return null;
		}
	}

	abstract T createUpdateInfo(Version version, File updateDir);

	/**
	 * The in-use version must be read before rescanning, because the newly created info objects do
	 * not carry the mark.
	 */
	protected void reloadUpdates() {
		Version inUseVersion = getInUseVersion();

		Collection<T> updates = scanFolder(getFolder(), false);
		markInUse(inUseVersion, updates);

		setUpdates(updates);
	}

	Version getInUseVersion() {
		T inUse = findInUse();
		return inUse == null ? null : inUse.getVersion();
	}

	/**
	 * Only the first update with an equal version is marked. A null inUseVersion matches none.
	 */
	void markInUse(Version inUseVersion, Collection<T> updates) {
			for (T updateInfo : updates) {
				if (updateInfo.getVersion().equals(inUseVersion)) {
					updateInfo.setIsInUse();
					return;
				}
			}
		}

	/**
	 * For example, isGreater(120, 100) is true and isGreater(100, 100) is false.
	 */
	static <T extends Comparable<T>> boolean isGreater(T left, T right) {
		return left.compareTo(right) > 0;
	}
}

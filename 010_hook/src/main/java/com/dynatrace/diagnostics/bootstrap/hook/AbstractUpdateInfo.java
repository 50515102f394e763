/*
 * Models one update that lives in its own directory and is identified and ordered by its OSGi
 * version. loadBundles scans the directory's plugins subfolder into BaseBundle objects.
 * installBundles later merges that set into a bundle configuration string through
 * BundleStartCustomizer, so loadBundles must run first or the set is empty. A .delete marker
 * handled through FileAccess flags the update for removal, and removeFromDisk deletes the whole
 * directory tree.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.Version;

public abstract class AbstractUpdateInfo implements ConfigurableUpdateInfo, Comparable<AbstractUpdateInfo> {

	private static final BootstrapLogger logger = BootstrapLogger.getLogger();
	private static final String pluginsFolder = "plugins";
	private final FileAccess fileAccess;
	private final Version version;
	private final File directory;
	private final String folderPrefix;
	
	/**
	 * loadBundles replaces this set wholesale, so bundles added earlier through addUpdateBundle
	 * are dropped when it runs.
	 */
	private volatile Collection<BaseBundle> updateBundles;
	private boolean inUse;
	private boolean updateLoadingFailed;

	AbstractUpdateInfo(Version version, File directory, String folderPrefix) {
		this.version = version;
		this.directory = directory;
		this.folderPrefix = folderPrefix;
		fileAccess = new FileAccess(directory);
		inUse = false;
		updateLoadingFailed = false;
		updateBundles = new HashSet<>();
	}

	@Override
	public Version getVersion() {
		return version;
	}
	
	@Override
	public String getId() {
		return version.toString();
	}
	
	/**
	 * Orders by version alone: 7.0.1 sorts before 7.1.0, and equal versions compare as 0 whatever
	 * their directories are.
	 */
	@Override
	public int compareTo(AbstractUpdateInfo o) {
		return version.compareTo(o.version);
	}
	
	@Override
	public File getDirectory() {
		return directory;
	}

	@Override
	public void loadBundles() throws UpdateLoadingException {
		Path pluginsDir = directory.toPath().resolve(pluginsFolder);
		// A missing plugins folder gives an empty set, not an error.
		updateBundles = Files.exists(pluginsDir) ? collectBundles(pluginsDir) : new HashSet<BaseBundle>();
	}

	/**
	 * The load is all or nothing: one corrupted bundle aborts it with an exception instead of
	 * returning a partial set. IOException and IllegalArgumentException from reading the folder or
	 * parsing bundles are wrapped together with the folder path.
	 */
	private static Collection<BaseBundle> collectBundles(final Path pluginsDir) throws UpdateLoadingException {
		Set<BaseBundle> bundles = new HashSet<>();

		try (DirectoryStream<Path> updateBundlesStream = Files.newDirectoryStream(pluginsDir, createBundleFilter())) {
			for (Path bundlePath : updateBundlesStream) {
				BaseBundle bundle = loadBundle(bundlePath);
				// Null means loadBundle refused the entry and already logged it, so it is skipped
				// rather than treated as corrupt.
				if (bundle == null) {
					continue;
				}
				if (bundle.isValid()) {
					bundles.add(bundle);
				} else {
					throw new UpdateLoadingException(String.format("Could not load update bundles from folder '%s' - bundle '%s' is corrupted",
							pluginsDir.toAbsolutePath(), bundlePath.getFileName()));
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new UpdateLoadingException(String.format("Could not load update bundles from folder '%s'", pluginsDir.toAbsolutePath()), e);
		}

		return bundles;
	}

	/**
	 * Parses the manifest through the BaseBundle constructor. A bundle named org.eclipse.osgi is
	 * rejected with a warning and null, so every caller must handle null.
	 */
	static BaseBundle loadBundle(Path bundlePath) {
		BaseBundle baseBundle = new BaseBundle(bundlePath.toFile());
		if ("org.eclipse.osgi".equals(baseBundle.getSymbolicName())) {
			logger.warning(String.format("The bootstrap hook is not able to load the OSGi framework bundle, fixpack bundle '%s' is ignored",
					baseBundle.getBundleFile().getAbsolutePath()));
			
			return null;
		}
		
		return baseBundle;
	}

	private static DirectoryStream.Filter<Path> createBundleFilter() {
		return new DirectoryStream.Filter<Path>() {
			@Override
			public boolean accept(Path entry) throws IOException {
				if (isBundlePath(entry)) {
					return true;
				} else {
					logger.warning(String.format("File/folder '%s' is not a valid OSGi bundle or it is blacklisted - it is ignored", entry.toAbsolutePath()));
					
					return false;
				}
			}
		};
	}

	private static boolean isBundlePath(Path path) {
		// A name ending in .jar is accepted without looking inside, so plugins/a.jar passes even
		// if corrupt. A folder such as plugins/a passes only if plugins/a/META-INF/MANIFEST.MF
		// exists.
		return path.toString().endsWith(".jar") || hasManifest(path);
	}

	private static boolean hasManifest(Path path) {
		return Files.exists(path.resolve("META-INF").resolve("MANIFEST.MF"));
	}

	public void addUpdateBundle(BaseBundle bundle) {
		updateBundles.add(bundle);
	}
	
	/**
	 * Each bundle is added to a customizer seeded with the current configuration, in HashSet
	 * order, which is not fixed. The resulting string is returned for the caller to store.
	 */
	@Override
	public String installBundles(String originalBundleStringConfig) {
		BundleStartCustomizer bundleStartCustomizer = new BundleStartCustomizer(originalBundleStringConfig);
		for (BaseBundle bundle : updateBundles) {
			addBundle(bundleStartCustomizer, bundle);
		}
		logger.debug("Originally had following OSGi bundles: " + originalBundleStringConfig);
		String installedBundles = bundleStartCustomizer.getBundlesString();
		logger.info("Starting using following OSGi bundles: " + installedBundles);

		return installedBundles;
	}

	private void addBundle(BundleStartCustomizer bundleStartCustomizer, BaseBundle bundle) {
		BundleManifest manifest = BundleManifest.parseManifestForFile(bundle.getBundleFile());
		bundleStartCustomizer.addBundle(manifest.getSymbolicName(), bundle.getBundleFile());
	}

	@Override
	public boolean isInUse() {
		return inUse;
	}
	
	@Override
	public void setIsInUse() {
		inUse = true;
	}
	
	@Override
	public void markUpdateLoadingAsFailed() {
		updateLoadingFailed = true;
	}
	
	@Override
	public boolean hasUpdateLoadingFailed() {
		return updateLoadingFailed;
	}

	@Override
	public boolean hasInstallationFailed() {
		return updateLoadingFailed;
	}
	
	@Override
	public Collection<BaseBundle> getUpdateBundles() {
		// The view stays tied to the set present now; a later loadBundles replaces the field, not
		// this set.
		return Collections.unmodifiableCollection(updateBundles);
	}

	public String getFolderName() {
		return folderPrefix + getId();
	}

	@Override
	public boolean setToBeDeleted() {
		return fileAccess.createFile(".delete");
	}

	@Override
	public boolean shouldBeDeleted() {
		return fileAccess.fileExists(".delete");
	}

	public boolean removeDeleteFile() {
		return fileAccess.deleteFile(".delete");
	}

	@Override
	public void removeFromDisk() throws IOException {
		// Files are deleted as they are visited, and each directory only after its contents, so it
		// is empty when deleted. An error while listing a directory is rethrown and stops the
		// walk, leaving the rest on disk.
		Files.walkFileTree(directory.toPath(), new SimpleFileVisitor<Path>() {

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				if (exc == null) {
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}

				throw exc;
			}

		});
	}


}

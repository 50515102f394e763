/*
 * Turns an installation directory into migration entries and answers questions about its installed
 * versions and instances. getMigrationEntries walks the directory once, adding a file entry for
 * each file the config's filter accepts and summing their sizes into cachedRequiredSpace. It then
 * adds the entries produced by each active rule, and the result is cached for later calls.
 * getRequiredSpace reuses that same walk. Server, collector and collector-instance version data
 * are each read lazily on first request and kept in fields, so later calls do not read the
 * directory again.
 */
package com.dynatrace.diagnostics.cmd.migration.ds;

import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.config.ActiveRule;
import com.dynatrace.diagnostics.cmd.migration.config.CollectionFileFilter;
import com.dynatrace.diagnostics.cmd.migration.config.MigrationConfig;
import com.dynatrace.diagnostics.cmd.migration.util.DTFileHelper;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersionHelper;
import com.dynatrace.diagnostics.cmd.migration.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

public class InstallDirectoryDataSource extends AbstractMigrationDataSource {

	private static final Logger log = Logger.getLogger(InstallDirectoryDataSource.class.getSimpleName());


	private final CollectionFileFilter filesToMigrate;
	private final MigrationConfig migrationConfig;

	private final File homeDir;
	private final boolean checkReadAccess;
	
	/**
	 * Null until collectServerVersionData succeeds, and it doubles as the flag that the server
	 * version data has been read.
	 */
	private DTVersion serverActiveVersion;
	private boolean serverUpdateActive;
	/**
	 * Null until collectCollectorVersionData succeeds, and it doubles as the flag that the
	 * collector version data has been read.
	 */
	private DTVersion collectorActiveVersion;

	private boolean collectorUpdateActive;
	private final static String INSTANCE_DIR = "instances";
	/**
	 * Null until collectCollectorInstanceVersions has completed, and it is filled together with
	 * sourceCollectorInstanceActiveVersion.
	 */
	private Map<String, Boolean> sourceCollectorInstanceUpdateActive;
	
	private Map<String, String> sourceCollectorInstanceActiveVersion;


	public InstallDirectoryDataSource(File homeDir,
			MigrationConfig migrationConfig, boolean checkReadAccess) {
		if (migrationConfig == null) {
			throw new IllegalArgumentException(
					"migrationConfig cannot be null!");
		}

		if (homeDir == null) {
			throw new IllegalArgumentException(
					"Invalid source directory! Cannot be null!");
		}

		if (!homeDir.exists() || !homeDir.isDirectory()) {
			throw new IllegalArgumentException("Cannot collect files from "
					+ homeDir.getAbsolutePath() + " . Directory "
					+ "does not exist or is not a directory!");
		}

        // The canonical path is discarded. The call only checks that the path resolves, turning an
        // IOException into an IllegalArgumentException.
        try {
            homeDir.getAbsoluteFile().getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot collect files from "
                    + homeDir.getAbsolutePath() + " . Directory "
                    + "does not exist!", e);
        }

		this.homeDir = homeDir;
		this.migrationConfig = migrationConfig;
		this.filesToMigrate = new CollectionFileFilter(migrationConfig, homeDir);
		this.checkReadAccess = checkReadAccess;
	}

	@Override
	public SortedMap<String, MigrationEntry> getMigrationEntries()
			throws Exception {
		// Entries are built only once. A failed build leaves migrationEntries null, so the next
		// call walks the directory again.
		if (migrationEntries == null) {
			SortedMap<String, MigrationEntry> entries = new TreeMap<String, MigrationEntry>();
			// Saved so that a failed walk does not leave a partial byte count added to
			// cachedRequiredSpace.
			long spaceBefore = cachedRequiredSpace;
			try {
				UIImpl.get().printlnInfo("Collecting files...");
				collectRecursive(entries, "", 1);
			
				// Active rule entries are added after the walk, so where both produce the same
				// relative path, the rule's entry replaces the file entry in the map.
				UIImpl.get().overwriteInfoNoLog("Collecting active entries.."
						+ Constants.NEW_LINE);
				// add the entries produced by the active rules
				collectActive(entries);
			} catch (Exception e) {
				cachedRequiredSpace = spaceBefore;
				throw e;
			}
			migrationEntries = entries;

		}

		return migrationEntries;
	}

	@Override
	public long getRequiredSpace() {
		// Runs the walk at most once. Afterwards the cached value is returned, even when it came
		// from a failure.
		if (!spaceCalculated) {
			try {
				getMigrationEntries();
			} catch (Exception ex) {
				UIImpl.get()
						.printlnErrorMessage(
								"Error calculating required space: " + ex);
				// Same value as MigrationDataSource.SPACE_UNKNOWN. Only sizes of walked files are
				// ever added to the total; entries from active rules add nothing.
				cachedRequiredSpace = -1;
			}
			spaceCalculated = true;
		}
		return cachedRequiredSpace;
	}

	/**
	 * Adds entries for matching files under homeDir/subPath, then recurses into every subdirectory
	 * whatever the filter says. An empty subPath names homeDir itself.
	 */
	private void collectRecursive(Map<String, MigrationEntry> collectedFiles,
			String subPath, int recursionLevel) throws IOException {
		File completeDirectoryPlusSubDirectory = new File(homeDir, subPath);

		// first filter all files
		String[] allfileNames;
		String[] matchingfileNames;
		// File.list returns null when the directory cannot be read. The filtered list is taken
		// separately, so directories the filter rejects are still walked.
		allfileNames = completeDirectoryPlusSubDirectory.list();
		matchingfileNames = completeDirectoryPlusSubDirectory
				.list(filesToMigrate);

		// An unreadable directory aborts the whole collection only when checkReadAccess is set.
		// Otherwise it is skipped silently, together with its subtree.
		if (allfileNames == null || matchingfileNames == null) {
			if (checkReadAccess) {
				throw new IOException(
						"Aborting because failed to read directory "
								+ "(permissions?): "
								+ completeDirectoryPlusSubDirectory);
			}
			return;
		}
		
		if (matchingfileNames.length > 0) {
			log.info("Collecting files from " + completeDirectoryPlusSubDirectory.getCanonicalPath());
			UIImpl.get().overwriteInfoNoLog("Collecting files from " + completeDirectoryPlusSubDirectory.getCanonicalPath());
		}

		for (int i = 0; i < matchingfileNames.length; i++) {
			String fileName = matchingfileNames[i];

			if (fileName == null) {
				UIImpl.get().printlnInfo(
						"Warning! File.list in " + subPath
								+ " returned a null File!");
				continue;
			}

			File file = new File(completeDirectoryPlusSubDirectory, fileName);
			// The listing may be stale by now, so vanished files are reported and skipped rather
			// than failing FileMigrationEntry's existence check.
			if (!file.exists()) {
				UIImpl.get().printlnInfo("Warning! File disappeared: " + file);
				continue;
			}

			// Matching names that are directories are skipped here; the second loop handles them.
			if (file.isFile()) {
				// On Windows, File.separator is a backslash, so subPath conf plus file a.xml gives
				// conf\a.xml. The replace below turns that into conf/a.xml, meeting
				// FileMigrationEntry's no-backslash rule.
				String relativePath = subPath + File.separator + fileName;
				if (subPath.equals("")) {
					relativePath = fileName;
				}
				FileMigrationEntry fileEntry = new FileMigrationEntry(file,
						relativePath.replace('\\', '/'));
				// add file to list
				collectedFiles.put(fileEntry.getRelativePath(), fileEntry);
				// The size is taken at collection time; a file that changes later is not counted
				// again.
				cachedRequiredSpace += file.length();
			}
		}

		// subdirectories are not filtered, always recurse into them
		for (int i = 0; i < allfileNames.length; i++) {
			String fileName = allfileNames[i];

			if (fileName == null) {
				UIImpl.get().printlnInfo(
						"Warning! File.list in " + subPath
								+ " returned a null File!");
				continue;
			}

			File file = new File(completeDirectoryPlusSubDirectory, fileName);

			if (file.exists() && file.isDirectory()) {
				// Top-level names are used bare so the relative path has no leading separator.
				String newSubPath = subPath + Constants.DIRSEP + fileName;
				if (subPath.equals("")) {
					newSubPath = fileName;
				}
				collectRecursive(collectedFiles, newSubPath, recursionLevel + 1);
			}
		}

	}

	private void collectActive(Map<String, MigrationEntry> collectedFiles)
			throws IOException {
		if (collectedFiles == null) {
			throw new IllegalArgumentException(
					"collectedFiles cannot be null!");
		}

		// Each rule collects from homeDir itself. Because put replaces any entry with the same
		// relative path, a later rule wins over an earlier one and over walked files.
		for (ActiveRule rule : migrationConfig.getActiveRules()) {
			Collection<MigrationEntry> entries = rule.collect(homeDir);
			for (MigrationEntry migrationEntry : entries) {
				collectedFiles.put(migrationEntry.getRelativePath(),
						migrationEntry);
			}
		}

	}

	@Override
	public String getLongDescription() {
		return homeDir.getAbsolutePath();
	}

	@Override
	public DTVersion getServerActiveVersion() throws IOException {
		// Returns null when homeDir is not a server home. isServerUpdateActive has no such check,
		// and in that case it gets an IllegalStateException from collectServerVersionData.
		if (!DTFileHelper.isServerHome(homeDir)) {
			return null;
		}
		collectServerVersionData();
		return serverActiveVersion;
	}

	@Override
	public boolean isServerUpdateActive() throws IOException {
		collectServerVersionData();
		return serverUpdateActive;
	}
	
	@Override
	public DTVersion getCollectorActiveVersion() throws IOException {
		if (!DTFileHelper.isCollectorHome(homeDir)) {
			return null;
		}
		collectCollectorVersionData();
		return collectorActiveVersion;
	}
	
	@Override
	public boolean isCollectorUpdateActive() throws IOException {
		collectCollectorVersionData();
		return collectorUpdateActive;
	}
	
	private void collectServerVersionData() throws IOException {
		// Reads only once. serverUpdateActive holds a meaningful value only after
		// serverActiveVersion has been set here.
		if (serverActiveVersion == null) {
			if (!DTFileHelper.isServerHome(homeDir)) {
				throw new IllegalStateException(	"Source directory does not contain a " +
							 "server installation: " + homeDir);
			}
			Pair<Boolean, String> activeVersion = 
					DTVersionHelper.getActiveServerVersion(homeDir);
			serverUpdateActive = activeVersion.getFirst();
			serverActiveVersion = DTVersion.parse(activeVersion.getSecond());
			
			// When DTVersion.parse returns null, this throws and leaves the field null, so the
			// next call reads again.
			if (serverActiveVersion == null) {
				throw new IllegalStateException(
				    "Failed to determine migration source's server's active update version: " +
					"activeVersion=" + activeVersion);
			}
		}
	}
	
	private void collectCollectorVersionData() throws IOException {
		// Same lazy, read-once logic as collectServerVersionData, applied to the collector home.
		if (collectorActiveVersion == null) {
			if (!DTFileHelper.isCollectorHome(homeDir)) {
				throw new IllegalStateException(	"Source directory does not contain a " +
							 "collector installation: " + homeDir);
			}
			Pair<Boolean, String> activeVersion = 
					DTVersionHelper.getActiveCollectorVersion(homeDir);
			collectorUpdateActive = activeVersion.getFirst();
			collectorActiveVersion = DTVersion.parse(activeVersion.getSecond());
			
			if (collectorActiveVersion == null) {
				throw new IllegalStateException(
				    "Failed to determine migration source's collector's active update version: " +
					"activeVersion=" + activeVersion);
			}
		}
	}

	/**
	 * Collects the names of directories under server/instances. Plain files are ignored, and a
	 * missing directory gives an empty set.
	 */
	@Override
	public Set<String> getServerInstances() {
		Set<String> instances = new HashSet<String>();
		File serverInstancesDir = new File(homeDir, "server/" + INSTANCE_DIR);
		if (serverInstancesDir.exists()) {
			File[] listFiles = serverInstancesDir.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					if (file.isDirectory()) {
						instances.add(file.getName());
					}
				}
			} else {
				// listFiles returns null on an I/O error or when the path is not a directory; the
				// result is then an empty set.
				log.warning("Unexpected: Server instance directory not found: "
						+ serverInstancesDir);
			}
		}
		return instances;
	}

	@Override
	public Set<String> getCollectorInstances() {
		Set<String> instances = new HashSet<String>();
		// Same as getServerInstances, but under collector/instances.
		File collectorInstancesDir = new File(homeDir, "collector/" + INSTANCE_DIR);
		if (collectorInstancesDir.exists()) {
			File[] listFiles = collectorInstancesDir.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					if (file.isDirectory()) {
						instances.add(file.getName());
					}
				}
			} else {
				log.warning("Unexpected: Collector instance directory not found: "
						+ collectorInstancesDir);
			}
		}
		return instances;
	}

	@Override
	public Map<String, String> getSourceCollectorInstanceActiveVersion()
			throws IOException {
		collectCollectorInstanceVersions();
		return sourceCollectorInstanceActiveVersion;
	}

	@Override
	public Map<String, Boolean> getSourceCollectorInstanceUpdateActive()
			throws IOException {
		collectCollectorInstanceVersions();
		return sourceCollectorInstanceUpdateActive;
	}

	private void collectCollectorInstanceVersions() throws IOException {
		// Keys are instance directory names; an instance directory named c1 maps to its version
		// string in one map and its update flag in the other. Both fields are assigned only after
		// every instance has been read, so an exception leaves them null and the next call starts
		// over.
		if (sourceCollectorInstanceUpdateActive == null) {
			Map<String, Boolean> updateActive = new HashMap<String, Boolean>();
			Map<String, String> activeVersion = new HashMap<String, String>();
			
			Set<String> collInstances = getCollectorInstances();
			for (String collInstanceName : collInstances) {
				Pair<Boolean, String> updateVersionPair = DTVersionHelper.
					getActiveCollectorInstanceVersion(homeDir, collInstanceName);
				updateActive.put(collInstanceName, updateVersionPair.getFirst());
				activeVersion.put(collInstanceName, updateVersionPair.getSecond());
			}
			this.sourceCollectorInstanceActiveVersion = activeVersion;
			this.sourceCollectorInstanceUpdateActive = updateActive;
		}
	}

	@Override
	public String toString() {
		return "Installation Directory: " + homeDir;
	}
}

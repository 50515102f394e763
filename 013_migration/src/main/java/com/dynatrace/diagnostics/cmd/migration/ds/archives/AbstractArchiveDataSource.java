/*
 * Exposes a zip migration archive as a migration data source, and reads the archive in one pass
 * the first time entries or instance names are requested. The ZipInputStream only walks the entry
 * list. Entry contents are opened later through the ZipFile kept in zipArchive, so that handle
 * stays open after the walk. Subclasses decide which entry names are metadata, through
 * getMetaEntries and handleMetaEntry. Those names are kept out of the migration entries and out of
 * the instance sets.
 */
package com.dynatrace.diagnostics.cmd.migration.ds.archives;

import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.ds.AbstractMigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.ds.ZipMigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.io.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public abstract class AbstractArchiveDataSource extends AbstractMigrationDataSource implements ArchiveDataSource {

	private final File archive;
	
	/**
	 * Kept open for the life of the object, because each ZipMigrationEntry and any captured meta
	 * entry reads its data through this handle.
	 */
	private final ZipFile zipArchive;
	
	private final FileInputStream fin;
	
	/**
	 * Sequential reader that is used only to list entries. It is closed after the first load,
	 * which also closes fin.
	 */
	private final ZipInputStream zin;

	/**
	 * Both sets stay null until loadArchive runs, so callers must go through the getters that
	 * trigger the load.
	 */
	private Set<String> serverInstances;
    private Set<String> collectorInstances;
	
	public AbstractArchiveDataSource(File archive) throws IOException {
		if ( archive == null ) {
			throw new IllegalArgumentException("archive cannot be null!");
		}
		
		this.archive = archive;
		
		// Both the random-access ZipFile and the streaming reader are opened here, so a missing or
		// corrupt archive fails in the constructor with an IOException.
		zipArchive = new ZipFile(archive);
		
		fin = new FileInputStream( archive.getAbsolutePath() );
		
		zin = new ZipInputStream( fin );
	}

	@Override
	public SortedMap<String, MigrationEntry> getMigrationEntries() throws IOException {
		loadArchive();
		
		return migrationEntries;
	}
	
	/**
	 * Uses the inherited migrationEntries field as the loaded-once marker. After a complete pass,
	 * later calls do nothing and never touch the closed stream.
	 */
	private void loadArchive() throws IOException {
		if ( migrationEntries == null ) {
			migrationEntries = new TreeMap<String, MigrationEntry>();
			serverInstances = new HashSet<String>();
			collectorInstances = new HashSet<String>();
			ZipEntry zipEntry = null;
			
			try {
				while ( (zipEntry = zin.getNextEntry()) != null ) {
					UIImpl.get().overwriteInfoNoLog("Reading " + zipEntry.getName());
				
					// Directories carry no data and are not turned into entries or instance names.
					if ( zipEntry.isDirectory() ) {
						continue;
					}
				
					// Meta entries are checked before any ZipMigrationEntry is created. They are
					// therefore absent from the returned map and never add an instance name.
					if (getMetaEntries().contains(zipEntry.getName())) {
						handleMetaEntry(zipEntry, zipArchive);
						continue;
					}
				
					ZipMigrationEntry migEntry = new ZipMigrationEntry(zipEntry, zipArchive);
					String relPath = migEntry.getRelativePath();
					// The map is a TreeMap, so entries come back sorted by relative path. A second
					// entry with the same path replaces the first one.
					migrationEntries.put( relPath, migEntry );
				
					addInstanceName(serverInstances, relPath, "server/instances/");
					addInstanceName(collectorInstances, relPath, "collector/instances/");
				}
			} finally {
				zin.close();
			}
			
			UIImpl.get().overwriteInfoNoLog("Reading done" + Constants.NEW_LINE);
		}
	}

	/**
	 * The instance name is the segment after the prefix, so "server/instances/a/x.txt" gives "a".
	 * An entry with no further slash after the prefix names no instance and is skipped.
	 */
	private static void addInstanceName(Set<String> instances, String relPath, String prefix) {
		if (relPath.startsWith(prefix)) {
			int nextSlash = relPath.indexOf('/', prefix.length());
			if (nextSlash >= 0) {
				instances.add(relPath.substring(prefix.length(), nextSlash));
			}
		}
	}

	@Override
	public long getRequiredSpace() {
		// The size is computed once and cached in the inherited fields. After a failure it stays
		// at -1 and is not retried.
		if (! spaceCalculated) {
			try {
				cachedRequiredSpace = ZipUtil.getUncompressedSize(archive);
			} catch (IOException e) {
				UIImpl.get().printlnErrorMessage("Error calculating required space: " + e);
				cachedRequiredSpace = -1;
			}
			
			spaceCalculated = true;
		}
		
		return cachedRequiredSpace;
	}
	
	@Override
	public String getLongDescription() {
		return archive.getAbsolutePath();
	}
	
	protected File getArchive() {
		return archive;
	}
	
	/**
	 * Empty by default, so a base archive treats every file as a migration entry.
	 */
	protected Set<String> getMetaEntries() {
		return Collections.emptySet();
	}
	
	protected void handleMetaEntry(ZipEntry zipEntry, ZipFile zipFile) {
		
	}
	
	@Override
	public String toString() {
		return "Migration Archive: " + archive.getAbsolutePath();
	}
	
	@Override
	public Set<String> getServerInstances() throws IOException {
		loadArchive();
		
		return serverInstances;
	}
	@Override
    public Set<String> getCollectorInstances() throws IOException {
        loadArchive();
        
        return collectorInstances;
    }
	
	@Override
	public InputStream getSourceLogFile() throws IOException {
		// The base archive has no source log. MigrationArchiveDataSourceImpl overrides this
		// method.
		return null;
	}
}

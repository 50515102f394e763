/*
 * Versioned archive source. It answers version and update questions from the ArchiveInfo read by
 * MigrationArchiveDataSource. Its two meta entries are kept out of the migration entries. While
 * the base class loads the archive, handleMetaEntry stores the source log entry together with the
 * still-open ZipFile. getSourceLogFile can return that log only after a load has run, meaning
 * after getMigrationEntries, getServerInstances or getCollectorInstances has been called.
 */
package com.dynatrace.diagnostics.cmd.migration.ds.archives;

import com.dynatrace.diagnostics.cmd.migration.archive.ArchiveInfo;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MigrationArchiveDataSourceImpl extends AbstractArchiveDataSource implements ArchiveDataSource {

	private final ArchiveInfo archiveInfo;
    /**
     * These two fields stay null until the base class load meets the source log entry.
     */
    private ZipEntry sourceLogZipEntry;
    private ZipFile sourceLogZipFile;

    /**
     * Names that the base class routes to handleMetaEntry instead of turning them into migration
     * entries.
     */
    private static final Set<String> META_ENTRIES = new HashSet<String>();
	static {
		META_ENTRIES.add("archiveinfo.properties");
		META_ENTRIES.add("log/dtmigration_source.log");
	}
	
	public MigrationArchiveDataSourceImpl(File archive, ArchiveInfo archiveInfo) throws IOException {
		// The base constructor opens the archive before archiveInfo is checked, so a null info
		// fails only after the zip has been opened.
		super(archive);
		
		if ( archiveInfo == null ) {
			throw new IllegalArgumentException("ArchiveInfo cannot be null!");
		}
		this.archiveInfo = archiveInfo;
	}

	@Override
	public ArchiveInfo getInfo() {
		return archiveInfo;
	}
	
	@Override
	protected Set<String> getMetaEntries() {
		return META_ENTRIES;
	}

	@Override
	public DTVersion getServerActiveVersion() {
		// The version string from the archive info is parsed on each call.
		return DTVersion.parse(archiveInfo.getSourceServerActiveVersion());
	}

	@Override
	public boolean isServerUpdateActive() {
		return archiveInfo.isSourceServerUpdateActive();
	}

	@Override
	public DTVersion getCollectorActiveVersion() {
		return DTVersion.parse(archiveInfo.getSourceCollectorActiveVersion());
	}

	@Override
	public boolean isCollectorUpdateActive() {
		return archiveInfo.isSourceCollectorUpdateActive();
	}
	
	@Override
	protected void handleMetaEntry(ZipEntry zipEntry, ZipFile zipFile) {
		super.handleMetaEntry(zipEntry, zipFile);
		
		if ( zipEntry == null ) {
			throw new IllegalArgumentException("zipEntry for source log cannot be null!");
		}
		
		if ( zipFile == null ) {
			throw new IllegalArgumentException("zipFile for source log cannot be null!");
		}
		
		// archiveinfo.properties also arrives here, because it is a meta entry, and is ignored. It
		// was already read by MigrationArchiveDataSource.
		if (zipEntry.getName().equals("log/dtmigration_source.log")) {
			sourceLogZipEntry = zipEntry;
			sourceLogZipFile = zipFile;
		}
	}
	
	@Override
	public InputStream getSourceLogFile() throws IOException {
		// This returns null when the archive holds no source log, and also when no load has run
		// yet, because this method does not trigger loadArchive.
		if ( sourceLogZipEntry == null ) {
			return null;
		}
		
		// Each call opens a new stream on the shared ZipFile, and the caller must close it.
		return sourceLogZipFile.getInputStream(sourceLogZipEntry);
	}

    @Override
    public Map<String, String> getSourceCollectorInstanceActiveVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Boolean> getSourceCollectorInstanceUpdateActive() {
        throw new UnsupportedOperationException();
    }
}

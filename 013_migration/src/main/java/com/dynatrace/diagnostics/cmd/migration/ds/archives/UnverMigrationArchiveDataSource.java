/*
 * Source for an archive without archiveinfo.properties. It reports the placeholder info from
 * ArchiveInfo.getUnversioned and has no active versions, so those getters return null. Both update
 * flags return false. The per-instance version maps are not supported. Every file in the archive
 * counts as a migration entry, because getMetaEntries is not overridden.
 */
package com.dynatrace.diagnostics.cmd.migration.ds.archives;

import com.dynatrace.diagnostics.cmd.migration.archive.ArchiveInfo;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class UnverMigrationArchiveDataSource extends AbstractArchiveDataSource implements ArchiveDataSource {

	public UnverMigrationArchiveDataSource(File archive) throws IOException {
		super(archive);
	}

	@Override
	public ArchiveInfo getInfo() {
		return ArchiveInfo.getUnversioned();
	}

	@Override
	public DTVersion getServerActiveVersion() {
		return null;
	}

	@Override
	public boolean isServerUpdateActive() {
		return false;
	}

	@Override
	public DTVersion getCollectorActiveVersion() {
		return null;
	}

	@Override
	public boolean isCollectorUpdateActive() {
		return false;
	}

    @Override
    public Map<String, String> getSourceCollectorInstanceActiveVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Boolean> getSourceCollectorInstanceUpdateActive() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String toString() {
        return "Migration Archive (unversioned): " + getArchive().getAbsolutePath();
    }

    
}

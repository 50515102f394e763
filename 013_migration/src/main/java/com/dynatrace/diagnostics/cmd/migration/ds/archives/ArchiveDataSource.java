/*
 * Marks a migration source that comes from an archive and can report that archive's info.
 */
package com.dynatrace.diagnostics.cmd.migration.ds.archives;

import com.dynatrace.diagnostics.cmd.migration.archive.ArchiveInfo;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;

public interface ArchiveDataSource extends MigrationDataSource {
	
	public ArchiveInfo getInfo();
	
}

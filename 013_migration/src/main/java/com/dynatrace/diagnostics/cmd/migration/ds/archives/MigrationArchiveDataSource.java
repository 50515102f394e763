/*
 * Picks the data source class for an archive, based on whether it contains an
 * archiveinfo.properties entry. It reads that one entry and then closes the zip again.
 */
package com.dynatrace.diagnostics.cmd.migration.ds.archives;

import com.dynatrace.diagnostics.cmd.migration.archive.ArchiveInfo;
import com.dynatrace.diagnostics.cmd.migration.archive.ArchiveInfoSerialization;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MigrationArchiveDataSource {

	public static ArchiveDataSource get(File archive) throws Exception {
		// Rejects a null, missing or unreadable file up front, before any zip parsing happens.
		if ( archive == null || ! archive.exists() || ! archive.canRead() ) {
			throw new IllegalArgumentException("Migration archive cannot be null, must exist and be readable. archive=" + archive);
		}
		
		// read only the archive info properties entry to decide which data source to use
		ZipFile zf = new ZipFile(archive);
		
		try {
			ZipEntry aiEntry = zf.getEntry("archiveinfo.properties");
			
			// An archive without the info entry is treated as unversioned rather than as an error.
			if ( aiEntry == null ) {
				return new UnverMigrationArchiveDataSource(archive);
			}
			
			InputStream is = zf.getInputStream(aiEntry);
			ArchiveInfo archiveInfo;
			
			try {
				archiveInfo = ArchiveInfoSerialization.load(is);
				
			} finally {
				is.close();
			}
			
			// Versions up to 2 are accepted and anything higher is refused. For example, an
			// archive with version 2 loads, and one with version 3 throws.
			if (archiveInfo.getArchiveVersion() > 2) {
				throw new IllegalArgumentException("Migration archive format newer than migration tool. Use the latest migration tool!");
			}
			
			return new MigrationArchiveDataSourceImpl( archive, archiveInfo );
			
		} finally {
			// The ZipFile opened here only serves the check. Each returned data source opens its
			// own handles in its constructor.
			zf.close();
		}
	}
	
}

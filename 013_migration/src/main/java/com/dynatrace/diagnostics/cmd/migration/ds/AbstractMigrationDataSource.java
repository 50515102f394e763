/*
 * Shared base for migration data sources: it holds cache fields for the collected entries and the
 * required byte count, and by default supplies no source log file.
 */
package com.dynatrace.diagnostics.cmd.migration.ds;

import java.io.IOException;
import java.io.InputStream;
import java.util.SortedMap;

public abstract class AbstractMigrationDataSource implements MigrationDataSource {

    protected SortedMap<String, MigrationEntry> migrationEntries = null;
    protected boolean spaceCalculated = false;
    protected long cachedRequiredSpace = 0; 
	
    public InputStream getSourceLogFile() throws IOException {
		return null;
	}
}

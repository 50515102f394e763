/*
 * Applies one migration entry to the install target, optionally using the default-instance path
 * and passing the content through a converter.
 */
package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.converters.ContentConverter;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;

public interface EntryMigrator {
	void run(MigrationEntry entry, boolean makeDefault, ContentConverter cv) throws Exception;
}

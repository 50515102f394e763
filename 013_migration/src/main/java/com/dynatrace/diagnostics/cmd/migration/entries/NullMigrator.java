/*
 * Implements EntryMigrator with an empty run, so an entry handed to it is not read, copied or
 * journaled.
 */
package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.converters.ContentConverter;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;

public class NullMigrator implements EntryMigrator {

	@Override
	public void run(MigrationEntry entry, boolean makeDefault, ContentConverter converter) {
	}

}

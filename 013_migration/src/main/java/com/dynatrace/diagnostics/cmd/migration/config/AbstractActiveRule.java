/*
 * Base for active rules that act only in migrate: collect adds no entries and returns an empty
 * list rather than null.
 */
package com.dynatrace.diagnostics.cmd.migration.config;

import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

public abstract class AbstractActiveRule implements ActiveRule {

	@Override
	public Collection<MigrationEntry> collect(File a_homeDir) {
		return Collections.emptyList();
	}

}

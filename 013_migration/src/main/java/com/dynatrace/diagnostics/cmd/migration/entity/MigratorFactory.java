/*
 * Picks the output side of a migration: an archive when no target install directory is given,
 * otherwise a direct copy into that install.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.UI;
import com.dynatrace.diagnostics.cmd.migration.args.Arguments;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;

public class MigratorFactory {

	public static Migrator create(Arguments args, MigrationDataSource source, UI ui) {

		if (args.targetDTHome == null) {
			// The archive migrator also receives Constants.JVM_VER.
			return new ToArchiveMigrator(args, source, ui, Constants.JVM_VER);
		}

		return new ToInstallMigrator(args, source, ui);
	}
}
